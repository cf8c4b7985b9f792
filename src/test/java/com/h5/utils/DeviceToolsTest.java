/*
 * Checks DeviceTools against Robolectric's simulated settings, preferences, connectivity, Build
 * values and display metrics. The device id is kept in device_id.xml under device_id_new, and the
 * inner DeviceUuidFactory builds a name-based UUID from ANDROID_ID or, for some ANDROID_ID values,
 * from that stored id, saving the latter result under device_id.
 */
package com.h5.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceToolsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deviceIdIsStoredAndGivenAgain() {
        // The first call creates an id; later calls return the stored one, and a value written
        // into the preferences from outside is returned instead of a new one.
        String id = DeviceTools.getDeviceId(context);
        assertFalse(id.isEmpty());
        assertEquals(id, context.getSharedPreferences("device_id.xml", 0).getString("device_id_new", null));
        assertEquals(id, DeviceTools.getDeviceId(context));
        context.getSharedPreferences("device_id.xml", 0).edit().putString("device_id_new", "stored-id").commit();
        assertEquals("stored-id", DeviceTools.getDeviceId(context));
    }

    @Test
    public void uuidFactoryNamesTheAndroidIdOrForABrokenOneTheDeviceId() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "3f1a22c0b7d94e10");
        // nameUUIDFromBytes gives an MD5-based version 3 UUID, so the expected value is computed
        // the same way from the UTF-8 bytes of ANDROID_ID.
        assertEquals(UUID.nameUUIDFromBytes("3f1a22c0b7d94e10".getBytes(StandardCharsets.UTF_8)).toString(),
                new DeviceTools().new DeviceUuidFactory(context).getDeviceUuid());

        // For this ANDROID_ID the factory does not name it and instead names the stored
        // device_id_new value.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        SharedPreferences prefs = context.getSharedPreferences("device_id.xml", 0);
        prefs.edit().putString("device_id_new", "868012345678901").commit();
        String imei = UUID.nameUUIDFromBytes("868012345678901".getBytes(StandardCharsets.UTF_8)).toString();
        assertEquals(imei, new DeviceTools().new DeviceUuidFactory(context).getDeviceUuid());
        assertEquals(imei, prefs.getString("device_id", null));
        assertEquals(imei, new DeviceTools().new DeviceUuidFactory(context).getDeviceUuid());
        prefs.edit().putString("device_id", "868012345678901").commit();
        // Even after device_id is overwritten with the raw value, the result stays the same UUID.
        assertEquals(imei, new DeviceTools().new DeviceUuidFactory(context).getDeviceUuid());
    }

    @Test
    public void helpersReadNetworkModelVersionAndDensity() {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        // getNetWorkType reports the network's type name, so a name is written into the private
        // mTypeName field.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        connectivity.setActiveNetworkInfo(wifi);
        assertTrue(DeviceTools.isNetworkConnected(context));
        assertEquals("WIFI", DeviceTools.getNetWorkType(context));
        // With no active network the check is false and the type is an empty string, not null.
        connectivity.setActiveNetworkInfo(null);
        assertFalse(DeviceTools.isNetworkConnected(context));
        assertEquals("", DeviceTools.getNetWorkType(context));

        ShadowBuild.setModel("Pixel 5");
        // The space comes back as a plus, as form URL encoding writes it.
        assertEquals("Pixel+5", DeviceTools.getModel());
        assertEquals("1.0", DeviceTools.getVersion(context));

        context.getResources().getDisplayMetrics().density = 2.75f;
        // 10 dp at density 2.75 is 27.5 px, which rounds to 28, where truncating would give 27;
        // going back, 28 / 2.75 is about 10.18, which gives 10.
        assertEquals(28, DeviceTools.dip2px(context, 10));
        assertEquals(10, DeviceTools.px2dip(context, 28));
    }
}
