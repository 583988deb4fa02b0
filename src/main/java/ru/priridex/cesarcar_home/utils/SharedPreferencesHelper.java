/*
 * Wraps one private preferences file named home_prefs_name. The getters read a key with a
 * caller-supplied default, and each put writes one key and commits at once. A single Editor made
 * in the constructor is shared by all put methods, and because every put is followed by commit, no
 * edit is left pending between calls.
 */
package ru.priridex.cesarcar_home.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SharedPreferencesHelper {
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    /**
     * The suppression is needed because the editor is created here without being committed or
     * applied.
     */
    @SuppressLint("CommitPrefEdits")
    public SharedPreferencesHelper(Context applicationContext) {
        prefs = applicationContext.getSharedPreferences("home_prefs_name", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return prefs.getStringSet(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putStringSet(String key, Set<String> value) {
        editor.putStringSet(key, value);
        // commit writes synchronously on the calling thread, and its success flag is ignored here
        // and in the other put methods.
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }
}
