package y4;

import com.calvetor.model.Boiler;

/**
 * Heating limits by radiator type, and the table of kt values (outdoor compensation slope) the
 * gateway's kt_index points into.
 */
public class KtValueHolder {

    private static final KtValueHolder INSTANCE = new KtValueHolder();

    /** kt_index 0.. gives these values; the index, not the value, is sent to the gateway. */
    private final Float[] ktValues = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f, 2.25f, 2.5f, 2.75f, 3.0f};

    public static KtValueHolder getInstance() {
        return INSTANCE;
    }

    public Float[] getKtValues() {
        return ktValues;
    }

    /** Highest heating target temperature for the radiator type: floor 60 °C, others 80 °C. */
    public static int maxHeatingTrgTemp(int radiatorType) {
        return radiatorType == Boiler.RADIATOR_TYPE_FLOOR ? Boiler.MAX_TEMP_FLOOR_MANUAL_CN : Boiler.MAX_TEMP_FIN_MANUAL;
    }

    /** Upper end of the target-temperature picker for the radiator type (same limit). */
    public static int pickerUpperTemp(int radiatorType) {
        return maxHeatingTrgTemp(radiatorType);
    }
}
