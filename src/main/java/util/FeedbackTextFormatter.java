package util;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;

/**
 * Texts of feedback records: the problem type and the meaning of a star score.
 */
public class FeedbackTextFormatter {

    /** The name of a feedback problem type, as the feedback screen lists them ("" when unknown). */
    public static String errorTypeName(int typeId) {
        int res;
        switch (typeId) {
            case 1: res = R.string.settings_service_feedback_boiler; break;
            case 3: res = R.string.settings_service_feedback_wireless; break;
            case 4: res = R.string.settings_service_feedback_ciaowarm_smart; break;
            case 5: res = R.string.settings_service_feedback_app; break;
            case 6: res = R.string.settings_service_feedback_thermostat; break;
            case 7: res = R.string.settings_service_feedback_manifold; break;
            case 8: res = R.string.settings_service_feedback_valve; break;
            case 11: res = R.string.settings_service_feedback_suggestion; break;
            default: return "";
        }
        return MainApplication.getAppContext().getString(res);
    }

    /** What a score of 0-5 stars means ("" for 0 or out of range). */
    public static String scoreMeaning(int stars) {
        String[] meanings = MainApplication.getAppContext().getResources().getStringArray(R.array.shared_score_meanings);
        return stars >= 0 && stars < meanings.length ? meanings[stars] : "";
    }
}
