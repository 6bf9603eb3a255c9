/*
 * One region record, with all four fields kept as strings.
 */
package com.calvetor.api.entity

data class RussianRegion(
    val region_id: String,
    val district: String,
    val subject: String,
    val name: String
)
