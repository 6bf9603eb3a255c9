package com.huawei.hms.ml.scan;

/**
 * Stand-in for one code found by Huawei Scan Kit (Scan Kit is not served here).
 */
public class HmsScan extends HmsScanBase {

    public HmsScan(String originalValue) {
        super(originalValue);
    }
}
