package com.rensario.android.candylib;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;

import com.google.android.gms.internal.ic;

public class Help extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(ic.E);
    }
}
