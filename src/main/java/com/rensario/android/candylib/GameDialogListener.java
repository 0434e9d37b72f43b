/*
 * Forwards any dialog button press, whichever button it is, to handleDialogClick on the host
 * activity, which must be a MedalsManiaEGLib or the cast throws.
 */
package com.rensario.android.candylib;

import android.content.DialogInterface;

//Dialog Events
final class GameDialogListener implements DialogInterface.OnClickListener
{
	private DialogHost holder;

	GameDialogListener(DialogHost holder)
	{
		this.holder = holder;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		((MedalsManiaEGLib) holder.getHostActivity()).handleDialogClick();
	}
}
