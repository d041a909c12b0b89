package com.selmelia.weike.android.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-user key/value settings store (flags, versions, timestamps), kept in the SharedPreferences
 * named "notice_" + userId. Missing keys read as false, 0 or null.
 */
public class NoticeDB {

    private final SharedPreferences preferences;

    public NoticeDB(Context context, String userId) {
        this.preferences = context.getSharedPreferences("notice_" + (userId == null ? "" : userId), Context.MODE_PRIVATE);
    }

    public boolean getBooleanValue(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getIntegerValue(String key) {
        return preferences.getInt(key, 0);
    }

    public long getLongValue(String key) {
        return preferences.getLong(key, 0L);
    }

    public void setLongValue(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * Stores the string; a null value removes the key.
     */
    public void setStringValue(String key, String value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

}
