/*
 * Reads and writes single SharedPreferences values, choosing the typed getter or setter from the
 * value's class. Supported types are Integer, Boolean, String, Float and Long; any other type is
 * silently skipped on write and reads back as null. The Default methods use one shared file, while
 * the others take a file name so stores can keep separate files.
 */
package com.wellarix.bodyfatscale.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    /**
     * File used by putDefault, getDefault and clearDefault.
     */
    private static final String PREF_NAME = "body_fat_scale_comm";


    public static void putDefault(Context context, String key, Object object) {
        putValue(PREF_NAME, context, key, object);
    }

    public static void putValue(String pref_name, Context context, String key, Object object) {
        // Dispatch uses the simple class name; for example, 3 autoboxes to Integer and goes to
        // putInt, while a Double matches nothing and nothing is stored. A null value throws here.
        String type = object.getClass().getSimpleName();
        SharedPreferences preferences = getPreferences(pref_name, context);
        SharedPreferences.Editor editor = preferences.edit();

        if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("String".equals(type)) {
            editor.putString(key, (String) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }
        // commit writes synchronously on the calling thread, and its success flag is ignored.
        editor.commit();
    }

    public static Object getDefault(Context context, String key, Object object) {
        return getValue(PREF_NAME, context, key, object);
    }

    public static Object getValue(String pref_name, Context context, String key, Object object) {

        // The default decides which getter runs, so it must match the stored type: an Integer
        // default for a key stored as a String makes getInt throw ClassCastException.
        String type = object.getClass().getSimpleName();
        SharedPreferences preferences = getPreferences(pref_name, context);
        if ("Integer".equals(type)) {
            return preferences.getInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            return preferences.getBoolean(key, (Boolean) object);
        } else if ("String".equals(type)) {
            return preferences.getString(key, (String) object);
        } else if ("Float".equals(type)) {
            return preferences.getFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            return preferences.getLong(key, (Long) object);
        }
        // A default of unsupported type yields null, which callers that unbox the result would
        // fail on.
        return null;
    }

    private static SharedPreferences getPreferences(String str, Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(str, Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    public static void clearPreferences(String str, Context context){
        SharedPreferences preferences=getPreferences(str,context);
        // Removes all keys in the named file, not just one.
        preferences.edit().clear().commit();
    }

    public static void clearDefault(Context context){
        clearPreferences(PREF_NAME,context);
    }

}
