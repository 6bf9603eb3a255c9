/*
 * Describes one feedback entry: error type and code, text, solution, state, time, optional images
 * and an optional score.
 */
package com.calvetor.model

class FeedbackHis(
    var after_sales_record_details_id :Int,
    var error_type_id : Int,
    var error_type_name : String,
    var error_code_id : Int,
    var error_code_name : String,
    var description : String,
    var solution : String,
    var state : Int,  // 0-待解决 ；1-解决中 ；2-解决完毕
    var add_time : Long,
    var app_after_sales_record_details_image_list : ArrayList<FeedbackImg>?,
    var after_sales_record_score:Score?,
) {
    class Score(var after_sales_record_score_id:Int,var after_sales_record_details_id: Int,var score : Int,var content : String)
    class FeedbackImg(var app_after_sales_record_details_image_id : Int,var image_url : String)
    /**
     * state holds one of these: 0 waiting, 1 being solved, 2 finished.
     */
    companion object{
        const val STATE_WAIT = 0
        const val STATE_SOLVING = 1
        const val STATE_FINISH = 2
    }
}
