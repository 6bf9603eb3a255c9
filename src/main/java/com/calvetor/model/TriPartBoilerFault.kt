/*
 * Holds one boiler fault with texts in several languages and picks the text to show for a language
 * code, skipping null or empty texts.
 */
package com.calvetor.model

class TriPartBoilerFault {
    var tripartite_boiler_fault_id: Int = 1

    var fault_display: String? = null //故障原因

    var en_fault_meaning: String? = null //英文故障原因

    var it_fault_meaning: String? = null //意大利故障原因

    var fault_meaning: String? = null //中文故障原因

    var ot_fault_code: String? = null

    /**
     * Order tried: "zh" uses the Chinese text, then fault_display; "it" uses Italian, English,
     * Chinese, then fault_display; any other code uses English, Chinese, then fault_display. It
     * returns null only when fault_display is also null.
     */
    fun getFaultMeaning(lang: String): String? {
        return when (lang) {
            "zh" -> {
                if (this.fault_meaning.isNullOrEmpty()) fault_display else fault_meaning
            }

            "it" -> {
                if (!this.it_fault_meaning.isNullOrEmpty()) it_fault_meaning
                else if (!this.en_fault_meaning.isNullOrEmpty()) en_fault_meaning
                else if (!this.fault_meaning.isNullOrEmpty()) fault_meaning
                else fault_display
            }

            else -> {
                if (this.en_fault_meaning.isNullOrEmpty()) if (this.fault_meaning.isNullOrEmpty()) fault_display else fault_meaning else en_fault_meaning
            }
        }
    }
}
