/*
 * Holds one banner ad: its id, target URL, poster image, title and introduction.
 */
package com.calvetor.ciaowarm.activity.ad

class AdImage (
    var advertising_id: Int,
    var advertising_url: String?,
    var poster: String?,
    var title: String?,
    var introduction: String?
)
