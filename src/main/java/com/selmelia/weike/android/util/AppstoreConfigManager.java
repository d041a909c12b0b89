package com.selmelia.weike.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selmelia.weike.android.AppApplication;

/**
 * Persistent application configuration store (SharedPreferences "appstore_config"). Values are
 * kept per namespace (e.g. a user id; "" for values shared by all users) and key.
 */
public class AppstoreConfigManager {

    private static final String PREFERENCE_NAME = "appstore_config";

    private AppstoreConfigManager() {
    }

    /**
     * Stores a long under the key of the namespace.
     *
     * @param namespace namespace, "" or null for the global one
     * @param key       key, e.g. "group.nickname.updatetime" + groupId
     * @param value     value to store
     */
    public static void setLong(String namespace, String key, long value) {
        getPreferences().edit().putLong(toPreferenceKey(namespace, key), value).apply();
    }

    private static String toPreferenceKey(String namespace, String key) {
        if (namespace == null || namespace.length() == 0) {
            return key;
        }
        return namespace + "." + key;
    }

    private static SharedPreferences getPreferences() {
        return AppApplication.getApplication().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

}
