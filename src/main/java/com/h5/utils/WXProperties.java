/*
 * Lazily created singleton that reads the asset file wxsdk.ini as Java properties and wraps the
 * entries in a WXSetting. getPropertiesData calls getAssetsProConfig; when reading fails, the null
 * map becomes an empty WXSetting, whose isSuccessful then returns false.
 */
package com.h5.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class WXProperties {

    private static WXProperties instance;

    private WXProperties() {
    }// 防止被外部实例化

    public static WXProperties getInstance() {
        // Double-checked creation: the lock is taken only while no instance exists yet.
        if (instance == null) {
            synchronized (WXProperties.class) {
                if (instance == null) {
                    instance = new WXProperties();
                }
            }
        }
        return instance;
    }

    public WXSetting getPropertiesData(Context context) {
        Map<String, String> assetsProConfig = getAssetsProConfig(context, "wxsdk.ini");
        return new WXSetting(assetsProConfig);
    }

    /**
     * 读取assets下的配置文件
     *
     * @param fileName assets下的文件名
     * @return 配置的键值对，读取失败时为null
     */
    public Map<String, String> getAssetsProConfig(Context context, String fileName) {

        Map<String, String> initConfigs = null;
        InputStreamReader in = null;
        BufferedReader bufferedReader = null;
        try {
            in = new InputStreamReader(context.getAssets().open(fileName), StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(in);
            Properties properties = new Properties();
            properties.load(bufferedReader);
            Set<String> keys = properties.stringPropertyNames();
            initConfigs = new HashMap<>();
            for (String key : keys) {
                // Values are trimmed, and an entry already present under the same trimmed key is
                // not replaced.
                String ks = key.trim();
                String values = properties.getProperty(ks).trim();
                if (!initConfigs.containsKey(ks))
                    initConfigs.put(ks, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing asset, returns null rather than a partial map.
            initConfigs = null;
        } finally {
            // Both readers are closed only when both were created.
            if (in != null && bufferedReader != null) {
                try {
                    in.close();
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return initConfigs;
    }

}
