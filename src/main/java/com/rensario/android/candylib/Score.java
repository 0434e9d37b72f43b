/*
 * Lets the player pick an eight-character name with plus and minus buttons for each slot, then
 * submits the score. onCreate builds the whole layout in code and seeds each slot from
 * MedalsManiaEGLib.playerName; every button reaches onClick, which picks its action from the
 * button's numeric tag. Editing a slot moves its entry in digitIndexes through a 68-character
 * alphabet. buildCode reads the fields back into playerName, both on send and in onDestroy. On
 * send, the score text and its checksum are XOR-encoded into static fields, a ScoreSubmitThread is
 * run and joined, and resultCode decides whether RESULT_OK or RESULT_CANCELED is returned.
 */
package com.rensario.android.candylib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

public class Score extends Activity implements View.OnClickListener {

    /**
     * Starts at 1, is set to 2 on send, and is read after the submit thread has joined; only the
     * value 0 yields RESULT_OK.
     */
    int resultCode = 1;
    String resultText;
    private int cellWidth;
    /**
     * Eight name slots; slot k is the field with view id 9+k and tag 8+k.
     */
    private EditText[] digitFields = new EditText[8];
    /**
     * Position of each slot's character in the alphabet string; 3, the '_' character, is used when
     * a slot is empty or holds a character not in the list.
     */
    private int[] digitIndexes = new int[8];
    /**
     * Every slot shares these: CharSequenceFilter plus a limit of one character.
     */
    private InputFilter[] digitFilters = {new CharSequenceFilter(), new InputFilter.LengthFilter(1)};
    /**
     * How many alphabet characters are searched and cycled through; onCreate sets it to 68, the
     * full alphabet length, before any click can use it.
     */
    private int alphabetSize = 58;
    private ProgressDialog progress;


    /**
     * Builds slot resID-9 (resID 10 to 16 gives slots 1 to 7) and stores it in digitFields. It
     * places the slot below view 1 and right of idLeft, so the slots line up under the plus row.
     */
    private EditText createDigitField(String str, String tagID, int resID, int idUp, int idLeft)
    {
        digitFields[resID - 9] = new EditText(this);
        digitFields[resID - 9].setFilters(digitFilters);
        digitFields[resID - 9].setId(resID);
        digitFields[resID - 9].setTextSize(20);
        digitFields[resID - 9].setText(str, TextView.BufferType.NORMAL);
        digitFields[resID - 9].setTag(tagID);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            cellWidth, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, 1); 
        lp.addRule(RelativeLayout.RIGHT_OF, idLeft); 
        digitFields[resID - 9].setLayoutParams(lp);
        
        return digitFields[resID - 9];
    }

    /**
     * Builds the first button of a row: a green button cellWidth wide, placed below idAbove, whose
     * tag string onClick parses to choose the action.
     */
    private Button createButton(String str, String tagID, int resID, int idAbove)
    {
        Button btn;
        RelativeLayout.LayoutParams lp;

        btn = new Button(this);
        btn.setId(resID);
        btn.setTextSize(20);
        btn.setText(str);
        btn.setTag(tagID);
	btn.setTextColor(Color.rgb(0, 255, 0));
	btn.setOnClickListener(this); // For the ButtonClick Event

        lp = new RelativeLayout.LayoutParams(
            cellWidth, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, idAbove); 
        btn.setLayoutParams(lp);

        return btn;
    }

    /**
     * Like the four-argument version, but also placed right of idLeft, so each button chains after
     * the previous one in its row.
     */
    private Button createButton(String str, String tagID, int resID, int idAbove, int idLeft)
    {
        Button btn;
        RelativeLayout.LayoutParams lp;

        btn = new Button(this);
        btn.setId(resID);
        btn.setTextSize(20);
        btn.setText(str);
        btn.setTag(tagID);
	btn.setTextColor(Color.rgb(0, 255, 0));
	btn.setOnClickListener(this); // For the ButtonClick Event

        lp = new RelativeLayout.LayoutParams(
            cellWidth, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, idAbove); 
        lp.addRule(RelativeLayout.RIGHT_OF, idLeft); 
        btn.setLayoutParams(lp);

        return btn;
    }

    /**
     * Inflates the divider layout, gives it resID and stretches it full width below idAbove; the
     * cast needs that layout's root to be an ImageView.
     */
    private ImageView createImageView(int resID, int idAbove)
    {
        ImageView img;
        RelativeLayout.LayoutParams lp;

	img = (ImageView) View.inflate(this, R.layout.divider, null);
        img.setId(resID);

        lp = new RelativeLayout.LayoutParams(
            LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, idAbove); 
        img.setLayoutParams(lp);
	img.setPadding(10, 10, 10, 10);
        return img;
    }

    /**
     * Writes the eight slots back into MedalsManiaEGLib.playerName. A field holding exactly one
     * character found among the first alphabetSize alphabet characters keeps that character;
     * anything else, empty or unknown, becomes index 3. For example, fields "A" and "b" followed
     * by six empty fields give "Ab______". The result always has eight characters.
     */
    private void buildCode ()
    {
        int i, j, idx;
        String x, alphabet = "-*+_!0123456789?abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        SpannableStringBuilder e;

        for (i = 0; i < 8; i++)
        {
            e = (SpannableStringBuilder) digitFields[i].getText();
            x = e.toString();
            digitIndexes[i] = 3;
            if (x.length() == 1)
            {
                for (j = 0; j < alphabetSize; j++)
                {
                    if (x.equals(alphabet.substring(j, j+1)) == true)
                    {
                        digitIndexes[i] = j;
                        break;
                    }
                }
            }
        }

        x = "";
        for (i = 0; i < 8; i++)
        {
            x += alphabet.substring(digitIndexes[i], digitIndexes[i] + 1);
        }
        MedalsManiaEGLib.playerName = x;
        if (MedalsManiaEGLib.playerName.length() == 0)
        {
            MedalsManiaEGLib.playerName = "???_____";
        }

        return;
    }

    /**
     * XORs each byte of str's encoding with keyBytes[j], where j steps from 0 to 50 and then
     * wraps, so byte i uses key position i mod 51.
     */
    private static byte[] xorEncode(String str)
    {
        byte[] keyBytes = {};
        byte[] inBytes;
        int i, j;

        try
        {
            // The charset name comes from decoding an empty byte array; if that name is not
            // supported, the platform default encoding is used.
            inBytes = str.getBytes(new String(new byte[]{}));
        }
        catch (UnsupportedEncodingException x)
        {
            inBytes = str.getBytes();
        }
        
        byte[] outBytes = new byte[inBytes.length];
        for (i = 0, j = 0; i < inBytes.length; i++)
        {
            outBytes[i] = (byte)(inBytes[i] ^ keyBytes[j]);
            j++;
            if (j > 50)
            {
                j = 0;
            }
        }
        return outBytes;
    }

    /**
     * Adds the string's bytes to a start value of 59 and resets the running total to 0 whenever it
     * passes 99999999. Bytes are signed, so bytes above 0x7F subtract. For example, bytes 10 and
     * 20 give 59+10+20=89.
     */
    private static int checksum(String str)
    {
        int result;
        byte[] checkBytes;

        try
        {
            checkBytes = str.getBytes(new String(new byte[]{}));
        }
        catch (java.io.UnsupportedEncodingException x)
        {
            checkBytes = str.getBytes();
        }
        result = 59;
        for (int i = 0; i < checkBytes.length; i++)
        {
            result += (checkBytes[i]);
            if (result > 99999999)
            {
                result = 0;
            }
        }
        return result;
    }
            
    // XORs each byte with a running value from 12 to 120
    static String xorDecode(byte[] inBytes)
    {
        String result;
        int i, j;

        byte[] outBytes = new byte[inBytes.length];
        // The key restarts at 12 after 120, a cycle of 109 bytes, so byte 0 and byte 109 are both
        // XORed with 12.
        for (i = 0, j = 12; i < inBytes.length; i++)
        {
            outBytes[i] = (byte)(inBytes[i] ^ j);
            j++;
            if (j > 120)
            {
                j = 12;
            }
        }

        try
        {
            // Decodes with the charset named by an empty byte array and falls back to the platform
            // default if that name is rejected.
            result = new String(outBytes, new String(new byte[]{}));
        }
        catch (UnsupportedEncodingException x)
        {
            result = new String(outBytes);
        }
        return result;
    }

    /**
     * Seeds the slots from playerName and builds the layout by hand inside a scrolling
     * RelativeLayout. Views are chained by the fixed ids given here, so changing an id means
     * changing every rule that refers to it.
     */
    @Override 
     public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int ww;
        // getSize exists from API 13 on; older releases read the width with getWidth.
        if (Build.VERSION.SDK_INT > 12)
        {
            Point size = new Point();
            display.getSize(size);
            ww = size.x;
        }
        else
        {
            ww = display.getWidth();
        }

        // Eight columns share the screen width; for example, 1080 px gives 135 px per button and
        // slot.
        cellWidth = ww / 8;

        int i, j, len = MedalsManiaEGLib.playerName.length();
        // Only the first eight characters of a longer name are shown.
        if (len > 8)
        {
            len = 8;
        }
        for (i = 0; i < 8; i++)
        {
            digitIndexes[i] = 3;
        }

        // Set before the matching so the full 68-character alphabet is searched here and in
        // onClick.
        alphabetSize = 68;
        if (len > 0)
        {
            String linestr = "-*+_!0123456789?abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            // Each character of the name becomes its alphabet index. A character not found, and
            // any slot past the end of the name, keeps the default 3, so "Bob" shows as
            // "Bob_____".
            for (i = 0; i < len; i++)
            {
                for (j = 0; j < alphabetSize; j++)
                {
                    if (MedalsManiaEGLib.playerName.substring(i, i+1).equals(linestr.substring(j, j+1)) == true)
                    {
                        digitIndexes[i] = j;
                        break;
                    }
                }
            }
        }

        ScrollView sv = new ScrollView(this);
        RelativeLayout rv = new RelativeLayout(this);
        rv.setBackgroundColor(Color.BLACK);

        sv.addView(rv);
        setContentView(sv);

        String linestr = "-*+_!0123456789?abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

        TextView tv0 = new TextView(this);
        tv0.setText(getText(R.string.score_title));
        tv0.setTextSize(24);
        tv0.setTextColor(Color.rgb(255, 0, 0));
        tv0.setId(100);
        LayoutParams tv0lp = new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tv0.setLayoutParams(tv0lp);
        rv.addView(tv0);

        rv.addView(createImageView(101, 100));

        TextView tv1 = new TextView(this);
        tv1.setText(getText(R.string.name_prompt));
        tv1.setTextSize(24);
        tv1.setTextColor(Color.rgb(255, 255, 255));
        tv1.setId(102);

        RelativeLayout.LayoutParams tv1lp = new RelativeLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tv1lp.addRule(RelativeLayout.BELOW, 101);
        tv1.setLayoutParams(tv1lp);
        rv.addView(tv1);

        // Plus row: ids 1 to 8 with tags "0" to "7"; each tag is the slot index that onClick
        // increments.
        rv.addView(createButton("+", "0", 1, 102));
        rv.addView(createButton("+", "1", 2, 102, 1));
        rv.addView(createButton("+", "2", 3, 102, 2));
        rv.addView(createButton("+", "3", 4, 102, 3));
        rv.addView(createButton("+", "4", 5, 102, 4));
        rv.addView(createButton("+", "5", 6, 102, 5));
        rv.addView(createButton("+", "6", 7, 102, 6));
        rv.addView(createButton("+", "7", 8, 102, 7));

        // Slot 0 is built inline with no RIGHT_OF rule, so it sits at the left edge under the plus
        // row; slots 1 to 7 use createDigitField.
        String str = linestr.substring(digitIndexes[0], digitIndexes[0] + 1);
        digitFields[0] = new EditText(this);
        digitFields[0].setFilters(digitFilters);
        digitFields[0].setId(9);
        digitFields[0].setTextSize(20);
        digitFields[0].setText(str, TextView.BufferType.NORMAL);
        digitFields[0].setTag("8");

        RelativeLayout.LayoutParams edit8lp = new RelativeLayout.LayoutParams(
            cellWidth, LayoutParams.WRAP_CONTENT);
        edit8lp.addRule(RelativeLayout.BELOW, 1); 
        digitFields[0].setLayoutParams(edit8lp);
        rv.addView(digitFields[0]);

        str = linestr.substring(digitIndexes[1], digitIndexes[1] + 1);
        rv.addView(createDigitField(str, "9", 10, 1, 9));
        str = linestr.substring(digitIndexes[2], digitIndexes[2] + 1);
        rv.addView(createDigitField(str, "10", 11, 1, 10));
        str = linestr.substring(digitIndexes[3], digitIndexes[3] + 1);
        rv.addView(createDigitField(str, "11", 12, 1, 11));
        str = linestr.substring(digitIndexes[4], digitIndexes[4] + 1);
        rv.addView(createDigitField(str, "12", 13, 1, 12));
        str = linestr.substring(digitIndexes[5], digitIndexes[5] + 1);
        rv.addView(createDigitField(str, "13", 14, 1, 13));
        str = linestr.substring(digitIndexes[6], digitIndexes[6] + 1);
        rv.addView(createDigitField(str, "14", 15, 1, 14));
        str = linestr.substring(digitIndexes[7], digitIndexes[7] + 1);
        rv.addView(createDigitField(str, "15", 16, 1, 15));

        // Minus row below slot 0 (id 9): ids 17 to 24 with tags "16" to "23", which onClick maps
        // to slot tag-16.
        rv.addView(createButton("-", "16", 17, 9));
        rv.addView(createButton("-", "17", 18, 9, 17));
        rv.addView(createButton("-", "18", 19, 9, 18));
        rv.addView(createButton("-", "19", 20, 9, 19));
        rv.addView(createButton("-", "20", 21, 9, 20));
        rv.addView(createButton("-", "21", 22, 9, 21));
        rv.addView(createButton("-", "22", 23, 9, 22));
        rv.addView(createButton("-", "23", 24, 9, 23));

        // From here, views stack by id: divider 103 under the minus row, score text 104, divider
        // 105, send button 106.
        rv.addView(createImageView(103, 17));

        TextView tv2 = new TextView(this);
        tv2.setText(getText(R.string.score_label) + " " + MedalsManiaEGLib.scoreText);
        tv2.setTextSize(24);
        tv2.setTextColor(Color.rgb(255, 255, 255));
        tv2.setId(104);
        RelativeLayout.LayoutParams tv2lp = new RelativeLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tv2lp.addRule(RelativeLayout.BELOW, 103); 
        tv2.setLayoutParams(tv2lp);
        rv.addView(tv2);

        rv.addView(createImageView(105, 104));

        String label = (String)getText(R.string.send);

        Button keysbtn = new Button(this);
        keysbtn.setId(106);
        keysbtn.setTextSize(36);
        keysbtn.setText(label);
        // Tag 100 selects the send branch in onClick.
        keysbtn.setTag("100");
	keysbtn.setOnClickListener(this); // For the ButtonClick Event

        RelativeLayout.LayoutParams keysbtnlp = new RelativeLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        keysbtnlp.addRule(RelativeLayout.BELOW, 105);
        keysbtn.setLayoutParams(keysbtnlp);
        rv.addView(keysbtn);

    }

    /**
     * Saves the edited name to playerName whenever this screen is destroyed, so leaving without
     * sending still keeps the name.
     */
    protected void onDestroy()
    {
	super.onDestroy();
        buildCode();
    }

    @Override
    public void onClick(View v)
    {
        // Every clickable view here carries a numeric string tag; a tag that is not a number would
        // throw NumberFormatException.
        int btnid = Integer.parseInt((String)v.getTag());
        int j;

        if (btnid == 100)
        {
            // Saves the name first, so playerName matches the current slots before the submit
            // starts.
            buildCode();
	    // Default outcome: after the join, only a resultCode of 0 counts as success.
	    resultCode = 2;
            resultText = "";
            // The score text and its checksum are XOR-encoded and stored as strings in static
            // fields; if the charset name is rejected, the earlier values stay.
            byte[] xorBytes = xorEncode(MedalsManiaEGLib.scoreText);
            try
            {
                MedalsManiaEGLib.encodedScore = new String(xorBytes, xorDecode(new byte[]{}));
            }
            catch (java.io.UnsupportedEncodingException x)
            {
            }
            xorBytes = xorEncode(String.valueOf(checksum(MedalsManiaEGLib.scoreText)));
            try
            {
                MedalsManiaEGLib.encodedChecksum = new String(xorBytes, xorDecode(new byte[]{}));
            }
            catch (java.io.UnsupportedEncodingException x)
            {
            }

                    progress = new ProgressDialog(this);
                    progress.setTitle(getText(R.string.app_name));
                    progress.setMessage(getText(R.string.sending));
                    progress.setIndeterminate(false);
                    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progress.setIcon(R.drawable.dialog_icon);
                    progress.setCancelable(false);
                    progress.show();

                        Thread gameSummary = new ScoreSubmitThread (this);
                        gameSummary.start();
                    try
                    {
                        // join blocks this click handler until the submit thread ends, so
                        // resultCode and resultText are read only after the thread has finished;
                        // an interrupt is caught and the values are read as they stand.
                        gameSummary.join();
                    }
                    catch (Exception subnote)
                    {
                    }

             if (progress.isShowing())
             {
                 progress.dismiss();
             }

            Intent resultIntent = new Intent(); 
            // Both outcomes return resultText under REQUEST_SCORE_TEXT; only the result code
            // differs.
            if (resultCode == 0)
            { 
                resultIntent.putExtra("REQUEST_SCORE_TEXT", (CharSequence) resultText);
                setResult(RESULT_OK, resultIntent);
            } 
            else 
            { 
                resultIntent.putExtra("REQUEST_SCORE_TEXT", (CharSequence) resultText);
                setResult(RESULT_CANCELED, resultIntent);
            } 
	    finish();
        }
        else if (btnid < 8)
        {
            // Tags 0 to 7: the plus button for slot btnid.
            SpannableStringBuilder e = (SpannableStringBuilder) digitFields[btnid].getText();
            String x = e.toString();
            String alphabet = "-*+_!0123456789?abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            // Re-reads the slot's text rather than trusting digitIndexes, since the user can type
            // into the field; empty or unknown text counts as index 3.
            digitIndexes[btnid] = 3;
            if (x.length() == 1)
            {
                for (j = 0; j < alphabetSize; j++)
                {
                    if (x.equals(alphabet.substring(j, j+1)) == true)
                    {
                        digitIndexes[btnid] = j;
                        break;
                    }
                }
            }
            // Steps forward and wraps: 'Z' at index 67 becomes 68, which is reset to 0, giving
            // '-'.
            digitIndexes[btnid]++;
            if (digitIndexes[btnid] >= alphabetSize)
            {
                digitIndexes[btnid] = 0;
            }
            x = alphabet.substring(digitIndexes[btnid], digitIndexes[btnid] + 1);
            digitFields[btnid].setText(x);
        }
        else if (btnid >= 16)
        {
            // Tags 16 to 23: the minus button for slot btnid-16. Tags 8 to 15 belong to the slots,
            // which have no click listener set here.
            SpannableStringBuilder e = (SpannableStringBuilder) digitFields[btnid - 16].getText();
            String x = e.toString();
            String alphabet = "-*+_!0123456789?abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            digitIndexes[btnid - 16] = 3;
            if (x.length() == 1)
            {
                for (j = 0; j < alphabetSize; j++)
                {
                    if (x.equals(alphabet.substring(j, j+1)) == true)
                    {
                        digitIndexes[btnid - 16] = j;
                        break;
                    }
                }
            }
            // Steps back and wraps: '-' at index 0 becomes -1, which is reset to alphabetSize-1 =
            // 67, giving 'Z'.
            digitIndexes[btnid - 16]--;
            if (digitIndexes[btnid - 16] < 0)
            {
                digitIndexes[btnid - 16] = alphabetSize -1;
            }
            x = alphabet.substring(digitIndexes[btnid - 16], digitIndexes[btnid - 16] + 1);
            digitFields[btnid - 16].setText(x);
        }
        return;
    }

}
