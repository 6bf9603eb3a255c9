/*
 * Groups error codes under one error type; errorCodeList may be null.
 */
package com.calvetor.model

class ErrorType(var error_type_id: Int, var error_type: Int, var error_type_name: String, var errorCodeList: ArrayList<ErrorCode>?)
