/*
 * Binds a NotifyActivity's list of join-home requests to rows. Each row shows the requester's
 * nickname and phone, plus either the accept and refuse buttons or a result text. A button tap
 * calls back into the activity's handleApply with the request id and the decision.
 */
package u4;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.settings.NotifyActivity;
import com.calvetor.model.Apply;

import java.util.List;

/**
 * Join-home requests: a waiting request has accept / refuse buttons, a handled one shows its
 * result.
 */
public class ApplyAdapter extends BaseAdapter {
    private final NotifyActivity context;
    /**
     * Public so the owner can swap the list; a null list shows as zero rows.
     */
    public List<Apply> applies;

    public ApplyAdapter(NotifyActivity context, List<Apply> applies) {
        this.context = context;
        this.applies = applies;
    }

    @Override
    public int getCount() {
        return applies == null ? 0 : applies.size();
    }

    @Override
    public Object getItem(int position) {
        return applies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_apply, parent, false);
        }
        TextView nickname = convertView.findViewById(R.id.tvNickname);
        TextView phone = convertView.findViewById(R.id.tvPhoneNum);
        TextView status = convertView.findViewById(R.id.tvStatus);
        TextView agree = convertView.findViewById(R.id.tvAgree);
        TextView refuse = convertView.findViewById(R.id.tvRefuse);
        final Apply apply = applies.get(position);
        // An empty or null nickname falls back to the shared no-name text.
        nickname.setText(apply.getNickname() != null && !apply.getNickname().equals("") ? apply.getNickname() : context.getString(R.string.public_no_name));
        phone.setText(apply.getPhone());
        // Only WAIT shows the buttons. Any other status shows text: CONSENT as agreed, and every
        // other value as refused.
        if (apply.getApplyStatus() == Apply.WAIT) {
            status.setVisibility(View.GONE);
            agree.setVisibility(View.VISIBLE);
            refuse.setVisibility(View.VISIBLE);
        } else {
            status.setVisibility(View.VISIBLE);
            agree.setVisibility(View.GONE);
            refuse.setVisibility(View.GONE);
            status.setText(apply.getApplyStatus() == Apply.CONSENT ? R.string.settings_multi_accounts_apply_agreed : R.string.settings_multi_accounts_apply_refused);
        }
        // Listeners are set on every bind, even when the buttons are hidden, so a reused row
        // always acts on the request it currently shows.
        agree.setOnClickListener(v -> context.handleApply(apply.getId(), true));
        refuse.setOnClickListener(v -> context.handleApply(apply.getId(), false));
        return convertView;
    }
}
