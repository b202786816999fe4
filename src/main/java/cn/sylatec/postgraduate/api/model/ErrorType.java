/*
 * Turns a failed server reply into the error code and message that the model parsers pass to
 * ApiException. Three overloads accept an org.json JSONObject, a Gson JsonObject or an HttpResult.
 * Each uses the reply's own code and message when a message is present, and otherwise falls back
 * to code -1 with one fixed message string.
 */
package cn.sylatec.postgraduate.api.model;

import android.text.TextUtils;

import cn.sylatec.postgraduate.api.model.http.HttpResult;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.GsonUtils;

import com.google.gson.JsonObject;

import org.json.JSONObject;

public class ErrorType {
    private Integer errorCode;

    private String errorBody;

    private String ext;

    public static ErrorType constructErrorBody(JSONObject errorJo) {
        ErrorType errorType;
        // Presence of "message" alone decides the branch; the code is then read from the "error"
        // key.
        if (errorJo.has("message")) {
            int errorCode = AppUtils.getInt(errorJo, "error");
            String errorMessage = AppUtils.getString(errorJo, "message");
            errorType = new ErrorType(errorCode, errorMessage);
        } else {
            // All three overloads use the same fallback code and text, so callers see -1 whenever
            // the reply lacks a message.
            errorType = new ErrorType(-1, "\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
        }

        return errorType;
    }

    public static ErrorType constructErrorBody(JsonObject js) {
        ErrorType errorType;
        if (js.has("message")) {
            int errorCode = GsonUtils.getInt(js, "error", 0);
            String errorMessage = GsonUtils.getJsonString(js, "message");
            errorType = new ErrorType(errorCode, errorMessage);
        } else {
            errorType = new ErrorType(-1, "\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
        }

        return errorType;
    }

    public static ErrorType constructErrorBody(HttpResult body) {
        ErrorType errorType;
        // TextUtils.isEmpty is true for null and for a zero-length string, so both take the
        // fallback branch.
        if (!TextUtils.isEmpty(body.message)) {
            errorType = new ErrorType(body.error, body.message);
        } else {
            errorType = new ErrorType(-1, "\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
        }

        return errorType;
    }

    public ErrorType(int errorCode, String errorBody, String ext) {
        setErrorCode(errorCode);
        setErrorBody(errorBody);
        setExt(ext);
    }

    /**
     * Leaves ext null; only the three-argument constructor sets it.
     */
    public ErrorType(int errorCode, String errorBody) {
        setErrorCode(errorCode);
        setErrorBody(errorBody);
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public void setErrorBody(String errorBody) {
        this.errorBody = errorBody;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
