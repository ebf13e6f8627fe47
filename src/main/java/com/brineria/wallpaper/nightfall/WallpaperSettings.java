/*
 * Shows the wallpaper's preference screen from the wallpaper_settings XML and stores each change
 * under the preferences name chosen in onCreate.
 */
package com.brineria.wallpaper.nightfall;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen the wallpaper picker opens: it keeps its choices in the shared preferences
 * named "wallpapersettings", which the running engine listens to.
 */
public class WallpaperSettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before addPreferencesFromResource, so the inflated preferences read and
        // write this file and not the default one.
        getPreferenceManager().setSharedPreferencesName("wallpapersettings");
        addPreferencesFromResource(R.xml.wallpaper_settings);
    }
}
