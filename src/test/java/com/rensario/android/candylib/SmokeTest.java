package com.rensario.android.candylib;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        MedalsManiaEGLib lib = Robolectric.buildActivity(MedalsManiaEGLib.class).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(View.VISIBLE, MedalsManiaEGLib.hintView.getVisibility());
        assertEquals(View.INVISIBLE, MedalsManiaEGLib.controlView.getVisibility());
        Robolectric.buildActivity(Setting.class).setup();
        Robolectric.buildActivity(Help.class).setup();
        Robolectric.buildActivity(Score.class).setup();
        Robolectric.buildActivity(MessageActivity.class).setup();
    }
}
