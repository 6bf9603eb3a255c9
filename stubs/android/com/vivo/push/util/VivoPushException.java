package com.vivo.push.util;

/**
 * Stand-in for the vivo push failure (the vivo push SDK is not served here).
 */
public class VivoPushException extends Exception {

    public VivoPushException(String message) {
        super(message);
    }
}
