package com.selmelia.andframe.bigapple.utils.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

/**
 * Typed wrapper over the app's SharedPreferences file "weike_preference".
 */
public class PreferenceModel {

    /** Name of the SharedPreferences file. */
    public static final String PREFERENCE_NAME = "weike_preference";

    private static PreferenceModel instance;

    private final Context context;
    private final SharedPreferences preferences;

    protected PreferenceModel(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = this.context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the model over the application's preferences; a new one is made when the application
     * context changed (e.g. a new Application per test).
     */
    public static synchronized PreferenceModel instance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new PreferenceModel(appContext);
        }
        return instance;
    }

    /**
     * Stores the value under the key as the given type; a null value removes the key.
     * Numbers are converted to the type asked for, other values of STRING are stored as String.valueOf.
     */
    public void saveSystemProperties(String key, Object value, Types type) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            switch (type) {
            case INTEGER:
                editor.putInt(key, toNumber(value).intValue());
                break;
            case LONG:
                editor.putLong(key, toNumber(value).longValue());
                break;
            case FLOAT:
                editor.putFloat(key, toNumber(value).floatValue());
                break;
            case BOOLEAN:
                editor.putBoolean(key, value instanceof Boolean ? ((Boolean) value).booleanValue()
                        : Boolean.parseBoolean(String.valueOf(value)));
                break;
            case STRING:
            default:
                editor.putString(key, String.valueOf(value));
                break;
            }
        }
        editor.commit();
    }

    /**
     * Reads the key as the given type (String, Integer, Boolean, Long or Float); returns defValue
     * when the key is missing or was stored with another type.
     */
    public Object getSystemProperties(String key, Object defValue, Types type) {
        if (!preferences.contains(key)) {
            return defValue;
        }
        try {
            switch (type) {
            case INTEGER:
                return Integer.valueOf(preferences.getInt(key, 0));
            case LONG:
                return Long.valueOf(preferences.getLong(key, 0L));
            case FLOAT:
                return Float.valueOf(preferences.getFloat(key, 0f));
            case BOOLEAN:
                return Boolean.valueOf(preferences.getBoolean(key, false));
            case STRING:
            default:
                return preferences.getString(key, null);
            }
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    /**
     * Reads a String value, or def when missing or not a String.
     */
    public String getString(String key, String def) {
        return (String) getSystemProperties(key, def, Types.STRING);
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        String text = String.valueOf(value).trim();
        try {
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return Double.valueOf(text);
        }
    }
}
