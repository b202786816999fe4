/*
 * Holds the result of an activation-code purchase reply, built by constructPayResult from a Gson
 * JsonObject and then read through plain getters and setters. The caller's payType picks which
 * group of fields is filled; the rest keep their Java defaults.
 */
package cn.sylatec.postgraduate.api.model;

import cn.sylatec.postgraduate.util.ApiException;
import cn.sylatec.postgraduate.util.GsonUtils;

import com.google.gson.JsonObject;

/**
 * 激活码购买支付信息实体
 *
 */
public class AliPayResult {

    /**订单ID**/
    private String orderId;
    /**是否成功**/
    private boolean isSuccess;
    /**支付页面地址(获取时有效)**/
    private String payPage;
    /**支付金额**/
    private float payMoney;
    /**激活码(设置成功时有效)**/
    private String activeCode;
    /**到期时间(设置成功时有效)**/
    private String expireDate;
    /**是否设置激活码成功**/
    private boolean payResult;

    /**
     * payType为1时，获取支付页面地址成功<br/>
     * payType为2时，设置激活码成功
     */
    public static AliPayResult constructPayResult(JsonObject js,int payType) throws ApiException{
        // A reply without a true "success" goes to ErrorType and is thrown as ApiException, so a
        // returned object always has isSuccess true.
        if (GsonUtils.getBoolean(js, "success", false)) {

            AliPayResult cisPayResult = new AliPayResult();
            cisPayResult.setSuccess(GsonUtils.getBoolean(js, "success", false));
            // payType 1 fills page, amount and order id; 2 fills pay_result, code and expiry; any
            // other value returns an object with only isSuccess set.
            if(payType == 1){
                cisPayResult.setPayPage(GsonUtils.getString(js, "pay_page"));
                // Unlike Active.parseUpdate, pay_money is read as a float here, with 0.0f passed
                // as the default.
                cisPayResult.setPayMoney(GsonUtils.getFloat(js, "pay_money", 0.0f));
                cisPayResult.setOrderId(GsonUtils.getString(js, "order_id"));

            }else if(payType == 2){
                cisPayResult.setPayResult(GsonUtils.getBoolean(js, "pay_result", false));
                cisPayResult.setActiveCode(GsonUtils.getString(js, "code"));
                cisPayResult.setExpireDate(GsonUtils.getString(js, "code_expiration_date"));
            }
            return cisPayResult;
        } else {
            ErrorType error = ErrorType.constructErrorBody(js);
            throw new ApiException(error.getErrorBody(), error.getErrorCode());
        }
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getPayPage() {
        return payPage;
    }

    public void setPayPage(String payPage) {
        this.payPage = payPage;
    }

    public float getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(float payMoney) {
        this.payMoney = payMoney;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getActiveCode() {
        return activeCode;
    }

    public void setActiveCode(String activeCode) {
        this.activeCode = activeCode;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public boolean isPayResult() {
        return payResult;
    }

    public void setPayResult(boolean payResult) {
        this.payResult = payResult;
    }
}
