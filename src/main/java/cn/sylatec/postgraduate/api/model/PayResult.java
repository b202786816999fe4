/*
 * Pulls resultStatus out of Alipay's raw result text and ignores every other part.
 */
package cn.sylatec.postgraduate.api.model;

/**
 * Alipay's answer to PayTask.pay, "resultStatus={9000};memo={...};result={...}".
 */
public class PayResult {

    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // For example, "resultStatus={9000};memo={}" yields "9000". A later resultStatus part
        // overwrites an earlier one, and with no such part the status stays null.
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                resultStatus = part.substring("resultStatus=".length()).replace("{", "").replace("}", "");
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
