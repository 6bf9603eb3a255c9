package y4;

/**
 * Valve opening steps (0..maxStep) as the 10 levels (0-9) the manifold screens show.
 */
public class ValveStepUtils {

    private static final int TOP_LEVEL = 9;

    /** The level 0-9 of a step (also the wheel row that shows it). */
    public static int getStepLevel(int step, int maxStep) {
        if (maxStep <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(TOP_LEVEL, Math.round(step * (float) TOP_LEVEL / maxStep)));
    }

    /** The step sent for a wheel row (0-9). */
    public static int stepFromPosition(int position, int maxStep) {
        return Math.round(Math.max(0, Math.min(TOP_LEVEL, position)) * (float) maxStep / TOP_LEVEL);
    }

    /** Current step of a manually set valve as its level ("0"-"9"). */
    public static String getManualStepText(int step, int maxStep) {
        return String.valueOf(getStepLevel(step, maxStep));
    }

    /** Current step of an automatically run valve as its opening in percent ("45%"). */
    public static String getAutoStepText(int step, int maxStep) {
        if (maxStep <= 0) {
            return "0%";
        }
        return Math.max(0, Math.min(100, Math.round(step * 100f / maxStep))) + "%";
    }
}
