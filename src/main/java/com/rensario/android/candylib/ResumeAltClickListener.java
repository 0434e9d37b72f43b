/*
 * Dialog button handler that casts the host's activity to MedalsManiaEGLib and calls resumeGame;
 * the button pressed is ignored.
 */
package com.rensario.android.candylib;

import android.content.DialogInterface;

final class ResumeAltClickListener implements DialogInterface.OnClickListener
{
    private DialogHost owner;

    ResumeAltClickListener(DialogHost owner)
    {
        this.owner = owner;
    }

    /**
     * The cast throws ClassCastException if the host activity is another type.
     */
    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        ((MedalsManiaEGLib) owner.getHostActivity()).resumeGame();
    }
}
