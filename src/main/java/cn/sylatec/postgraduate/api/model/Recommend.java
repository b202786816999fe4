/*
 * Parses a reply's "data" array into Recommend entries, one per element, with name, description,
 * icon path, download URL and position.
 */
package cn.sylatec.postgraduate.api.model;

import cn.sylatec.postgraduate.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Recommend implements Serializable {

    private static final long serialVersionUID = -3597399047218707946L;

    public String name;
    public String desc;
    public String iconPath;
    public String downloadUrl;
    public int position;

    public static List<Recommend> parse(JSONObject jo)
            throws cn.sylatec.postgraduate.util.ApiException {

        // Unlike Category.parse, this makes no "success" or "error" check, so
        // AppUtils.getJSONArray's handling of the reply decides what happens on failure.
        List<Recommend> recList = new ArrayList<Recommend>();

        JSONArray js = AppUtils.getJSONArray(jo, "data");
        for (int i = 0; i < js.length(); i++) {
            JSONObject jRec = AppUtils.optJsonObject(js, i);

            Recommend rec = new Recommend();
            rec.name = AppUtils.getString(jRec, "name");
            rec.desc = AppUtils.getString(jRec, "desc");
            rec.iconPath = AppUtils.getString(jRec, "iconPath");
            rec.downloadUrl = AppUtils.getString(jRec,
                    "downloadUrl");
            rec.position = AppUtils.getInt(jRec, "position");

            // Entries are appended in array order; position is stored but not used for sorting.
            recList.add(rec);
        }

        return recList;
    }
}
