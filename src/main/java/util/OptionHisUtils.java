package util;

import android.content.Context;

import com.calvetor.api.entity.Region;
import com.calvetor.ciaowarm.R;
import com.calvetor.model.OptionHis;

import java.util.List;

/**
 * Texts of operation records (option history).
 */
public class OptionHisUtils {

    /** A record as "Setting <option_key> set to <option_value>". */
    public static String getDescription(Context context, OptionHis optionHis) {
        return context.getString(R.string.shared_option_his_description, optionHis.getOption_key(),
                optionHis.getOption_value() == null ? "" : optionHis.getOption_value());
    }

    /** A home-city record (option key 24) as "Home city <name>" once its region is in regions; else null. */
    public static String getHomeCity(Context context, OptionHis optionHis, List<Region> regions) {
        String city = null;
        if (optionHis.getOption_key() == 24) {
            for (Region region : regions) {
                if (region.getId() != null && region.getId().equals(optionHis.getOption_value())) {
                    city = context.getString(R.string.option_home_city) + region.getName();
                }
            }
        }
        return city;
    }
}
