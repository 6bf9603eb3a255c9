package utils;

import android.os.Build;

/**
 * Facts about the device the app runs on.
 */
public class DeviceUtils {

    /** The brand the maker gives the device (HUAWEI, xiaomi, OPPO…), as the system reports it. */
    public static String getBrand() {
        return Build.BRAND;
    }
}
