/*
 * Holds string settings in a private map copied from the caller and offers typed reads where a
 * missing key gives an empty string, zero or false. The key constants name entries expected in the
 * config file, and isSuccessful reports whether any entry was loaded.
 */
package com.h5.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WXSetting {

    public static final String TAG = "WXSetting";

    public static final String KEY = "key";
    public static final String PLAY800_KEY = "play800_key";
    public static final String SITE = "site";
    public static final String PLAY800_AID = "play800_aid";
    public static final String PLAY800_SITE = "play800_site";

    public static final String BASE_GAME_URL = "base_game_url";



    private Map<String, String> configs;

    public WXSetting() {
        configs = new HashMap<>();
        toPrintln();
    }

    public WXSetting(Map<String, String> maps) {
        configs = new HashMap<>();
        // A null map leaves the settings empty, so isSuccessful returns false.
        if (null != maps) {
            configs.putAll(maps);
        }
    }

    public boolean isSuccessful() {
        Log.e(TAG, "configs.size() ===> " + configs.size());
        return configs.size() > 0;
    }

    public WXSetting putString(String key, String value) {
        configs.put(key, value);
        return this;
    }

    public boolean containsKey(String key) {
        return configs.containsKey(key);
    }

    public String getString(String key) {
        // containsKey separates a missing key from a stored one; getInt and getBoolean rely on the
        // empty result for their defaults.
        if (containsKey(key))
            return configs.get(key);
        return "";
    }

    public int getInt(String key) {
        String intData = getString(key);
        // Example: 42 parses to 42 and an empty value gives 0; text that is not an integer throws
        // NumberFormatException.
        return TextUtils.isEmpty(intData) ? 0 : Integer.parseInt(intData);
    }

    public boolean getBoolean(String key) {
        String boolData = getString(key);
        if (TextUtils.isEmpty(boolData)) return false;
        // Only true, in any letter case, gives true; yes or 1 give false.
        return Boolean.parseBoolean(boolData);
    }

    public void toPrintln() {
        if (configs.size() < 0) {
            Log.e(TAG, "wxSetting value = null");
            return;
        }
        // Logs every entry as key=value.
        Set<Map.Entry<String, String>> entries = configs.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            String value = entry.getValue();
            Log.e(TAG, key + "=" + value);
        }
    }


}
