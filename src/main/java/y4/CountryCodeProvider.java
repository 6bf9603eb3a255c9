package y4;

import android.content.Context;

import com.calvetor.ciaowarm.MainApplication;

/**
 * The country code the server expects with region requests ("0086" China, "007" Russia).
 */
public class CountryCodeProvider {

    /** The code saved at login in the "user" preferences under "areaCode"; "0086" when none. */
    public static String getCountryCode() {
        Context context = MainApplication.getAppContext();
        if (context == null) {
            return "0086";
        }
        String code = context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("areaCode", null);
        return code == null || code.isEmpty() ? "0086" : code;
    }
}
