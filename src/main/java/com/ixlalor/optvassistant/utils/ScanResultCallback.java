package com.ixlalor.optvassistant.utils;

import com.google.zxing.Result;

/**
 * Receives a code that ScanAnalyzer decoded, on the analysis thread.
 */
public interface ScanResultCallback {
    void onResult(Result result);
}
