package com.huawei.hms.common;

/**
 * Stand-in for the HMS API failure (the HMS base SDK is not served here).
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
