package com.huawei.hms.ml.scan;

/**
 * Stand-in for Huawei Scan Kit's code base type (Scan Kit is not served here): the format
 * constants the scanners pass and the decoded text.
 */
public class HmsScanBase {

    public static final int QRCODE_SCAN_TYPE = 1;
    public static final int CODE128_SCAN_TYPE = 64;

    private final String originalValue;

    public HmsScanBase(String originalValue) {
        this.originalValue = originalValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }
}
