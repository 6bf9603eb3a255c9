package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for a Meizu push status (the Meizu push SDK is not served here).
 */
public class SubTagsStatus {
}
