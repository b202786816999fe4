/*
 * Holds a startup response as a raw data string and a success flag, which parseJson reads from a
 * Gson object. getPicUrl then parses that data string separately with org.json to pull out the
 * picture fields.
 */
package cn.sylatec.postgraduate.api.model;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartUpBean {
	public String data;
	public boolean success;

	public static class PictureUrlBean {
		public String picPath = "";
		public String picUrl = "";
	}

	public StartUpBean() {

	}

	/**
	 * 解析数据
	 */
	public static StartUpBean parseJson(JsonObject json) {
		StartUpBean dataObj = new StartUpBean();
		try {

			if (json.has("data")) {
				dataObj.data = json.get("data").getAsString();
			}
			if (json.has("success")) {
				dataObj.success = json.get("success").getAsBoolean();
			}
		} catch (Exception je) {
			// Any failure, such as a non-string data value, yields null rather than a half-filled
			// bean, so callers must test for null.
			dataObj = null;
		}
		return dataObj;
	}

	/**
	 * 获取返回的图片地址，跟路径
	 */
	public static PictureUrlBean getPicUrl(String data) {
		PictureUrlBean pictureUrlBean = new PictureUrlBean();
		try {
			if (!TextUtils.isEmpty(data)) {
				JSONArray array = new JSONArray(data);
				// Only the first array element is read. A blank, empty or malformed string leaves
				// both fields at their empty-string defaults.
				if (array.length() > 0) {
					JSONObject obj = array.getJSONObject(0);
					if (obj.has("picPath")) {
						pictureUrlBean.picPath = obj.getString("picPath");
					}
					if (obj.has("picUrl")) {
						pictureUrlBean.picUrl = obj.getString("picUrl");
					}
					}
				}
			} catch (JSONException e) {
			}
		return pictureUrlBean;
	}

}
