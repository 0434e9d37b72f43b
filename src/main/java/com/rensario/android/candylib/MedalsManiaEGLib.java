/*
 * Builds one screen from three layers in a FrameLayout: the CandyGameView first, a hint line at
 * the bottom and a hidden button bar at the top. It then covers them with a loading dialog and
 * starts a ConfigFetchThread. State lives in static fields, so the game view, other screens and
 * tests reach it without an instance, and it outlives any one activity object. Counts are read
 * from the default SharedPreferences on create and written back by updateStatus, each beside a
 * CandyGameView.scoreHash check. The static dialogOpen flag keeps the pause and exit dialogs to
 * one at a time, and resumeGame clears it.
 */
package com.rensario.android.candylib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The game's activity: it holds the counters that CandyGameView and the other screens share,
 * keeps them between launches and shows the loading, pause, exit and score-result dialogs.
 */
public class MedalsManiaEGLib extends Activity implements DialogHost {

    /**
     * Request code for the Score screen; onActivityResult reacts only to this code, and only when
     * the result carries an Intent.
     */
    private static final int REQUEST_SCORE = 1;

    /**
     * Current medal count; updateStatus stores it with its scoreHash under medalsCheck, and the
     * Score and Share buttons copy it into scoreText.
     */
    static int medals;
    static int medalsCheck;
    static int credits;
    static int creditsCheck;
    static int pendingMedals;
    static int bombArmed;
    static int soundOn;
    /** Set to 1 by an app built on this library to let a held press drop medals by itself. */
    public static int autoPlay = 0;
    static int liveFeature = 1;
    /**
     * Index parsed by Setting.parseLiveIndex from the live_preference string, which defaults to
     * live01.
     */
    static int liveMode;
    static int countryMarker = 0;
    /**
     * Both flags are volatile, so a write made on one thread is seen by another without locking.
     */
    static volatile boolean paused;
    static volatile boolean stopped;
    /**
     * Set whenever one of this activity's dialogs opens; onResume and the back key open a new one
     * only while it is false, and resumeGame clears it.
     */
    static boolean dialogOpen;
    static String playerName = "";
    static String scoreText = "";
    static String encodedScore;
    static String encodedChecksum;
    /** The loading dialog; progressBar is the same dialog, filled while the view loads. */
    static ProgressDialog dialog;
    static ProgressDialog progressBar;
    static View hintView;
    static View controlView;

    /**
     * Filled in onCreate, and null until then, so playSound needs onCreate to have run.
     */
    private static SoundPool soundPool;
    /**
     * Ids returned by SoundPool.load, indexed by the code passed to playSound, so valid codes are
     * 0 to 4.
     */
    private static int[] soundIds = new int[5];

    int configValue1;
    int configValue2;
    int configValue3;
    int configValue4;

    /**
     * Set by markFinished before finish(); once it is true, onResume shows no pause dialog.
     */
    private boolean finished;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hardware volume keys then change the music stream, which is the stream the SoundPool
        // below plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Statics outlive the activity, so a flag left true by an earlier instance is cleared
        // here; otherwise no pause or exit dialog could open.
        dialogOpen = false;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing keys give 0, an empty name, sound on and live01.
        medals = prefs.getInt("medals", 0);
        medalsCheck = prefs.getInt("medalsCheck", 0);
        credits = prefs.getInt("credits", 0);
        creditsCheck = prefs.getInt("creditsCheck", 0);
        playerName = prefs.getString("playerName", "");
        soundOn = Setting.getBooleanPref(this, "toggle_preference", true) ? 1 : 0;
        liveMode = Setting.parseLiveIndex(Setting.getStringPref(this, "live_preference", "live01"));

        // At most five sounds play at the same time.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        int[] sounds = {R.raw.sound_0, R.raw.sound_1, R.raw.sound_2, R.raw.sound_3, R.raw.sound_4};
        for (int i = 0; i < 5; i++) {
            soundIds[i] = soundPool.load(this, sounds[i], 1);
        }

        FrameLayout frame = new FrameLayout(this);
        // The game view is child 0 of the frame, and the tests rely on that to find it.
        frame.addView(new CandyGameView(this));

        TextView hint = new TextView(this);
        hint.setText(R.string.hint);
        hint.setTextSize(18);
        hint.setGravity(Gravity.CENTER);
        frame.addView(hint, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        hintView = hint;

        LinearLayout controls = new LinearLayout(this);
        addControl(controls, R.string.settings, Setting.class, -1);
        addControl(controls, R.string.help, Help.class, -1);
        addControl(controls, R.string.score_button, Score.class, REQUEST_SCORE);
        addControl(controls, R.string.share, MessageActivity.class, -1);
        Button more = new Button(this);
        more.setText(R.string.more);
        more.setFocusable(false);
        more.setOnClickListener(new OpenUrlClickListener(this));
        controls.addView(more);
        // The bar starts hidden; refresh hides it again and shows the hint.
        controls.setVisibility(View.INVISIBLE);
        frame.addView(controls, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP));
        controlView = controls;
        setContentView(frame);

        ProgressDialog loading = new ProgressDialog(this);
        loading.setTitle(getText(R.string.app_name));
        loading.setMessage(getText(R.string.loading));
        loading.setIcon(R.drawable.dialog_icon);
        loading.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        loading.setMax(100);
        loading.setCancelable(false);
        // Both fields hold the same dialog, whose progress runs from 0 to the max of 100; with
        // setCancelable(false) the back key cannot close it.
        dialog = progressBar = loading;
        loading.show();

        new ConfigFetchThread(this).start();
    }

    // A touch-only control button that opens another screen (for a result when requestCode >= 0), with
    // scoreText set to the medal count for Score and Share.
    private void addControl(LinearLayout controls, int label, final Class<?> screen, final int requestCode) {
        Button button = new Button(this);
        button.setText(label);
        button.setFocusable(false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the opened screen sees the current count.
                scoreText = String.valueOf(medals);
                // With requestCode -1 Android delivers no result, so only the Score button reaches
                // onActivityResult.
                startActivityForResult(new Intent(MedalsManiaEGLib.this, screen), requestCode);
            }
        });
        controls.addView(button);
    }

    static void playSound(int code) {
        // Plays at full volume on both channels, with priority 0, no loop and normal rate; this
        // method does not check soundOn.
        soundPool.play(soundIds[code], 1f, 1f, 0, 0, 1f);
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause runs on the UI thread, so runOnUiThread runs UpdateStatusRunnable at once rather
        // than later.
        runOnUiThread(new UpdateStatusRunnable(this));
    }

    static void updateStatus(MedalsManiaEGLib lib) {
        // commit() writes synchronously and its result is ignored; each count goes next to
        // scoreHash of the same value, for example 777 beside scoreHash(777).
        PreferenceManager.getDefaultSharedPreferences(lib).edit()
                .putInt("medals", medals)
                .putInt("medalsCheck", CandyGameView.scoreHash(medals))
                .putInt("credits", credits)
                .putInt("creditsCheck", CandyGameView.scoreHash(credits))
                .putString("playerName", playerName)
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a paused game with no dialog showing, and not already quitting, gets the pause
        // dialog.
        if (paused && !dialogOpen && !finished && !isFinishing()) {
            dialogOpen = true;
            gameDialog()
                    .setMessage(R.string.paused)
                    .setPositiveButton(R.string.resume, new ResumeClickListener(this))
                    .setNegativeButton(R.string.quit, new QuitClickListener(this))
                    .show();
        }
    }

    // The game's dialogs: its title and icon, closed only by their buttons.
    private AlertDialog.Builder gameDialog() {
        return new AlertDialog.Builder(this).setTitle(R.string.app_name).setIcon(R.drawable.dialog_icon).setCancelable(false);
    }

    /**
     * Both flags are cleared before the refresh, so the next resume or back key can open a dialog
     * again.
     */
    void resumeGame() {
        paused = false;
        dialogOpen = false;
        // View changes must run on the UI thread.
        runOnUiThread(new RefreshLibRunnable(this));
    }

    static void refresh(MedalsManiaEGLib lib) {
        // The lib argument is not used; the views come from the static fields.
        hintView.setVisibility(View.VISIBLE);
        controlView.setVisibility(View.INVISIBLE);
    }

    void quitGame() {
        // Marked first, so from now on onResume shows no pause dialog for this activity.
        markFinished(this, true);
        finish();
    }

    void handleDialogClick() {
        resumeGame();
    }

    static void markFinished(MedalsManiaEGLib lib, boolean value) {
        lib.finished = value;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While any dialog is open, the press is swallowed without opening another.
            if (!dialogOpen) {
                dialogOpen = true;
                gameDialog()
                        .setMessage(R.string.exit_question)
                        .setPositiveButton(R.string.quit, new DismissAndFinishListener(this, this))
                        .setNeutralButton(R.string.review, new OpenPackageUriClickListener(this))
                        .setNegativeButton(android.R.string.cancel, new CancelDialogClickListener(this, this))
                        .show();
            }
            // Returning true consumes the back key, so the default handling never closes the
            // activity directly.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when Score returns without an Intent; otherwise its REQUEST_SCORE_TEXT
        // extra becomes the dialog's message.
        if (requestCode == REQUEST_SCORE && data != null) {
            dialogOpen = true;
            gameDialog()
                    .setMessage(data.getCharSequenceExtra("REQUEST_SCORE_TEXT"))
                    .setPositiveButton(android.R.string.ok, new GameDialogListener(this))
                    .show();
        }
    }
}
