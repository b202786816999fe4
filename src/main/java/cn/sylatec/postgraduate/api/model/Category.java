/*
 * Parses a successful reply's "data" array into a list of Category objects, or throws an
 * ApiException built by ErrorType when "success" is not true.
 */
package cn.sylatec.postgraduate.api.model;

import cn.sylatec.postgraduate.util.ApiException;
import cn.sylatec.postgraduate.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Category implements Serializable {

    private static final long serialVersionUID = 844164495306670149L;

    /**科目编号**/
    public String cateNo;
    public String cr;
    /**编号前缀**/
    public String prefix;

    public int type;
    public int doneNum;
    public int totalNum;

    public String name;
    public String per_cr;
    public int s;

    public static List<Category> parse(JSONObject jo)
            throws cn.sylatec.postgraduate.util.ApiException {
        if (AppUtils.getBoolean(jo, "success", false)) {
            List<Category> categoies = new ArrayList<Category>();

            // An empty "data" array yields an empty list, not an exception.
            JSONArray data = AppUtils.getJSONArray(jo, "data");
            for (int i = 0, jSize = data.length(); i < jSize; ++i) {
                JSONObject o = AppUtils.optJsonObject(data, i);

                Category cate = new Category();
                // Only cateNo, from the key "n", and cr are set; every other field keeps its
                // default, such as 0 for the counters and null for name.
                cate.cateNo = AppUtils.getString(o, "n");
                cate.cr = AppUtils.getString(o, "cr");

                categoies.add(cate);
            }

            return categoies;
        } else {
            ErrorType error = ErrorType.constructErrorBody(jo);
            throw new ApiException(error.getErrorBody(), error.getErrorCode());
        }
    }

}
