/*
 * Keeps answered question body ids and their category numbers in private SharedPreferences until
 * they are uploaded. addRecord grows both stored values. read hands them to RecordDao, which
 * builds the JSON array the sync server takes. clear empties both keys at once.
 */
package cn.sylatec.postgraduate.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.sylatec.postgraduate.database.RecordDao;

import java.util.HashSet;

/**
 * Answered question bodies not yet uploaded, with their categories.
 */
public class RecordsCache {

    private final SharedPreferences prefs;
    private static String PREFS_NAME = "postgraduate_records_cache";

    private static String IDS_KEY = "body_ids";
    private static String CATE_NOS_KEY = "cate_nos";

    public RecordsCache(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void addRecord(String questionBodyId, String cateNo) {
        // The set returned by getStringSet must not be modified, so it is copied before the new
        // category number is added; a repeated number is kept only once.
        HashSet<String> cateNos = new HashSet<>(prefs.getStringSet(CATE_NOS_KEY, new HashSet<String>()));
        cateNos.add(cateNo);
        // Ids build up as a comma-terminated list with no de-duplication: adding 12 then 34 stores
        // "12,34,", and adding 12 again makes "12,34,12,".
        prefs.edit().putString(IDS_KEY, prefs.getString(IDS_KEY, "") + questionBodyId + ",")
                .putStringSet(CATE_NOS_KEY, cateNos).commit();
    }

    /** The cached records as the sync server takes them: a JSON array, "[]" when empty. */
    public String read(Context context) {
        HashSet<String> cateNos = new HashSet<>(prefs.getStringSet(CATE_NOS_KEY, new HashSet<String>()));
        // The id list goes to RecordDao as stored, trailing comma included; with nothing cached it
        // is the empty default and an empty set.
        return RecordDao.getInstance(context).exportRecordsJson(cateNos, prefs.getString(IDS_KEY, ""));
    }

    public void clear() {
        // Commit writes synchronously, so a read right after sees nothing cached.
        prefs.edit().clear().commit();
    }
}
