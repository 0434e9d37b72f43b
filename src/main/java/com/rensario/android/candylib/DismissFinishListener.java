/*
 * Dialog button handler that dismisses the dialog, marks the given library activity as finished
 * through its static helper, then finishes that activity.
 */
package com.rensario.android.candylib;

import android.content.DialogInterface;

final class DismissFinishListener implements DialogInterface.OnClickListener
{
    private MedalsManiaEGLib lib;

    DismissFinishListener(MedalsManiaEGLib lib)
    {
        this.lib = lib;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        try {
            dialog.dismiss();
            MedalsManiaEGLib.markFinished(lib, true);
            lib.finish();
        } catch (Exception e) { }
    }
}
