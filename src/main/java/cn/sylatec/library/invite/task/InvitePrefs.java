/*
 * Stores and reads single values in the private "invite_cache" SharedPreferences file. The typed
 * accessor is chosen from the runtime type of the value being written, or of the default when
 * reading. putValue writes one key per call and saves through EditorCompat, which uses apply when
 * the Editor exposes it and commit otherwise. getValue returns the result boxed as Object, and
 * callers cast it to the default's type.
 */
package cn.sylatec.library.invite.task;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InvitePrefs {

    public static void putValue(Context context, String key, Object value) {
        SharedPreferences preferences = context.getSharedPreferences("invite_cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue());
        } else if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());
        } else {
            // Any other type is saved as its toString text, so reading it back needs a String
            // default.
            editor.putString(key, value.toString());
        }
        EditorCompat.applyOrCommit(editor);
    }

    /**
     * The default's type must match the stored type; SharedPreferences throws ClassCastException
     * when a key holds a different type.
     */
    public static Object getValue(Context context, String key, Object defaultObject) {
        SharedPreferences preferences = context.getSharedPreferences("invite_cache", Context.MODE_PRIVATE);

        if (defaultObject instanceof String) {
            return preferences.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return preferences.getInt(key, ((Integer) defaultObject).intValue());
        } else if (defaultObject instanceof Boolean) {
            return preferences.getBoolean(key, ((Boolean) defaultObject).booleanValue());
        } else if (defaultObject instanceof Float) {
            return preferences.getFloat(key, ((Float) defaultObject).floatValue());
        } else if (defaultObject instanceof Long) {
            return preferences.getLong(key, ((Long) defaultObject).longValue());
        }
        // A null default or an unsupported type returns null even when the key exists.
        return null;
    }

    // 优先用apply()，找不到时回退到commit()
    private static class EditorCompat {
        /**
         * The reflective lookup runs once, when EditorCompat is first loaded, and its result is
         * reused for every save.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            // Null here sends every save down the synchronous commit path.
            return null;
        }

        /**
         * apply writes to disk asynchronously. If reflection is unavailable or its invoke throws,
         * control falls through to the blocking commit.
         */
        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            }
            editor.commit();
        }
    }
}
