/*
 * Starts each policy screen from the given activity with an explicit intent that carries no
 * extras.
 */
package util;

import android.app.Activity;
import android.content.Intent;

import com.calvetor.ciaowarm.activity.settings.PrivacyPolicyActivity;
import com.calvetor.ciaowarm.activity.settings.ServicePolicyActivity;

/**
 * Opens the service agreement and the privacy policy screens.
 */
public class PolicyNavigator {

    public static void openServicePolicy(Activity activity) {
        activity.startActivity(new Intent(activity, ServicePolicyActivity.class));
    }

    public static void openPrivacyPolicy(Activity activity) {
        activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
    }
}
