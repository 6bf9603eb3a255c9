/*
 * Boiler model record with names in several languages and an optional fault list.
 */
package com.calvetor.model

class TriPartBoiler {
    var tripartite_boiler_model_id = 0
    var tripartite_boiler_brand_id = 0
    var model_name: String? = null
    var zh_name: String? = null
    var en_name: String? = null
    var it_name: String? = null
    var it_model_name: String? = null
    var en_model_name: String? = null
    var boiler_fault_list: ArrayList<TriPartBoilerFault>? = null
    /**
     * Returns zh_name, or an empty string when it is null.
     */
    override fun toString(): String {
        return zh_name?:""
    }
}
