/*
 * Static helpers that read device identity and environment details: identifiers, MAC address,
 * serial, network state, build and app versions, screen size and dp/px conversion. getDeviceId
 * ties several of them together, returning a value cached in a private prefs file when one exists.
 * Otherwise it tries the IMEI, then the network-interface MAC joined with the Android ID, then the
 * Wi-Fi MAC, then the serial, then a random UUID, and stores what it picked. Apart from the IMEI,
 * each source is turned into a name-based UUID, so the same input yields the same id. The inner
 * DeviceUuidFactory keeps its own key in the same prefs file, and most getters return an empty
 * string instead of throwing when a source fails.
 */
package com.h5.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

public class DeviceTools {

    /**
     * Both keys live in this one prefs file: getDeviceId uses device_id_new and DeviceUuidFactory
     * uses device_id.
     */
    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static final String PREFS_DEVICE_ID_NEW = "device_id_new";

    public static String getDeviceId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // A stored value wins, so the id stays the same for as long as the prefs entry exists.
        String deviceId = sharedPreferences.getString(PREFS_DEVICE_ID_NEW, "");
        if (!TextUtils.isEmpty(deviceId)) {
            Log.e("DeviceUtils", "device_id 已存在:" + deviceId);
            return deviceId;
        }

        // The IMEI is stored and returned as it is; every later fallback is hashed into a UUID
        // instead.
        String imei = getImei(context);
        if (!TextUtils.isEmpty(imei)) {
            // commit writes synchronously, so the value is on disk before the id is returned.
            sharedPreferences.edit().putString(PREFS_DEVICE_ID_NEW, imei).commit();
            return imei;
        }

        // The joined string is empty only when both parts are, so the Wi-Fi MAC is tried only
        // then. Example: a MAC of aa:bb:cc:dd:ee:ff and an Android ID of 1f2e give the name
        // aa:bb:cc:dd:ee:ff1f2e, whose UTF-8 bytes become a version 3 UUID.
        String ids = getMacAddressFromNetworkInterface() + getAndroidId(context);
        if (!TextUtils.isEmpty(ids)) {
            imei = UUID.nameUUIDFromBytes(ids.getBytes(StandardCharsets.UTF_8)).toString();
        } else {
            ids = getMacAddressFromWifiManager(context);
            if (!TextUtils.isEmpty(ids)) {
                imei = UUID.nameUUIDFromBytes(ids.getBytes(StandardCharsets.UTF_8)).toString();
            } else {
                ids = getSerial();
                if (!TextUtils.isEmpty(ids)) {
                    imei = UUID.nameUUIDFromBytes(ids.getBytes(StandardCharsets.UTF_8)).toString();
                } else {
                    // With no source left the id is random, and storing it below is what keeps it
                    // stable on later calls.
                    imei = UUID.randomUUID().toString();
                }
            }
        }

        sharedPreferences.edit().putString(PREFS_DEVICE_ID_NEW, imei).commit();
        return imei;
    }


    /**
     * Scans the interfaces for the first one named wlan0 or eth0 and stops there, even when that
     * interface has no hardware address.
     */
    public static String getMacAddressFromNetworkInterface() {
        String strMac = "";
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                if ("wlan0".equals(networkInterface.getName()) || "eth0".equals(networkInterface.getName())) {
                    byte[] bytes = networkInterface.getHardwareAddress();
                    if (null == bytes || bytes.length == 0)
                        break;
                    StringBuilder buf = new StringBuilder();
                    for (byte b : bytes) {
                        // Each byte becomes two uppercase hex digits and a colon, read as
                        // unsigned. Example: bytes 0x0A and 0xFF give 0A:FF:, then 0A:FF once the
                        // trailing colon is dropped, and 0a:ff after lowercasing.
                        buf.append(String.format("%02X:", b));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    strMac = buf.toString().toLowerCase(Locale.getDefault());
                    break;
                }
            }
        } catch (Exception e) {
        }
        // Any exception during the scan is swallowed, so callers get either a full address or an
        // empty string.
        return strMac;
    }


    public static String getMacAddressFromWifiManager(Context context) {
        try {
            // A missing service or connection info throws inside the try and ends in the empty
            // result.
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
            String mac = mWifiInfo.getMacAddress();
            if (!TextUtils.isEmpty(mac)) {
                // This fixed placeholder address counts as no address.
                if (!"02:00:00:00:00:00".equals(mac)) {
                    return mac;
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 获得设备序列号
     */
    public static String getSerial() {
        String serial;
        // 9及以上才能获取到
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            serial = Build.SERIAL;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0以上
            try {
                Class<?> c = Class.forName("android.os.Build");
                Method method = c.getMethod("getSerial");
                serial = (String) method.invoke(c);
            } catch (Exception e) {
                serial = "";
            }
        } else {
            serial = "";
        }
        // The literal unknown is treated like an empty serial.
        if (!TextUtils.isEmpty(serial) && !"unknown".equals(serial)) {
            return serial;
        }

        return "";
    }

    /**
     * 获取android id信息
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            // Reads the ANDROID_ID key from the System settings table; any exception leaves the
            // empty default.
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        // This one fixed value is treated as no Android ID.
        if ("9774d56d682e549c".equals(androidId)) return "";
        return androidId;
    }


    /**
     * Non-static inner class, so an instance needs an enclosing DeviceTools object; the id it
     * holds is fixed once the constructor returns.
     */
    public class DeviceUuidFactory {

        private UUID _uuid;

        public DeviceUuidFactory(Context context) {
            // _uuid is an instance field, so it is null on entry and the body runs for each new
            // instance; the lock on the class serialises those runs across threads.
            if (_uuid == null) {
                synchronized (DeviceUuidFactory.class) {
                    if (_uuid == null) {
                        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                        // A stored device_id that is no UUID string, such as an IMEI, is named
                        // into a UUID the same way as a new one.
                        final String id = prefs.getString(PREFS_DEVICE_ID, null);

                        if (id != null) {
                            // Use the ids previously computed and stored in the prefs file
                            try {
                                _uuid = UUID.fromString(id);
                            } catch (IllegalArgumentException e) {
                                _uuid = UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8));
                            }

                        } else {

                            final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                            // Use the Android ID unless it's broken, in which case a UUID named
                            // from the device id is stored to the prefs file
                            if (!"9774d56d682e549c".equals(androidId)) {
                                // This branch writes nothing, so a usable Android ID is read again
                                // on every construction; only the fallback below stores its
                                // result.
                                _uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
                            } else {
                                // getDeviceId caches its own value under device_id_new, while the
                                // UUID named from it is stored under device_id.
                                String deviceId = getDeviceId(context);
                                _uuid = UUID.nameUUIDFromBytes(deviceId.getBytes(StandardCharsets.UTF_8));
                                prefs.edit().putString(PREFS_DEVICE_ID, _uuid.toString()).commit();
                            }
                        }
                    }
                }
            }
        }

        public String getDeviceUuid() {
            // Returns the standard 36-character hyphenated form.
            return _uuid.toString();
        }
    }

    /**
     * 检查当前网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            // A null context or no active network gives false.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
            return false;
        }
        return false;
    }

    /**
     * 获取网络类型
     */
    public static String getNetWorkType(Context context) {
        String netWorkType;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // Gives names such as WIFI or MOBILE; with no active network, getActiveNetworkInfo
            // returns null and the resulting exception yields an empty string.
            netWorkType = networkInfo.getTypeName();
        } catch (Exception e) {
            e.printStackTrace();
            netWorkType = "";
        }

        return netWorkType;
    }

    /**
     * 获取IMEI
     */
    public static String getImei(Context context) {
        String imei = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm) {
            try {
                // Only API 28 and below read the IMEI; newer versions return the empty default. A
                // missing phone-state permission throws, which the catch turns into an empty
                // string.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    imei = tm.getDeviceId();
                }
            } catch (Exception e) {
                imei = "";
            }
        }
        return imei;
    }

    /**
     * 获取手机型号
     */
    public static String getModel() {
        String model = Build.MODEL;
        try {
            // Example: a model of Pixel 5 becomes Pixel+5, since URLEncoder writes spaces as plus
            // signs.
            model = URLEncoder.encode(model, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            model = "unknown";
        }
        return model;
    }

    /**
     * 获取用户的SDK
     */
    public static String getSdkInt() {
        // Example: API level 30 gives the string 30.
        return "" + Build.VERSION.SDK_INT;
    }

    /**
     * 获取手机的系统版本
     */
    public static String getSDK() {
        String versionName = "";

        try {
            // Reads the API level from the platform's own string field.
            versionName = Build.VERSION.SDK;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;

    }

    /**
     * 获取设备的操作系统
     */
    public static String getOS() {
        return "Android";
    }


    /**
     * 获取系统版本
     */
    public static String getDeviceRelease() {
        String release = "";

        try {
            release = Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return release;
    }

    /**
     * 获取app版本
     */
    public static String getVersion(Context context) {
        String version;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "";
        }
        return version;
    }


    /**
     * 获取手机分辨率
     */
    public static String getResilution(Context context) {
        int width = 1;

        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Example: a 1080 by 2340 display gives 1080x2340; any exception gives an empty
            // string.
            width = wm.getDefaultDisplay().getWidth();
            int hight = wm.getDefaultDisplay().getHeight();
            return width + "x" + hight;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /*
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest integer. Example: 10 dp
        // at density 2.75 gives 27.5 + 0.5 = 28. Negative values truncate toward zero instead.
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Example: 100 px at density 3 gives 33.33 + 0.5, which casts to 33.
        return (int) (pxValue / scale + 0.5f);
    }


    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }


}
