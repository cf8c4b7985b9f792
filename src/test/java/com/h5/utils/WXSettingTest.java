/*
 * Loads the typed settings that WXProperties reads from an assets ini file, and checks WXSetting's
 * conversions and its success flag.
 */
package com.h5.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXSettingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsTypedValuesFromWxsdkIni() {
        WXSetting setting = WXProperties.getInstance().getPropertiesData(context);
        assertTrue(setting.isSuccessful());
        // These values match the base address and the aid in MainActivityTest's game address.
        assertEquals("https://game.example/h5/index.html", setting.getString(WXSetting.BASE_GAME_URL));
        assertEquals(2002, setting.getInt(WXSetting.PLAY800_AID));
        // A key with an empty value reads as an empty string, 0 and false rather than throwing.
        assertEquals("", setting.getString(WXSetting.KEY));
        assertEquals(0, setting.getInt(WXSetting.KEY));
        assertFalse(setting.getBoolean(WXSetting.KEY));
        // putString returns the setting for chaining; "true" is matched ignoring case, and any
        // other text reads as false.
        assertTrue(setting.putString("debug", "TRUE").getBoolean("debug"));
        assertFalse(setting.putString("debug", "yes").getBoolean("debug"));
    }

    @Test
    public void missingConfigFileIsNotSuccessful() {
        // A file that is absent from the assets yields a setting whose isSuccessful is false.
        assertFalse(new WXSetting(WXProperties.getInstance().getAssetsProConfig(context, "missing.ini")).isSuccessful());
    }
}
