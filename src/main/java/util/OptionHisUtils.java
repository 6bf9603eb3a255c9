package util;

import android.content.Context;

import com.calvetor.ciaowarm.R;
import com.calvetor.model.OptionHis;

/**
 * Texts of operation records (option history).
 */
public class OptionHisUtils {

    /** A record as "Setting <option_key> set to <option_value>". */
    public static String getDescription(Context context, OptionHis optionHis) {
        return context.getString(R.string.shared_option_his_description, optionHis.getOption_key(),
                optionHis.getOption_value() == null ? "" : optionHis.getOption_value());
    }
}
