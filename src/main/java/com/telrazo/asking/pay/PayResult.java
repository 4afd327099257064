/*
 * Copies only the two entries it needs from the map that payV2 returns. A null map, or a missing
 * key, leaves the matching field null.
 */
package com.telrazo.asking.pay;

import java.util.Map;

/**
 * The result map that Alipay's PayTask.payV2 answers.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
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
