/*
 * Wraps one private SharedPreferences file, picked by name through Config.getContext(), as a
 * key-value store that holds only Strings. Every write commits synchronously, and reads return ""
 * for a key that is absent.
 */
package com.selrelix.library.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.text.StrBuilder;

import java.util.Map;

public class Preferences {

    protected final SharedPreferences prefs;

    public Preferences(final String preferencesName) {
        prefs = Config.getContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    public void clear() {
        prefs.edit().clear().commit();
    }

    public String get(final String key) {
        // getString throws ClassCastException if the key holds a non-String value written by other
        // code.
        return prefs.getString(key, "");
    }

    public boolean has(final String key) {
        return prefs.contains(key);
    }

    public void put(final String key, final String value) {
    	prefs.edit().putString(key, value).commit();
    }

    public void remove(final String key) {
        prefs.edit().remove(key).commit();
    }

    @Override public String toString() {
        return toString("\n");
    }

    /**
     * Lists every entry as key=value, with the separator placed only between entries and null
     * values written as "null".
     */
    public String toString(final String seperator) {
        final StrBuilder result = new StrBuilder();
        for (final Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            result.appendSeparator(seperator).append(entry.getKey()).append("=").append(ObjectUtils.toString(entry.getValue(), "null"));
        }
        return result.toString();
    }
}
