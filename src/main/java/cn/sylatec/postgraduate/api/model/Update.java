/*
 * Builds an update notice from JSON: a count, a last update time and a data string, each read
 * through GsonUtils.
 */
package cn.sylatec.postgraduate.api.model;

import cn.sylatec.postgraduate.util.ApiException;
import cn.sylatec.postgraduate.util.GsonUtils;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class Update implements Serializable {
	private static final long serialVersionUID = -133115038330296325L;
	public int num;
	public String last_update_time;
	public String data;

	public static Update parse(JsonObject json) throws ApiException {
		Update update = new Update();
		// Any ApiException raised while reading a field passes straight to the caller.
		update.num = GsonUtils.getInt(json, "num");
		update.last_update_time = GsonUtils.getJsonString(json, "last_update_time");
		update.data = GsonUtils.getJsonString(json, "data");
		return update;
	}
}
