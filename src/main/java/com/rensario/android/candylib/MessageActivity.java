/*
 * Shows the score on a share screen and wires one button per messaging target, plus a close
 * button. onCreate builds shareText from the app name, the score label and
 * MedalsManiaEGLib.scoreText, and displays it. Each share listener is handed this activity and
 * reads shareText, owner and targetPackage from it. Each listener sets targetPackage itself before
 * checking whether that app is installed.
 */
package com.rensario.android.candylib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class MessageActivity extends Activity {

    /**
     * Package-private so the share listeners can read it when they build their intent.
     */
    String shareText;
    Activity owner;
    private TextView messageView;
    String targetPackage = "com.example.android";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as an Activity context that the listeners use to build their dialogs.
        owner = this;
	setContentView(R.layout.message);

        messageView = findViewById(R.id.message_text);

        shareText = "";
        shareText += getText(R.string.app_name);
        // No space is inserted between the score label and the score, and the text ends in a
        // newline.
        shareText += " / " + getText(R.string.score_label) + MedalsManiaEGLib.scoreText + "\n";
        messageView.setText(shareText);

        // Setup list of social networks
        View btn = findViewById(R.id.share_line);
        btn.setOnClickListener(new ShareLineListener(this));
        btn = findViewById(R.id.share_whatsapp);
        btn.setOnClickListener(new ShareWhatsAppListener(this));
        btn = findViewById(R.id.share_viber);
        btn.setOnClickListener(new ShareViberListener(this));
        btn = findViewById(R.id.share_wechat);
        btn.setOnClickListener(new ShareWeChatClickListener(this));
        btn = findViewById(R.id.share_any);
        btn.setOnClickListener(new ShareAnyClickListener(this));
        btn = findViewById(R.id.share_kik);
        btn.setOnClickListener(new ShareKikClickListener(this));
        btn = findViewById(R.id.share_nemo);
        btn.setOnClickListener(new ShareNemoClickListener(this));
        btn = findViewById(R.id.share_twitter);
        btn.setOnClickListener(new ShareTwitterClickListener(this));

        btn = findViewById(R.id.close);
        btn.setOnClickListener(new CloseClickListener(this));
    }

    // Shows the "not installed" dialog with a store button.
    static void showMessage(MessageActivity activity, Activity owner, String title, String message)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(owner);
        dialogBuilder.setTitle(title);
        dialogBuilder.setIcon(R.drawable.dialog_icon);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(activity.getText(R.string.store), new OpenStoreListener(activity));
        dialogBuilder.setNegativeButton(activity.getText(R.string.close), new DismissDialogListener(activity));
        // Back presses and outside touches cannot close it, so it ends only through Store or
        // Close; Close also finishes the activity through DismissDialogListener.
        dialogBuilder.setCancelable(false);
        dialogBuilder.create().show();
    }


}
