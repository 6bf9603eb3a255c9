package util

import android.content.Context
import com.calvetor.ciaowarm.R

/**
 * Texts for error codes: the server's and the app's request errors, and boiler fault codes.
 * Java callers use `ErrorMessages.INSTANCE.x(...)` or the static form.
 */
object ErrorMessages {

    /** Server error codes with a text of their own; others get the generic text with the code. */
    private val serverMessages = mapOf(
        500004 to R.string.shared_error_500004,
        500009 to R.string.shared_error_500009,
        500012 to R.string.shared_error_500012,
        500021 to R.string.shared_error_500021,
        500067 to R.string.shared_error_500067,
        500068 to R.string.shared_error_500068,
        500069 to R.string.shared_error_500069
    )

    /**
     * The text for a request error. A known server code gives its own text; any other code the
     * generic text "Request failed (code N)". `fromServer` does not change the text.
     */
    @JvmStatic
    fun getMessage(context: Context, errorCode: Int, fromServer: Boolean): String {
        val res = serverMessages[errorCode]
        return if (res != null) context.getString(res) else context.getString(R.string.shared_error_unknown, errorCode)
    }

    /** One-line boiler fault text: "Fault A03" (prefix "A" or "E" plus the two-digit code). */
    @JvmStatic
    fun getFaultSummary(context: Context, faultCode: Int, prefix: String): String {
        return context.getString(R.string.shared_fault_summary, faultCode(prefix, faultCode))
    }

    /** What to do about a boiler fault. */
    @JvmStatic
    fun getFaultDetail(context: Context, faultCode: Int, prefix: String): String {
        return context.getString(R.string.shared_fault_detail, faultCode(prefix, faultCode))
    }

    private fun faultCode(prefix: String, faultCode: Int): String = prefix + String.format("%02d", faultCode)
}
