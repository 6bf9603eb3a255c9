/*
 * Turns a dealer's weekly service periods into list rows. The constructor walks Monday to Sunday
 * once and keeps only the days that have periods. It stores them in two parallel lists: a day-name
 * string resource, and that day's periods at the same index. getView renders the name and joins
 * the periods into one line, and getItem returns the row's period list.
 */
package u4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvetor.ciaowarm.R;
import com.calvetor.model.AgencyServiceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Service hours of the dealer: one row per weekday that has periods, "start-end" joined by commas.
 */
public class ServiceTimeAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Must stay the same length as dayPeriods; add is the only writer and appends to both
     * together.
     */
    private final List<Integer> dayNames = new ArrayList<>();
    private final List<ArrayList<AgencyServiceInfo.ServicePeriod>> dayPeriods = new ArrayList<>();

    public ServiceTimeAdapter(Context context, AgencyServiceInfo.ServicePeriods periods) {
        this.context = context;
        add(R.string.service_time_mon, periods.getMon());
        add(R.string.service_time_tues, periods.getTues());
        add(R.string.service_time_wed, periods.getWed());
        add(R.string.service_time_thur, periods.getThur());
        add(R.string.service_time_fri, periods.getFri());
        add(R.string.service_time_sat, periods.getSat());
        add(R.string.service_time_sun, periods.getSun());
    }

    private void add(int dayName, ArrayList<AgencyServiceInfo.ServicePeriod> periods) {
        // A null or empty day is skipped, so row positions shift: with Monday empty, position 0 is
        // Tuesday.
        if (periods != null && !periods.isEmpty()) {
            dayNames.add(dayName);
            dayPeriods.add(periods);
        }
    }

    @Override
    public int getCount() {
        return dayNames.size();
    }

    @Override
    public Object getItem(int position) {
        return dayPeriods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_service_time, parent, false);
        }
        TextView day = convertView.findViewById(R.id.tvDay);
        TextView time = convertView.findViewById(R.id.tvTime);
        day.setText(dayNames.get(position));
        StringBuilder text = new StringBuilder();
        for (AgencyServiceInfo.ServicePeriod period : dayPeriods.get(position)) {
            // A separator goes before every period but the first, so periods 8:00 to 12:00 and
            // 14:00 to 18:00 read "8:00-12:00, 14:00-18:00".
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(period.getStart_time()).append('-').append(period.getEnd_time());
        }
        time.setText(text.toString());
        return convertView;
    }
}
