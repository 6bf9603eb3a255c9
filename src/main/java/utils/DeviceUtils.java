package utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

/**
 * Facts about the device the app runs on.
 */
public class DeviceUtils {

    /** The brand the maker gives the device (HUAWEI, xiaomi, OPPO…), as the system reports it. */
    public static String getBrand() {
        return Build.BRAND;
    }

    /** Whether the system shows the app in dark (night) mode. */
    public static boolean isDarkMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
