/*
 * Each put overwrites the earlier state of that question, so only the latest change per question
 * is kept. getAll hands back every pending entry, and clear wipes the whole file.
 */
package cn.sylatec.postgraduate.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Favourite changes not yet synced: question id to 1 (added) or 0 (removed).
 */
public class FavoriteCache {

    private final SharedPreferences prefs;
    private static String PREFS_NAME = "postgraduate_favorite_cache";

    public FavoriteCache(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void put(String questionId, int state) {
        // Writes synchronously with commit, so the change is on disk before the call returns.
        prefs.edit().putInt(questionId, state).commit();
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public void clear() {
        prefs.edit().clear().commit();
    }
}
