/*
 * Closes the dialog and then finishes the MessageActivity it was given, whichever button was
 * pressed; any exception from either call is caught and dropped.
 */
package com.rensario.android.candylib;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener
{
    private MessageActivity activity;

    DismissDialogListener(MessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
	try
	{
	    dialog.dismiss();  
            activity.finish();
	}
	catch (Exception e)
	{
	}
    }
}
