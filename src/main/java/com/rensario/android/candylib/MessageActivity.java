package com.rensario.android.candylib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.internal.ic;

public class MessageActivity extends Activity {

    String shareText;
    Activity owner;
    private TextView messageView;
    String targetPackage = "com.example.android";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        owner = this;
	setContentView(ic.D);

        messageView = (TextView)findViewById(ic.C);

        shareText = "";
        shareText += (String)getText(ic.S);
        shareText += " / " + (String)getText(ic.an) + MedalsManiaEGLib.scoreText + "\n";
        messageView.setText(shareText);

        // Setup list of social networks
        View btn = findViewById(ic.t);
        btn.setOnClickListener(new ShareLineListener(this));
        btn = findViewById(ic.u);
        btn.setOnClickListener(new ShareWhatsAppListener(this));
        btn = findViewById(ic.v);
        btn.setOnClickListener(new ShareViberListener(this));
        btn = findViewById(ic.w);
        btn.setOnClickListener(new ShareWeChatClickListener(this));
        btn = findViewById(ic.x);
        btn.setOnClickListener(new ShareAnyClickListener(this));
        btn = findViewById(ic.y);
        btn.setOnClickListener(new ShareKikClickListener(this));
        btn = findViewById(ic.z);
        btn.setOnClickListener(new ShareNemoClickListener(this));
        btn = findViewById(ic.A);
        btn.setOnClickListener(new ShareTwitterClickListener(this));

        btn = findViewById(ic.B);
        btn.setOnClickListener(new CloseClickListener(this));
    }

    // Shows the "not installed" dialog with a store button.
    static void showMessage(MessageActivity activity, Activity owner, String title, String message)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(owner);
        dialogBuilder.setTitle(title);
        dialogBuilder.setIcon(ic.l);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton((String)activity.getText(ic.au), new OpenStoreListener(activity));
        dialogBuilder.setNegativeButton((String)activity.getText(ic.am), new DismissDialogListener(activity));
        dialogBuilder.setCancelable(false);
        dialogBuilder.create().show();
    }


}
