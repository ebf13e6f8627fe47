/*
 * Checks that choices made through the settings screen end up in the "wallpapersettings" shared
 * preferences, under the keys and values the engine reads.
 */
package com.brineria.wallpaper.nightfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {

    @Test
    public void choicesOnTheScreenAreSavedInWallpaperSettings() {
        // setValueIndex selects by position in each list, so this test ties index 3 of prefSkyline
        // to "Windmill" and index 1 of prefMoonSize to "Small Moon".
        WallpaperSettings activity = Robolectric.setupActivity(WallpaperSettings.class);
        ((ListPreference) activity.findPreference("prefSkyline")).setValueIndex(3);
        ((ListPreference) activity.findPreference("prefMoonSize")).setValueIndex(1);
        ((CheckBoxPreference) activity.findPreference("prefShowStars")).setChecked(false);

        // The file is opened by name rather than through the activity, so the test fails if the
        // name set in onCreate is not used; the defaults null and true make a missing key fail
        // too.
        SharedPreferences saved = activity.getSharedPreferences("wallpapersettings", 0);
        assertEquals("Windmill", saved.getString("prefSkyline", null));
        assertEquals("Small Moon", saved.getString("prefMoonSize", null));
        assertFalse(saved.getBoolean("prefShowStars", true));
    }
}
