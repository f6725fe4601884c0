/*
 * Wraps the result map of the pay SDK and reads the two keys once, when the object is created.
 */
package com.veldanix.yx.model.bean;

import java.util.Map;

/**
 * Alipay's pay result map: resultStatus and result.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves both fields null rather than failing.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
