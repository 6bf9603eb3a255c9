package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvetor.api.entity.Region;
import com.calvetor.ciaowarm.R;
import com.calvetor.model.Home;

import java.util.ArrayList;
import java.util.List;

/**
 * Home list of the user centre: the gateway name, the name of the home's region once loaded, and
 * a red point while that region is not a final one. The item id is the home id.
 */
public class RegionListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Home> homes;
    private final List<Region> regions = new ArrayList<>();

    public RegionListAdapter(Context context, List<Home> homes) {
        this.context = context;
        this.homes = homes;
    }

    /** Loaded regions; callers add to it and flag final regions. */
    public List<Region> getRegions() {
        return regions;
    }

    @Override
    public int getCount() {
        return homes == null ? 0 : homes.size();
    }

    @Override
    public Object getItem(int position) {
        return homes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return homes.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_region_home, parent, false);
        TextView nameText = view.findViewById(R.id.tvHomeName);
        TextView regionText = view.findViewById(R.id.tvHomeRegion);
        View redPoint = view.findViewById(R.id.vHomeRedPoint);
        Home home = homes.get(position);
        nameText.setText(home.getGateway() != null ? home.getGateway().getName() : "");
        regionText.setText("");
        redPoint.setVisibility(View.GONE);
        for (Region region : regions) {
            if (region.getId() != null && region.getId().equals(home.getRegion_id())) {
                regionText.setText(region.getName());
                redPoint.setVisibility(region.isFinalRegion() ? View.GONE : View.VISIBLE);
            }
        }
        return view;
    }
}
