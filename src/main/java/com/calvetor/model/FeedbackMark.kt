/*
 * Pairs a feedback category type with an icon resource id and a name.
 */
package com.calvetor.model

class FeedbackMark(
    var type: Int,
    var iconResource: Int,
    var name : String,
) {

    /**
     * Type values are not contiguous: 2 is absent and suggestions use 11.
     */
    companion object{
        const val TYPE_BOILER = 1
        const val TYPE_SUGGESTION = 11
        const val TYPE_WIRELESS = 3
        const val TYPE_CIAOWARM_SMART = 4
        const val TYPE_APP = 5
        const val TYPE_THERMOSTAT = 6
        const val TYPE_MANIFOLD = 7
        const val TYPE_VALVE = 8
    }
}
