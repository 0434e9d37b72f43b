/*
 * Shows the static help layout, with the volume keys set to control the music stream while this
 * screen is in front.
 */
package com.rensario.android.candylib;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;

public class Help extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.help);
    }
}
