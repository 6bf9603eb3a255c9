package util;

import android.content.Context;
import android.provider.Settings;

/**
 * The device id given to the crash reporter.
 */
public class DeviceIdUtils {

    /** The Android id of this device and app signer ("" when there is none). */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
