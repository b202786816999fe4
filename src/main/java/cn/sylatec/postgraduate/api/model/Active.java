/*
 * Turns server JSON replies about activation codes into Active objects, one static parser per
 * reply shape, each building a fresh instance and filling only the fields that reply carries.
 * Failures are found in two ways: parseActive and parseSearchActive look for an "error" key, while
 * parseActiveStatus, parseUpdate and parseUpdateResult require "success" to be true. In every
 * failing case ErrorType.constructErrorBody supplies the message and code of the thrown
 * ApiException. Parsers taking a JSONObject read through AppUtils over org.json, and those taking
 * a JsonObject read through GsonUtils over Gson.
 */
package cn.sylatec.postgraduate.api.model;

import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.ApiException;
import cn.sylatec.postgraduate.util.GsonUtils;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Active implements Serializable {

    private static final long serialVersionUID = 8374425305202133319L;

    public String date;
    public String active_code;
    public String current_code;
    public boolean active;
    public boolean have_active;
    public boolean unbind_other;
    public String status;
    public String type;
    public String deviceName;
    /**
     * Filled only by parseSearchActive, where each entry is a separate Active holding one code's
     * active_code, deviceName, date, status and type.
     */
    public List<Active> activeList;
    public boolean hide_code_field;

    public boolean update_pay;
    public String code_expiration_date;

    public int code_type;
    public String pay_page;
    public String pay_money;
    public boolean pay_result;

    public int code_device_size;
    public String code_device_message;

    /**
     * 激活码激活结果解析
     */
    public static Active parseActive(JSONObject jo) throws ApiException {
        // Any reply with an "error" key is a failure here, whatever other keys it carries.
        if (jo.has("error")) {
            ErrorType error = ErrorType.constructErrorBody(jo);
            throw new ApiException(error.getErrorBody(), error.getErrorCode());
        } else {
            Active active = new Active();
            active.date = AppUtils.getString(jo, "date");
            active.code_expiration_date = AppUtils.getString(jo, "code_expiration_date");
            active.code_type = AppUtils.getInt(jo, "code_type");

            active.update_pay = AppUtils.getBoolean(jo, "update_pay", false);
            active.code_device_size = AppUtils.getInt(jo, "code_device_size", 0);
            active.code_device_message = AppUtils.getString(jo, "code_device_message");

            return active;
        }
    }

    /**
     * 解析激活状态，失败时抛出 ApiException
     */
    public static Active parseActiveStatus(JSONObject jo) throws ApiException {
        // false is passed as the default, so a reply without "success" is handled as a failure.
        if (AppUtils.getBoolean(jo, "success", false)) {

            Active mActive = new Active();
            mActive.date = AppUtils.getString(jo, "date");
            mActive.active_code = AppUtils.getString(jo, "active_code");

            return mActive;
        } else {
            ErrorType error = ErrorType.constructErrorBody(jo);
            throw new ApiException(error.getErrorBody(), error.getErrorCode());
        }
    }

    /**
     * Reads only the "unactive" flag, with false as the default, and makes no "error" or "success"
     * check of its own.
     */
    public static boolean parseUnActive(JSONObject jo) throws ApiException {
        return AppUtils.getBoolean(jo, "unactive", false);
    }

    public static Active parseSearchActive(JSONObject jo) throws ApiException {
        if (jo.has("error")) {
            ErrorType error = ErrorType.constructErrorBody(jo);
            throw new ApiException(error.getErrorBody(), error.getErrorCode());
        } else {
            Active active = null;
            // An empty object prints as "{}", whose length is 2, so a reply of {} makes this
            // method return null instead of an Active; callers must handle null.
            if (jo.toString().length() > 2) {
                active = new Active();

                active.have_active = AppUtils.getBoolean(jo, "have_active", false);

                active.current_code = AppUtils.getString(jo, "current_code");

                // The reply's "expire_date" goes into date, the same field parseActive fills from
                // "date".
                active.date = AppUtils.getString(jo, "expire_date");
                active.status = AppUtils.getString(jo, "status");
                active.type = AppUtils.getString(jo, "type");

                active.hide_code_field = AppUtils.getBoolean(jo, "hide_code_field", false);

                active.activeList = new ArrayList<>();
                // Each element of "active_codes" becomes its own Active in activeList; an empty
                // array leaves the list empty but non-null.
                JSONArray jsons = AppUtils.getJSONArray(jo, "active_codes");
                for (int i = 0, jSize = jsons.length(); i < jSize; ++i) {
                    JSONObject j = AppUtils.optJsonObject(jsons, i);
                    Active subActive = new Active();
                    subActive.active_code = AppUtils.getString(j, "active_code");
                    subActive.deviceName = AppUtils.getString(j, "deveice_name");
                    subActive.date = AppUtils.getString(j, "expire_date");
                    subActive.status = AppUtils.getString(j, "status");
                    subActive.type = AppUtils.getString(j, "type");

                    active.activeList.add(subActive);
                }
            }
            return active;
        }
    }

    public static Active parseUpdate(JsonObject json) throws ApiException {
        if (GsonUtils.getBoolean(json, "success", false)) {
            Active active = new Active();
            active.pay_result = GsonUtils.getBoolean(json, "pay_result", false);
            // pay_result decides which half of the reply is read: true takes date, expiry and
            // code, false takes the payment page and amount, and the other half's fields stay
            // null.
            if (active.pay_result) {
                active.date = GsonUtils.getString(json, "date");
                active.code_expiration_date = GsonUtils.getString(json, "code_expiration_date");
                active.active_code = GsonUtils.getString(json, "code");
            } else {
                active.pay_page = GsonUtils.getString(json, "pay_page");
                // pay_money is kept as a String through getJsonString, while AliPayResult reads
                // the same key as a float.
                active.pay_money = GsonUtils.getJsonString(json, "pay_money");
            }
            return active;
        } else {
            ErrorType error = ErrorType.constructErrorBody(json);
            throw new ApiException(error.getErrorBody(), error.getErrorCode());
        }
    }

    /**
     * Unlike parseUpdate, reads date, expiry and code whatever pay_result says.
     */
    public static Active parseUpdateResult(JsonObject json) throws ApiException {
        if (GsonUtils.getBoolean(json, "success", false)) {
            Active active = new Active();
            active.date = GsonUtils.getString(json, "date");
            active.code_expiration_date = GsonUtils.getString(json, "code_expiration_date");
            active.active_code = GsonUtils.getString(json, "code");
            active.pay_result = GsonUtils.getBoolean(json, "pay_result", false);
            return active;
        } else {
            ErrorType error = ErrorType.constructErrorBody(json);
            throw new ApiException(error.getErrorBody(), error.getErrorCode());
        }
    }
}
