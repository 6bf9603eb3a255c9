/*
 * Holds one service point's record: location, distributor name, address, service text, contact
 * entries, pictures and weekly periods. Most fields are nullable and default to empty strings or
 * null, so readers must handle missing parts. registeredServiceInfo reads the contact entries to
 * report whether the record carries a phone number.
 */
package com.calvetor.model

class AgencyServiceInfo  {
    var after_sales_info_id = 0
    var region_id : String? = ""
    var latitude : Double = 0.0
    var longitude : Double = 0.0
    var distributor_name : String? = ""
    var address : String? = ""
    var service_content : String? = ""
    var contact_info : ArrayList<ContactInfo>? = null
    var after_sales_info_pic : ArrayList<Pic>? = null
    var service_period : ServicePeriods? = null
    /**
     * Returns true only when contact_info is non-null and non-empty and its first entry has a
     * non-empty phone. A blank first phone gives false even if a later entry has one.
     */
    fun registeredServiceInfo() : Boolean {
        if(contact_info != null && contact_info!!.size > 0 && contact_info!![0].contact_phone.isNotEmpty()){
            return true
        }
        return false
    }

    class ServicePeriods {
        var mon : ArrayList<ServicePeriod>? = null
        var tues : ArrayList<ServicePeriod>? = null
        var wed : ArrayList<ServicePeriod>? = null
        var thur : ArrayList<ServicePeriod>? = null
        var fri : ArrayList<ServicePeriod>? = null
        var sat : ArrayList<ServicePeriod>? = null
        var sun : ArrayList<ServicePeriod>? = null
    }
    class ServicePeriod {
        var after_sales_service_period_id = 0
        var start_time : String = ""
        var end_time : String = ""
    }
    class Pic {
        var after_sales_info_pic_id  = 0
        var picture_url : String = ""
    }
    class ContactInfo {
        var after_sales_contact_info_id = 0
        var contact_name : String = ""
        var contact_phone : String = ""
    }
}
