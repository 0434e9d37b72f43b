/*
 * Shares the score text through one messaging app, whose package name is saved in
 * activity.targetPackage for anyone holding the activity. If that package is not installed, a
 * dialog that cannot be cancelled offers Store through OpenStoreListener or Close, which also
 * finishes the activity. If it is installed, a plain-text ACTION_SEND carrying shareText goes to
 * that package only.
 */
package com.rensario.android.candylib;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

final class ShareWhatsAppListener implements View.OnClickListener {
    private MessageActivity activity;
    
    ShareWhatsAppListener(MessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {

        // Check if the desired application is installed
        activity.targetPackage = "com.whatsapp";
        try {
            // Serves only as an install test; NameNotFoundException is the signal for a missing
            // app.
            activity.getPackageManager().getApplicationInfo(activity.targetPackage, PackageManager.GET_META_DATA );
        } catch (PackageManager.NameNotFoundException e) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity.owner);
            dialogBuilder.setTitle(activity.getText(R.string.app_whatsapp));
            dialogBuilder.setIcon(R.drawable.dialog_icon);
            dialogBuilder.setMessage(activity.getText(R.string.not_installed));
            dialogBuilder.setPositiveButton(activity.getText(R.string.store), new OpenStoreListener(activity));
            dialogBuilder.setNegativeButton(activity.getText(R.string.close), new DismissDialogListener(activity));
            dialogBuilder.setCancelable(false);
            dialogBuilder.create().show();
            // Leaves before building the intent, since the target is not installed.
            return;
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);  
        sendIntent.setType("text/plain");  
        sendIntent.putExtra(Intent.EXTRA_TEXT, activity.shareText);  
        sendIntent.setPackage(activity.targetPackage);  
        // NEW_TASK lets the target app open in a task of its own.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(sendIntent);
    }
}
