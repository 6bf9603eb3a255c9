/*
 * Brand record whose toString returns zh_name, or empty when null.
 */
package com.calvetor.model

class TriPartBoilerBrand {
    var tripartite_boiler_brand_id = 0
    var zh_name : String? = null
    var en_name : String? = null

    override fun toString(): String {
        return zh_name?:""
    }
}
