/*
 * Maps one per-question answer record, whose JSON keys are the short names in @SerializedName, to
 * a database row through parseContentValues.
 */
package cn.sylatec.postgraduate.api.model;

import android.content.ContentValues;

import cn.sylatec.postgraduate.util.MiscUtils;

import com.google.gson.annotations.SerializedName;

public class Records {

    @SerializedName("bid")
    public int questionBodyId;

    @SerializedName("c")
    public int correctCount;

    @SerializedName("a")
    public int askCount;

    @SerializedName("id")
    public int questionId;

    @SerializedName("n")
    public String cateNo;

    /**
     * Taken from MiscUtils.getUserId() when the object is constructed.
     */
    public String userId = MiscUtils.getUserId();

    /**
     * Column keys are the field names, not the short JSON keys; userId, which has no JSON name, is
     * written as well.
     */
    public ContentValues parseContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("cateNo", cateNo);
        cv.put("questionId", questionId);
        cv.put("questionBodyId", questionBodyId);
        cv.put("askCount", askCount);
        cv.put("correctCount", correctCount);
        cv.put("userId", userId);
        return cv;
    }
}
