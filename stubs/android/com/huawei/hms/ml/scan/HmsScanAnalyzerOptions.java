package com.huawei.hms.ml.scan;

/**
 * Stand-in for Huawei Scan Kit's decoding options (Scan Kit is not served here): every format.
 */
public class HmsScanAnalyzerOptions {

    public static class Creator {
        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions();
        }
    }
}
