/*
 * Pairs a region id with the time of the last request for it.
 */
package com.calvetor.model

class OutdoorTempRequest(
    var regionId: String,
    var lastRequestTime: Long
)
