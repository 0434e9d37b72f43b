/*
 * Tests the screens besides the game, together with the game's dialogs, by building each activity
 * with Robolectric and calling its listeners, buttons and dialog buttons directly. Results are
 * read from MedalsManiaEGLib's static fields and from the intents Robolectric records as started.
 * Because those fields are static and shared between tests, each test sets the ones it asserts on
 * before acting. The helpers find the newest dialog, press a dialog button and run the main
 * looper, send back to the game, and click a control-bar button by its label.
 */
package com.rensario.android.candylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The other screens and the game's dialogs. */
public class ScreensTest extends GameTestBase {

    private static AlertDialog latestDialog() {
        // The most recently created alert dialog, whether or not it is still showing.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs anything the click posted to the main thread, so assertions see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void back() {
        // Calls onKeyDown directly, so the game handles back even while its own dialog is showing.
        lib.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Clicks the control bar's button with the given label and returns what it started. */
    private Intent control(int label) {
        // Clicks every child whose text equals the label and returns the next plain start, which
        // consumes it from the record. The cast assumes every child is a TextView.
        ViewGroup controls = (ViewGroup) MedalsManiaEGLib.controlView;
        String text = lib.getString(label);
        for (int i = 0; i < controls.getChildCount(); i++) {
            TextView button = (TextView) controls.getChildAt(i);
            if (button.getText().toString().equals(text)) {
                button.performClick();
            }
        }
        return shadowOf(lib).getNextStartedActivity();
    }

    @Test
    public void settingsShowTheLiveSummaryAndSetSoundAndLiveOnLeaving() {
        ActivityController<Setting> settings = Robolectric.buildActivity(Setting.class).setup();
        Preference live = settings.get().findPreference("live_preference");
        // ListPreference formats its summary into plain text, so the green span does not reach it.
        assertEquals("Live", live.getSummary().toString());

        // Starting from 0 shows that the value 1 comes from the listener.
        MedalsManiaEGLib.liveMode = 0;
        assertTrue(live.getOnPreferenceChangeListener().onPreferenceChange(live, "live01"));
        assertEquals(1, MedalsManiaEGLib.liveMode);

        MedalsManiaEGLib.soundOn = 1;
        CheckBoxPreference sound = (CheckBoxPreference) settings.get().findPreference("toggle_preference");
        assertTrue(sound.isChecked());
        sound.setChecked(false);
        // The sound change reaches soundOn only through the lifecycle, and 0 is read after
        // destroy.
        settings.pause().stop().destroy();
        assertEquals(0, MedalsManiaEGLib.soundOn);

        // A new game keeps both values, so nothing resets them on create.
        create();
        assertEquals(0, MedalsManiaEGLib.soundOn);
        assertEquals(1, MedalsManiaEGLib.liveMode);
    }

    @Test
    public void helpShowsHowToPlay() {
        Activity help = Robolectric.buildActivity(Help.class).setup().get();
        View root = help.findViewById(android.R.id.content);
        // Walks down to the first child of the content's first child, which is the help text.
        assertTrue(((TextView) ((ViewGroup) ((ViewGroup) root).getChildAt(0)).getChildAt(0)).getText().toString()
                .contains("drop a medal"));
    }

    @Test
    public void scoreShowsTheCountFromTheGameAndItsResultComesBackInADialog() throws Exception {
        create();
        // Set before the click, so the value is copied into scoreText when the score screen is
        // started.
        MedalsManiaEGLib.medals = 4321;
        control(R.string.score_button);
        ShadowActivity.IntentForResult started = shadowOf(lib).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(Score.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("4321", MedalsManiaEGLib.scoreText);

        Score score = Robolectric.buildActivity(Score.class, started.intent).setup().get();
        // These numeric ids are set in code, not taken from R.
        assertEquals("Score: 4321", ((TextView) score.findViewById(104)).getText().toString());
        // Send builds the 8-character name, then stops at the hidden score key.
        View send = score.findViewById(106);
        assertThrows(ArrayIndexOutOfBoundsException.class, send::performClick);
        assertEquals(8, MedalsManiaEGLib.playerName.length());

        // The result dialog's OK should clear this flag, which proves the dialog un-pauses the
        // game.
        MedalsManiaEGLib.paused = true;
        Intent result = new Intent().putExtra("REQUEST_SCORE_TEXT", (CharSequence) "Rank 12");
        // Delivers onActivityResult directly. The dialog then shows the returned text as its
        // message.
        shadowOf(lib).receiveResult(started.intent, Activity.RESULT_OK, result);
        AlertDialog dialog = latestDialog();
        assertEquals("Rank 12", shadowOf(dialog).getMessage().toString());
        assertTrue(MedalsManiaEGLib.dialogOpen);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(MedalsManiaEGLib.paused);
        assertFalse(MedalsManiaEGLib.dialogOpen);
        assertEquals(View.VISIBLE, MedalsManiaEGLib.hintView.getVisibility());
    }

    @Test
    public void shareSendsTheScoreToAnInstalledAppAndOffersTheStoreOtherwise() {
        create();
        // 321 medals give "Candy Medals / Score:321\n" in the share text.
        MedalsManiaEGLib.medals = 321;
        Intent started = control(R.string.share);
        ActivityController<MessageActivity> share = Robolectric.buildActivity(MessageActivity.class, started).setup();
        MessageActivity activity = share.get();
        assertEquals("Candy Medals / Score:321\n", ((TextView) activity.findViewById(R.id.message_text)).getText().toString());

        // Parallel arrays: button i goes with package i and title i. The empty package belongs to
        // the any-app button.
        int[] buttons = {R.id.share_line, R.id.share_whatsapp, R.id.share_viber, R.id.share_wechat, R.id.share_any, R.id.share_kik, R.id.share_nemo, R.id.share_twitter};
        String[] packages = {"jp.naver.line.android", "com.whatsapp", "com.viber.voip", "com.tencent.mm", "",
                "kik.android", "com.liquable.nemo", "com.twitter.android"};
        String[] titles = {"LINE", "WhatsApp", "Viber", "WeChat", "Other apps", "Kik", "Nemo", "Twitter"};
        // With nothing installed, each button opens a "not installed" dialog whose OK starts a
        // VIEW intent ending in the package. After the package is installed, the same button sends
        // ACTION_SEND to that package with the share text.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            AlertDialog dialog = latestDialog();
            assertEquals(titles[i], shadowOf(dialog).getTitle().toString());
            assertEquals("This app is not installed.", shadowOf(dialog).getMessage().toString());
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertTrue(store.getDataString().endsWith(packages[i]));

            // No package can be installed for the empty entry, so it only checks the store path.
            if (!packages[i].isEmpty()) {
                PackageInfo app = new PackageInfo();
                app.packageName = packages[i];
                app.applicationInfo = new ApplicationInfo();
                app.applicationInfo.packageName = packages[i];
                shadowOf(activity.getPackageManager()).installPackage(app);
                activity.findViewById(buttons[i]).performClick();
                Intent sent = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_SEND, sent.getAction());
                assertEquals(packages[i], sent.getPackage());
                assertEquals(activity.shareText, sent.getStringExtra(Intent.EXTRA_TEXT));
            }
        }

        // With no app for the store page, Store leaves the screen as it is.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.share_any).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());
        shadowOf(activity.getApplication()).checkActivities(false);

        // The dialog's Close and the screen's Close both leave the screen.
        activity.findViewById(R.id.share_any).performClick();
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // Built with no intent, the screen's Close button still finishes it.
        MessageActivity again = Robolectric.buildActivity(MessageActivity.class).setup().get();
        again.findViewById(R.id.close).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void backAsksBeforeQuittingAndOffersTheReviewPage() {
        create();
        back();
        AlertDialog exit = latestDialog();
        assertEquals("Quit the game?", shadowOf(exit).getMessage().toString());
        // A second back while the quit dialog is open must not create another dialog.
        back();
        assertEquals(exit, latestDialog());
        press(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(MedalsManiaEGLib.dialogOpen);
        assertFalse(lib.isFinishing());

        back();
        // Neutral starts a VIEW intent and finishes the game.
        press(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Intent.ACTION_VIEW, shadowOf(lib).getNextStartedActivity().getAction());
        assertTrue(lib.isFinishing());

        // With no app for the store page, Review still closes the game.
        create();
        shadowOf(lib.getApplication()).checkActivities(true);
        back();
        press(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(lib.isFinishing());
        shadowOf(lib.getApplication()).checkActivities(false);

        create();
        back();
        // Positive quits with RESULT_OK.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(lib.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lib).getResultCode());
    }

    @Test
    public void leavingTheGamePausesItAndReturningOffersResumeOrQuit() throws Exception {
        start();
        hide();
        assertTrue(MedalsManiaEGLib.paused);
        // A full leave-and-return cycle makes resume show the pause dialog.
        controller.pause().stop().restart().resume();
        AlertDialog pause = latestDialog();
        assertEquals("The game is paused.", shadowOf(pause).getMessage().toString());
        // Made visible so the test can check that Resume hides the control bar again.
        MedalsManiaEGLib.controlView.setVisibility(View.VISIBLE);
        press(pause, DialogInterface.BUTTON_POSITIVE);
        assertFalse(MedalsManiaEGLib.paused);
        assertEquals(View.VISIBLE, MedalsManiaEGLib.hintView.getVisibility());
        assertEquals(View.INVISIBLE, MedalsManiaEGLib.controlView.getVisibility());

        // With a dialog already open no second one is shown.
        show();
        hide();
        // With dialogOpen set, resume shows nothing new and the newest dialog is still the earlier
        // pause.
        MedalsManiaEGLib.dialogOpen = true;
        controller.pause().stop().restart().resume();
        assertEquals(pause, latestDialog());

        MedalsManiaEGLib.dialogOpen = false;
        controller.pause().stop().restart().resume();
        // Negative on the pause dialog finishes the game.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(lib.isFinishing());
    }

    @Test
    public void remoteSettingsAndTheMorePageGoToTheirHiddenAddresses() {
        create();
        // The settings server's address is hidden (empty), so the fetch stops at the client.
        assertThrows(IllegalStateException.class, () -> new ConfigFetchThread(lib).run());
        // Still 0 because the fetch ended before storing anything.
        assertEquals(0, lib.configValue1);

        // The More button starts a VIEW intent.
        assertEquals(Intent.ACTION_VIEW, control(R.string.more).getAction());
    }
}
