/*
 * Binds each sub-user to a list row: the nickname, or a fallback string when it is null or empty;
 * a circular portrait loaded by Glide from the user's avatar file, or a bundled placeholder; and
 * one line built from the entry at index 0 of the user's operation history. The regions list
 * starts empty and is only read here. Entries a caller adds through getRegions() are used from the
 * next getView call, so rows already drawn keep their old text until the list is redrawn.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.calvetor.api.entity.Region;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.settings.MultiUserListActivity;
import com.calvetor.model.OptionHis;
import com.calvetor.model.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util.OptionHisUtils;
import utils.AvatarFileUtils;

/**
 * Rows of the family-account list: portrait, nickname and the latest operation of each sub-user.
 * Home-city records (option key 24) show the region name once it is in getRegions().
 */
public class SubUserAdapter extends BaseAdapter {
    private final MultiUserListActivity context;
    /**
     * Public and may be null; getCount then reports 0, so no row is requested.
     */
    public List<User> subUsers;
    private final List<Region> regions = new ArrayList<>();

    public SubUserAdapter(MultiUserListActivity context, List<User> subUsers) {
        this.context = context;
        this.subUsers = subUsers;
    }

    /**
     * Returns the live list, not a copy, so additions reach getView directly.
     */
    public List<Region> getRegions() {
        return regions;
    }

    @Override
    public int getCount() {
        return subUsers == null ? 0 : subUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return subUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id changes when rows before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; every view below is set on each call, so no value from
        // the previous user stays visible.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sub_user, parent, false);
        }
        ImageView portrait = convertView.findViewById(R.id.ivPortrait);
        TextView nickname = convertView.findViewById(R.id.tvNickname);
        TextView latestOption = convertView.findViewById(R.id.tvLatestOption);
        User user = subUsers.get(position);
        nickname.setText(user.getNickname() != null && !user.getNickname().equals("") ? user.getNickname() : context.getString(R.string.public_no_name));

        File file = AvatarFileUtils.getPortraitFile(context, "" + user.getId());
        // The casts give the expression the type Object, so Glide's load(Object) takes either the
        // file or the drawable id; when the file is null or missing the placeholder is shown.
        Glide.with(context)
                .load(file != null && file.exists() ? (Object) file : (Object) R.drawable.touxiang_test)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(portrait);

        String text = "";
        if (user.getOptionHisList() != null && !user.getOptionHisList().isEmpty()) {
            OptionHis latest = user.getOptionHisList().get(0);
            if (latest.getOption_key() == 24) {
                String city = OptionHisUtils.getHomeCity(context, latest, regions);
                // A null result leaves the line blank rather than showing stale text.
                text = city != null ? city : "";
            } else {
                text = OptionHisUtils.getDescription(context, latest);
            }
        }
        latestOption.setText(text);
        return convertView;
    }
}
