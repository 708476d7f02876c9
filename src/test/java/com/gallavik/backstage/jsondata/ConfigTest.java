/*
 * Checks how AdConfig and NativeConfig read "ad_config" and "native_config" from the SDK's
 * preferences. Values may be JSON numbers or numeric strings, and each getter has a fixed default
 * when the config, its key or a numeric value is missing.
 */
package com.gallavik.backstage.jsondata;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;

import com.gallavik.Xlab;
import com.gallavik.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private SharedPreferences sp;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Xlab.init(app);
        sp = app.getSharedPreferences(SPUtils.FILE_NAME, 0);
    }

    @Test
    public void readsSavedNumbersAndStrings() {
        // Numbers saved as strings, such as "3" for tryMaxLoad, read the same as JSON numbers.
        sp.edit().putString("ad_config", "{\"tryLoadSwitch\":1,\"tryMaxLoad\":\"3\",\"tryLoadCD\":500}")
                .putString("native_config", "{\"hideIicon\":\"1\",\"gameCD\":3,\"onlyOneAd\":\"0\"}").commit();
        assertEquals(1, AdConfig.getNeedTry());
        assertEquals(3, AdConfig.getTryMaxLoad());
        assertEquals(500, AdConfig.getTryLoadCD());
        assertEquals(1, NativeConfig.getIsHideIcon());
        // gameCD is saved in seconds and read in milliseconds, so 3 gives 3000.
        assertEquals(3000, NativeConfig.getGameCD());
        assertEquals("0", NativeConfig.onlyOneAd());
    }

    @Test
    public void fallsBackWithoutConfig() {
        // Robolectric gives each test a fresh application, so no config is saved here and every
        // getter returns its default.
        assertEquals(0, AdConfig.getNeedTry());
        assertEquals(1, AdConfig.getTryMaxLoad());
        assertEquals(3000, AdConfig.getTryLoadCD());
        assertEquals(0, NativeConfig.getIsHideIcon());
        assertEquals(500, NativeConfig.getGameCD());
        assertEquals("1", NativeConfig.onlyOneAd());
    }

    @Test
    public void fallsBackOnMissingKeyOrValueNotANumber() {
        sp.edit().putString("ad_config", "{\"tryLoadSwitch\":\"on\",\"tryMaxLoad\":2}")
                .putString("native_config", "{\"gameCD\":\"soon\",\"hideIicon\":1}").commit();
        // "on" and "soon" are not numbers, so getNeedTry and getGameCD fall back to their
        // defaults, while the valid tryMaxLoad of 2 is still read and the missing tryLoadCD gives
        // 3000.
        assertEquals(0, AdConfig.getNeedTry());
        assertEquals(2, AdConfig.getTryMaxLoad());
        assertEquals(3000, AdConfig.getTryLoadCD());
        assertEquals(500, NativeConfig.getGameCD());
        assertEquals("1", NativeConfig.onlyOneAd());
    }
}
