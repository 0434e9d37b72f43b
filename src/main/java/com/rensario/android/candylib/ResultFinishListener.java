/*
 * Dialog button handler that reports RESULT_OK on the given activity, then dismisses the dialog,
 * marks the library finished and finishes it.
 */
package com.rensario.android.candylib;

import android.app.Activity;
import android.content.DialogInterface;

final class ResultFinishListener implements DialogInterface.OnClickListener
{
    private MedalsManiaEGLib lib;
    private final Activity activity;

    ResultFinishListener(MedalsManiaEGLib lib, Activity activity) {
        this.lib = lib;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // Set before the try block, so the result is recorded even if a later step throws.
        activity.setResult(Activity.RESULT_OK);
        try {
            dialog.dismiss();
            MedalsManiaEGLib.markFinished(lib, true);
            lib.finish();
        } catch (Exception e) { }
    }
}
