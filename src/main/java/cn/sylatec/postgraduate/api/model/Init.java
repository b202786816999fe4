/*
 * Parses the start-up reply, reading everything from its nested "data" object into one Init, or
 * throws ApiException through ErrorType when "success" is not true. The activation flag decides
 * which activation fields are read. The user, code, date, price, device and update fields are read
 * in every case. toString lists every field.
 */
package cn.sylatec.postgraduate.api.model;

import cn.sylatec.postgraduate.util.ApiException;
import cn.sylatec.postgraduate.util.GsonUtils;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class Init implements Serializable {

    private static final long serialVersionUID = -7835996466688864538L;

    public boolean active;
    public String active_message;
    public String active_code;

    public int uid;
    public String uname;
    public int code_type;
    public String expire_date;
    public boolean update_pay;
    public String code_expiration_date;

    public float active_pay_price;
    public float active_update_price;

    public int code_device_size;
    public String code_device_message;

    public boolean is_update;

    public static Init parse(JsonObject js) throws ApiException {
        if (GsonUtils.getBoolean(js, "success", false)) {
            Init init = new Init();
            // Every field below comes from this nested object, not from the top level of the
            // reply.
            JsonObject data = GsonUtils.getJsonObject(js, "data");

            init.active = GsonUtils.getBoolean(data, "active", false);
            // When active, the code and update_pay are read and active_message stays null; when
            // not, only active_message is read, leaving active_code null and update_pay false.
            if (init.active) {
                init.active_code = GsonUtils.getJsonString(data, "active_code");
                init.update_pay = GsonUtils.getBoolean(data, "update_pay", false);
            } else {
                init.active_message = GsonUtils.getJsonString(data, "active_message");
            }
            init.uid = GsonUtils.getInt(data, "uid", 0);
            init.uname = GsonUtils.getJsonString(data, "uname");

            init.code_type = GsonUtils.getInt(data, "code_type");

            init.expire_date = GsonUtils.getJsonString(data, "expire_date");
            init.code_expiration_date = GsonUtils.getJsonString(data, "code_expiration_date");

            // 60.0f and 18.0f are passed as the defaults, so a reply that omits the prices still
            // yields those amounts rather than 0.
            init.active_pay_price = GsonUtils.getFloat(data, "active_pay_price", 60.0f);
            init.active_update_price = GsonUtils.getFloat(data, "active_update_price", 18.0f);

            init.code_device_size = GsonUtils.getInt(data, "code_device_size", 0);
            init.code_device_message = GsonUtils.getJsonString(data, "code_device_message");

            init.is_update = GsonUtils.getBoolean(data, "is_update", false);

            return init;
        } else {
            ErrorType error = ErrorType.constructErrorBody(js);
            throw new ApiException(error.getErrorBody(), error.getErrorCode());
        }
    }

    /**
     * Strings are wrapped in single quotes, so a null field prints as 'null'; prices print in
     * float form, such as 60.0.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Init{").append("active=").append(active)
                .append(", active_message='").append(active_message).append('\'')
                .append(", active_code='").append(active_code).append('\'')
                .append(", uid=").append(uid)
                .append(", uname='").append(uname).append('\'')
                .append(", code_type=").append(code_type)
                .append(", expire_date='").append(expire_date).append('\'')
                .append(", update_pay=").append(update_pay)
                .append(", code_expiration_date='").append(code_expiration_date).append('\'')
                .append(", active_pay_price=").append(active_pay_price)
                .append(", active_update_price=").append(active_update_price)
                .append(", code_device_size=").append(code_device_size)
                .append(", code_device_message='").append(code_device_message).append('\'')
                .append(", is_update=").append(is_update)
                .append('}');
        return sb.toString();
    }
}
