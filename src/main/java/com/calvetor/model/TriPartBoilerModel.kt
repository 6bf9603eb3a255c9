/*
 * Holds one boiler model, tied to a brand by id, with names in several languages.
 */
package com.calvetor.model

class TriPartBoilerModel {
    var tripartite_boiler_model_id: Int = 0
    var tripartite_boiler_brand_id: Int = 0
    //锅炉模式
    var model_name: String? = null

    var en_model_name: String? = null

    var it_model_name: String? = null


    /**
     * Shows only model_name, or an empty string when it is null.
     */
    override fun toString(): String {
        return model_name ?: ""
    }

}
