/*
 * Error code record whose toString returns only error_code_name.
 */
package com.calvetor.model

class ErrorCode(var error_code_id: Int, var error_code: Int, var error_type: Int, var error_code_name: String) {
    override fun toString(): String {
        return error_code_name
    }
}
