/*
 * Binds a list of service-point pictures to grid cells, loading each picture's URL into the cell's
 * image view with Glide. A null list gives no cells.
 */
package u4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calvetor.ciaowarm.R;
import com.calvetor.model.AgencyServiceInfo;

import java.util.ArrayList;

/**
 * Photos of the dealer's service point (grid); a tap opens the preview.
 */
public class PhotoAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<AgencyServiceInfo.Pic> pics;

    public PhotoAdapter(Context context, ArrayList<AgencyServiceInfo.Pic> pics) {
        this.context = context;
        this.pics = pics;
    }

    @Override
    public int getCount() {
        return pics == null ? 0 : pics.size();
    }

    @Override
    public Object getItem(int position) {
        return pics.get(position);
    }

    /**
     * The id is the position, since pictures carry no id used here.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_service_photo, parent, false);
        }
        ImageView image = convertView.findViewById(R.id.ivPhoto);
        // Glide.with(context) ties the load to the context's lifecycle. Calling into() on a reused
        // image view cancels any load still pending for its earlier position.
        Glide.with(context).load(pics.get(position).getPicture_url()).into(image);
        return convertView;
    }
}
