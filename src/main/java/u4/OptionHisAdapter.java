/*
 * Shows an activity's operation records as rows of description and time, with the text coming from
 * OptionHisUtils. A home-city record whose value matches a region in the adapter's own region list
 * gets the city text; any other record gets the generic key-and-value description. The region list
 * starts empty and is filled through getRegionList, so home-city rows show the generic text until
 * regions are added and the list is redrawn.
 */
package u4;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvetor.api.entity.Region;
import com.calvetor.ciaowarm.R;
import com.calvetor.model.OptionHis;

import java.util.ArrayList;
import java.util.List;

import util.DateUtil;
import util.OptionHisUtils;

/**
 * Operation records of one account: what was done and when. Home-city records (option key 24)
 * show the region name once it is in getRegionList().
 */
public class OptionHisAdapter extends BaseAdapter {
    private final Activity context;
    public List<OptionHis> optionHisList;
    private final List<Region> regionList = new ArrayList<>();

    public OptionHisAdapter(Activity context, List<OptionHis> optionHisList) {
        this.context = context;
        this.optionHisList = optionHisList;
    }

    public List<Region> getRegionList() {
        return regionList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return optionHisList == null ? 0 : optionHisList.size();
    }

    @Override
    public Object getItem(int position) {
        return optionHisList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_option_his, parent, false);
        }
        TextView option = convertView.findViewById(R.id.tvOption);
        TextView time = convertView.findViewById(R.id.tvTime);
        OptionHis his = optionHisList.get(position);
        String city = OptionHisUtils.getHomeCity(context, his, regionList);
        option.setText(city != null ? city : OptionHisUtils.getDescription(context, his));
        // add_time may come in seconds or in milliseconds
        long seconds = his.getAdd_time() > 100000000000L ? his.getAdd_time() / 1000 : his.getAdd_time();
        time.setText(DateUtil.format(seconds, "yyyy-MM-dd HH:mm"));
        return convertView;
    }
}
