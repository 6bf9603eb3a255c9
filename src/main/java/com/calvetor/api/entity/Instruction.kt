/*
 * Payload of the latest-manual response, holding only the instruction's URL.
 */
package com.calvetor.api.entity

data class Instruction(
    val instruction_url:String
)
