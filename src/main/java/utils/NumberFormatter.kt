package utils

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Number texts of the statistics screens.
 */
class NumberFormatter {
    companion object {
        /** At most two decimals, no trailing zeros, '.' as separator (12.5 gives "12.5", 3.0 gives "3"). */
        @JvmStatic
        fun format(value: Float): String = DecimalFormat("0.##", DecimalFormatSymbols(Locale.US)).format(value.toDouble())
    }
}
