/*
 * Preference screen for the sound toggle and, when MedalsManiaEGLib.liveFeature is 1, a live
 * option whose summary shows a large green label. Values come from the default shared preferences.
 * onDestroy copies them into MedalsManiaEGLib.soundOn and liveMode, so the rest of the game sees
 * the changes once this screen closes.
 */
package com.rensario.android.candylib;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

public class Setting extends PreferenceActivity {

    /**
     * Index 1 holds the live label only when the feature is on; index 0 is always a blank.
     */
    static String[] labels;

    private int liveIndex;

    private Preference.OnPreferenceChangeListener liveListener = new LivePreferenceChangeListener (this);

    /**
     * Both branches give 0x01, so every value, including the default "live01", maps to index 1.
     */
    public static int parseLiveIndex(String val)
    {
        int i = 0x01;
        if (val.equals("live01") == true)
        {
            i = 0x01;
        }
        return i;
    }

    public static String getStringPref(Context c, String key, String df)
    {
        return PreferenceManager.getDefaultSharedPreferences(c).getString(key, df);
    }

    public static boolean getBooleanPref(Context c, String key, boolean df)
    {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(key, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);

        if (MedalsManiaEGLib.liveFeature == 1)
        {
            // The labels are rebuilt on every onCreate because the array is static and shared.
            labels = new String[]{" ", (String)getText(R.string.live_label)};
        }
        else
        {
            labels = new String[]{" ", " "};
        }

            // Route the volume control buttons to streaming music.
	this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (MedalsManiaEGLib.liveFeature == 1)
        {
            liveIndex = parseLiveIndex(getStringPref(this,
                                                     "live_preference",
                                                     "live01"));
        }

        addPreferencesFromResource(R.xml.preferences);

        if (MedalsManiaEGLib.liveFeature == 1)
        {
            SpannableString s;

                // liveIndex is 1 here, so the summary is labels[1], the live label, drawn at twice
                // the normal size in green.
                s =  new SpannableString(labels[liveIndex]);
            s.setSpan(new RelativeSizeSpan(2f), 0, s.length(), 0);
            s.setSpan(new ForegroundColorSpan(Color.GREEN), 0, s.length(), 0);
            (getPreferenceManager().findPreference("live_preference")).setSummary(s);
            findPreference("live_preference").setOnPreferenceChangeListener(liveListener);
        }

    }

    protected void onDestroy()
    {
	super.onDestroy();

        // A toggle that is on, or not yet stored, gives 1; off gives 0.
        if (getBooleanPref(this, "toggle_preference", true) == true)
        {
            MedalsManiaEGLib.soundOn = 1;
        }
        else
        {
            MedalsManiaEGLib.soundOn = 0;
        }

        if (MedalsManiaEGLib.liveFeature == 1)
        {
            // Re-read from preferences, so changes made through the live option take effect once
            // the screen closes.
            MedalsManiaEGLib.liveMode = parseLiveIndex(getStringPref(this,
                                                              "live_preference",
                                                              "live01"));
        }
        else
        {
            // Without the feature, live mode is fixed at 1.
            MedalsManiaEGLib.liveMode = 1;
        }
        return;
    }


}
