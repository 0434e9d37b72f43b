/*
 * Drives the game view through Robolectric. Most tests load the game and stop its thread, then
 * call its private steps and read its private fields by name through GameTestBase, so each rule is
 * checked from a known state. A few let the game thread run and wait on it. Shared statics such as
 * the medal tables and MedalsManiaEGLib's counts are set directly before a step. The expected
 * numbers trace payouts, prize values, lamp levels, shower sizes and saved checks.
 */
package com.rensario.android.candylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The game screen and the rules it rests on. */
public class GameTest extends GameTestBase {

    /**
     * Down time and event time are both now and meta state is 0; the event goes through
     * dispatchTouchEvent as a real touch would.
     */
    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        game.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Sets every lower-shelf cell to the given value: 0 empties the shelf, 1 fills it.
     */
    private static void fillLowerShelf(int present) {
        for (int[][] column : LowerShelf.present) {
            for (int[] row : column) {
                java.util.Arrays.fill(row, present);
            }
        }
    }

    /**
     * Sums present over all 14×7×15 cells; with each cell at 0 or 1, the sum is the medal count.
     */
    private int lowerShelfMedals() {
        int count = 0;
        for (int[][] column : LowerShelf.present) {
            for (int[] row : column) {
                for (int slot : row) {
                    count += slot;
                }
            }
        }
        return count;
    }

    /** Presses the key again whenever the loop has taken the last press, until the count is reached. */
    private void pressUntil(int code, int medals) throws InterruptedException {
        await(() -> {
            // -999 in hitZone means the last press has been taken, so a new key is sent only then,
            // and only while the count is not yet reached.
            if (MedalsManiaEGLib.medals != medals && (int) field("hitZone") == -999) {
                game.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
            }
            return MedalsManiaEGLib.medals == medals;
        });
    }

    @Test
    public void startLoadsTheBoardBehindTheLoadingDialogAndClosesIt5SecondsLater() throws Exception {
        create();
        // create() alone shows the dialog, with the hint up and the buttons hidden, before any
        // surface exists.
        ProgressDialog loading = MedalsManiaEGLib.dialog;
        assertTrue(loading.isShowing());
        assertEquals(View.VISIBLE, MedalsManiaEGLib.hintView.getVisibility());
        assertEquals(View.INVISIBLE, MedalsManiaEGLib.controlView.getVisibility());

        show();
        // initState 1 marks the load as done; the progress then sits at 97 and introActive at 0.
        await(() -> (int) field("initState") == 1);
        assertEquals(97, loading.getProgress());
        assertEquals(0, (int) field("introActive"));
        // The first frame is on the screen: the board's centre is neither empty nor black.
        int pixel = ScreenSurface.screen.getPixel(240, 300);
        // 0 would be an untouched transparent pixel.
        assertNotEquals(0, pixel);
        assertNotEquals(Color.BLACK, pixel);

        assertTrue(loading.isShowing());
        // Advancing the main looper 5 seconds runs the delayed close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(loading.isShowing());
    }

    @Test
    public void tapsAndKeysDropMedalsAndAnEmptyCountGets300() throws Exception {
        start();
        // Starting from two medals, one drop should leave 1.
        MedalsManiaEGLib.medals = 2;
        // A touch down swaps the hint for the button bar at once.
        touch(MotionEvent.ACTION_DOWN, 60, 300);
        assertEquals(View.INVISIBLE, MedalsManiaEGLib.hintView.getVisibility());
        assertEquals(View.VISIBLE, MedalsManiaEGLib.controlView.getVisibility());
        Thread.sleep(100);
        touch(MotionEvent.ACTION_UP, 60, 300);
        // The drop also ends the "Tap To Start" banner.
        await(() -> MedalsManiaEGLib.medals == 1 && (int) field("introActive") == 1);

        // The right key is pressed until the count reaches 0, then the down key until the empty
        // count has been topped up to 300, after which messageType is 0.
        pressUntil(KeyEvent.KEYCODE_DPAD_RIGHT, 0);
        pressUntil(KeyEvent.KEYCODE_DPAD_DOWN, 300);
        assertEquals(0, (int) field("messageType"));
    }

    @Test
    public void onlyTheThreeChuteZonesAndTheirKeysAskForADrop() throws Exception {
        load();
        // 480x800: the frame is drawn at scale 1.25 from (3, 159).
        int[][] taps = {{60, 259, 21}, {150, 259, 20}, {250, 259, 22}, {350, 259, -999}, {60, 159 + 430, -999}};
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP. A press and release at (60, 259), (150, 259)
        // and (250, 259) hits zones 21, 20 and 22, while (350, 259) and (60, 589) hit none.
        for (int[] tap : taps) {
            set("hitZone", -999);
            call("handleTouch", 0, tap[0], tap[1]);
            call("handleTouch", 1, tap[0], tap[1]);
            assertEquals(tap[2], (int) field("hitZone"));
        }

        // The loop turns only 21, 20 and 22 into a drop, and not while a shower is due.
        MedalsManiaEGLib.medals = 5;
        show();
        // With 5 medals, the loop takes an up key without a drop.
        game.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        await(() -> (int) field("hitZone") == -999);
        // The thread is stopped while showerType is set, then started again.
        hide();
        set("showerType", 1);
        show();
        // A left key while showerType is 1 is also taken without a drop, so the count stays 5.
        game.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        await(() -> (int) field("hitZone") == -999);
        assertEquals(5, MedalsManiaEGLib.medals);
    }

    @Test
    public void payoutMedalsAreCreditedWithPendingOnesUpTo999999999() throws Exception {
        load();
        for (int[] lane : PayoutMedals.present) {
            java.util.Arrays.fill(lane, 0);
        }
        // Three medals in the payout lanes plus 4 pending give 100 + 3 + 4 = 107; afterwards
        // pending and the lanes are empty and stage goes from 5 to 0.
        PayoutMedals.present[2][0] = 1;
        PayoutMedals.present[2][1] = 1;
        PayoutMedals.present[7][0] = 1;
        MedalsManiaEGLib.medals = 100;
        MedalsManiaEGLib.pendingMedals = 4;
        set("stage", 5);
        boardStep();
        assertEquals(107, MedalsManiaEGLib.medals);
        assertEquals(0, MedalsManiaEGLib.pendingMedals);
        assertEquals(0, PayoutMedals.present[2][0]);
        assertEquals(0, (int) field("stage"));

        // 999999998 plus 10 pending is capped at 999999999.
        MedalsManiaEGLib.medals = 999999998;
        MedalsManiaEGLib.pendingMedals = 10;
        set("stage", 5);
        boardStep();
        assertEquals(999999999, MedalsManiaEGLib.medals);
    }

    /** Awards prize 0 of the given kind from the given count and returns the new count. */
    private int award(int kind, int medals) {
        // Only prize 0 is on the field, and it is already past the edge.
        java.util.Arrays.fill(Prizes.active, 0);
        Prizes.active[0] = 1;
        Prizes.falling[0] = 1;
        Prizes.kind[0] = kind;
        MedalsManiaEGLib.medals = medals;
        call("updatePrizes");
        assertEquals(0, Prizes.active[0]);
        return MedalsManiaEGLib.medals;
    }

    @Test
    public void prizesPastTheEdgePayTheirValue() throws Exception {
        load();
        // Kind 0 pays 1000 and kind 10 pays 4000; kind 4 at 999999000 is capped at 999999999.
        assertEquals(1100, award(0, 100));
        assertEquals(4100, award(10, 100));
        assertEquals(999999999, award(4, 999999000));
        // Kinds 6 and 7 pay a random amount, checked against the ranges 1000–3000 and 3000–20000.
        int paid = award(6, 0);
        assertTrue(paid >= 1000 && paid <= 3000);
        paid = award(7, 0);
        assertTrue(paid >= 3000 && paid <= 20000);

        set("showerType", 0);
        // Kind 5 pays nothing and sets showerType 5 instead.
        assertEquals(100, award(5, 100));
        assertEquals(5, (int) field("showerType"));

        set("level", 9);
        // At level 9, kind 8 takes the count from 6000 to 1000 and from 3000 to 0, and starts a
        // 10-tick move of the lamps to 0.
        assertEquals(1000, award(8, 6000));
        assertEquals(0, award(8, 3000));
        assertEquals(0, (int) field("targetLevel"));
        assertEquals(10, (int) field("transitionTicks"));

        // A prize still on the field stays.
        Prizes.active[1] = 1;
        Prizes.falling[1] = 0;
        call("updatePrizes");
        assertEquals(1, Prizes.active[1]);
    }

    @Test
    public void stacksFallingOffTheFrontBecomePayoutsAndNudgeThePrizeBeforeThem() throws Exception {
        load();
        java.util.Arrays.fill(Prizes.active, 0);
        Prizes.active[0] = 1;
        // A kind-8 prize at posY 255 sits just before the front stacks.
        Prizes.kind[0] = 8;
        Prizes.posY[0] = 255;
        // Each try reloads two medals at the front cell, with its fall flag set, and the loop
        // stops early once the prize is falling, within 50 tries.
        for (int tries = 0; tries < 50 && Prizes.falling[0] == 0; tries++) {
            LowerShelf.present[13][6][0] = 1;
            LowerShelf.present[13][6][1] = 1;
            LowerShelf.fall[13][6][0] = 1;
            set("stage", 3);
            call("updateBlocks");
            assertEquals(0, LowerShelf.present[13][6][0]);
        }
        // The prize moved one step, from 255 to 256, and went over the edge, while the stacks
        // became payout medals.
        assertEquals(256, Prizes.posY[0]);
        assertEquals(1, Prizes.falling[0]);
        int payouts = 0;
        for (int[] lane : PayoutMedals.present) {
            for (int slot : lane) {
                payouts += slot;
            }
        }
        assertTrue(payouts > 0);
    }

    @Test
    public void theMarkerSweepsAndADropUnderItStartsTheSpin() throws Exception {
        load();
        set("showerType", 0);
        // With showerType 0 the marker moves: from 14 heading right it turns, ending at 13 heading
        // left.
        CandyGameView.markerColumn = 14;
        CandyGameView.markerDirection = 1;
        call("updateFalling");
        assertEquals(13, CandyGameView.markerColumn);
        assertEquals(-1, CandyGameView.markerDirection);
        set("showerType", 2);
        // With showerType 2 the marker holds at 13.
        call("updateFalling");
        assertEquals(13, CandyGameView.markerColumn);
        set("showerType", 0);

        java.util.Arrays.fill(DroppedMedals.state, 0);
        // A drop under the marker at step 12 goes with it, and back where the marker turns.
        int[][] carries = {{6, 1, 7}, {0, -1, 1}, {14, 1, 13}};
        for (int[] carry : carries) {
            CandyGameView.markerColumn = carry[0];
            CandyGameView.markerDirection = carry[1];
            DroppedMedals.state[0] = 1;
            DroppedMedals.step[0] = 12;
            DroppedMedals.column[0] = carry[0];
            call("updateFalling");
            assertEquals(carry[2], DroppedMedals.column[0]);
        }

        // A drop at step 11 under the marker starts the spin by chance, so tries repeat until
        // spawnDelay is set, up to 100.
        for (int tries = 0; tries < 100 && (int) field("spawnDelay") == 0; tries++) {
            CandyGameView.markerColumn = 6;
            DroppedMedals.state[0] = 1;
            DroppedMedals.step[0] = 11;
            DroppedMedals.column[0] = 6;
            DroppedMedals.y[0] = 100;
            call("updateFalling");
        }
        int spin = field("spawnDelay");
        assertTrue(spin >= 27 && spin <= 45);

        set("spawnDelay", 0);
        // With the marker at 2 and the drop in column 6, 100 tries never start a spin.
        for (int tries = 0; tries < 100; tries++) {
            CandyGameView.markerColumn = 2;
            DroppedMedals.step[0] = 11;
            DroppedMedals.column[0] = 6;
            call("updateFalling");
        }
        assertEquals(0, (int) field("spawnDelay"));
    }

    /** The spin's last timed tick, from the frame before the stop, with no board step. */
    private void endSpin(int frameBefore, int targetLevel) {
        set("transitionTicks", 0);
        set("targetLevel", targetLevel);
        set("spinFrame", frameBefore);
        set("spawnDelay", 1);
        set("nextFrameTime", 0L);
        set("tickCounter", 0);
        // nextFrameTime 0 makes the tick due at once and tickCounter 0 keeps it from being a board
        // step; spawnDelay 1 makes this the spin's last tick.
        call("update");
    }

    @Test
    public void theSpinStopsOnAFrameThatRaisesTheLampsAndDropsItsMedals() throws Exception {
        load();
        java.util.Arrays.fill(DroppedMedals.state, 0);
        set("level", 3);
        endSpin(1, 3);
        // From frame 1 the spin stops on frame 2, which raises the lamps from 3 to 4 over 10 ticks
        // and drops medals in slots 12 to 16.
        assertEquals(2, (int) field("spinFrame"));
        assertEquals(4, (int) field("targetLevel"));
        assertEquals(10, (int) field("transitionTicks"));
        for (int slot = 0; slot < 22; slot++) {
            assertEquals(slot >= 12 && slot < 17 ? 1 : 0, DroppedMedals.state[slot]);
        }

        // Frame 6 gives 2 lamps; past 15 they stop there and extra rounds are rolled.
        endSpin(5, 14);
        // 14 + 2 would be 16, so the target stops at 15 and 2 to 5 extra rounds are owed.
        assertEquals(15, (int) field("targetLevel"));
        int rounds = field("pendingBonus");
        assertTrue(rounds >= 2 && rounds <= 5);

        // Frame 3 gives none.
        endSpin(2, 5);
        assertEquals(5, (int) field("targetLevel"));
        // No lamp is added, so no move is started.
        assertEquals(0, (int) field("transitionTicks"));
    }

    @Test
    public void lampsReachedPickTheShowerType() throws Exception {
        load();
        // Each row is a lamp count and the shower type it picks: 4 gives 1, 5 gives 0, 7 gives 2,
        // 10 gives 1, 13 gives 3, 15 gives 4 and 0 gives 0.
        int[][] table = {{4, 1}, {5, 0}, {7, 2}, {10, 1}, {13, 3}, {15, 4}, {0, 0}};
        for (int[] row : table) {
            set("stage", 0);
            set("showerType", 0);
            set("spawnDelay", 0);
            set("targetLevel", row[0]);
            set("transitionTicks", 1);
            // transitionTicks 1 finishes the move in this step, so level reaches the target.
            boardStep();
            assertEquals(row[0], (int) field("level"));
            assertEquals(row[1], (int) field("showerType"));
        }
    }

    @Test
    public void aShowerFillsTheLowerShelfAndTheCycleGoesOn() throws Exception {
        load();
        java.util.Arrays.fill(Prizes.active, 0);
        fillLowerShelf(0);
        set("showerType", 1);
        set("bonusTicks", 5);
        set("stage", 3);
        // From stage 3 a due shower moves the cycle to stage 6.
        boardStep();
        assertEquals(6, (int) field("stage"));
        for (int phase = 0; phase < 5; phase++) {
            // Five more steps, matching bonusTicks 5, run the shower and return to stage 4, with
            // showerType cleared and at least 30 medals on the emptied shelf.
            boardStep();
        }
        assertEquals(4, (int) field("stage"));
        assertEquals(0, (int) field("showerType"));
        assertTrue(lowerShelfMedals() >= 30);
    }

    @Test
    public void showerTypesDropTheirMedalsAndOverflowIsKeptForThePayout() throws Exception {
        load();
        java.util.Arrays.fill(Prizes.active, 0);
        // Each row is a shower type and the number of medals it puts on an empty shelf, where none
        // overflow.
        int[][] counts = {{1, 30}, {2, 50}, {3, 100}, {4, 360}, {5, 360}};
        for (int[] type : counts) {
            fillLowerShelf(0);
            set("pendingBonus", 0);
            call("spawnBonusMedals", type[0], 0);
            assertEquals(type[1], lowerShelfMedals());
            assertEquals(0, MedalsManiaEGLib.pendingMedals);
        }
        // Type 4 ends the lamps at 1 unless an extra round is owed, which sends them back to 15.
        assertEquals(1, (int) field("level"));
        set("pendingBonus", 2);
        // With 2 rounds owed, type 4 sends the target to 15 and uses one round.
        call("spawnBonusMedals", 4, 0);
        assertEquals(15, (int) field("targetLevel"));
        assertEquals(1, (int) field("pendingBonus"));

        // Full cells overflow: ten medals go to the tray, the rest waits in pendingMedals.
        fillLowerShelf(1);
        // Type 1's 30 medals find the shelf full: 10 land in slot 0 of payout lanes 0 to 9 and 20
        // wait in pendingMedals.
        call("spawnBonusMedals", 1, 0);
        assertEquals(20, MedalsManiaEGLib.pendingMedals);
        for (int lane = 0; lane < 10; lane++) {
            assertEquals(1, PayoutMedals.present[lane][0]);
        }
    }

    /** Press, move and release along y 100, then one post of the touch effects. */
    private void swipe(Canvas canvas, int fromX, int toX) {
        // Actions 0, 2 and 1 are down, move and up, and the move passes x 120.
        call("handleTouch", 0, fromX, 100);
        call("handleTouch", 2, 120, 100);
        call("handleTouch", 1, toX, 100);
        // drawEffects is called directly on the test canvas because the game thread is stopped.
        ReflectionHelpers.callInstanceMethod(game, "drawEffects", ReflectionHelpers.ClassParameter.from(Canvas.class, canvas));
    }

    @Test
    public void swipesPinTheBoardToTheOtherEdge() throws Exception {
        ScreenSurface.screen = Bitmap.createBitmap(240, 300, Bitmap.Config.ARGB_8888);
        load();
        assertEquals(0, (int) field("offsetXLeft"));
        assertEquals(-44, (int) field("offsetXRight"));
        Canvas canvas = new Canvas(ScreenSurface.screen);

        // A swipe from 200 to 40 sets the right timer to 20000 and clears the left one; the
        // reverse swipe swaps them.
        swipe(canvas, 200, 40);
        assertEquals(0, (int) field("leftLayoutTimer"));
        assertEquals(20000, (int) field("rightLayoutTimer"));

        swipe(canvas, 40, 200);
        assertEquals(20000, (int) field("leftLayoutTimer"));
        assertEquals(0, (int) field("rightLayoutTimer"));
        // A swipe leaves no drop press behind.
        assertEquals(-999, (int) field("hitZone"));
    }

    /** Runs timed ticks without a board step and tells whether one of them dropped a medal. */
    private boolean autoDrops() {
        for (int tick = 0; tick < 100; tick++) {
            // Each tick starts from empty drop slots and is made due with tickCounter 0; only the
            // first 12 slots are checked.
            java.util.Arrays.fill(DroppedMedals.state, 0);
            set("nextFrameTime", 0L);
            set("tickCounter", 0);
            call("update");
            for (int lane = 0; lane < 12; lane++) {
                if (DroppedMedals.state[lane] == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void withAutoplayAPressHeldOver5SecondsDropsMedals() throws Exception {
        load();
        MedalsManiaEGLib.medals = 1000;
        set("showerType", 0);
        set("spawnDelay", 0);
        MedalsManiaEGLib.autoPlay = 1;
        for (int pass = 0; pass < 11; pass++) {
            // Eleven presses before the deadline do not count as a long press.
            call("handleTouch", 0, 60, 700);
        }
        assertEquals(0, (int) field("longPress"));
        assertFalse(autoDrops());

        set("deadline", System.currentTimeMillis() - 1);
        call("handleTouch", 0, 60, 700);
        assertEquals(1, (int) field("longPress"));
        assertTrue(autoDrops());

        // Without autoPlay, the same long press drops nothing.
        MedalsManiaEGLib.autoPlay = 0;
        assertFalse(autoDrops());
    }

    @Test
    public void theCountIsKeptWithItsCheckAndATamperedOneIsZeroed() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The count 1234 is stored with its matching check, and credits 5 without any check.
        prefs.edit().putInt("medals", 1234).putInt("medalsCheck", CandyGameView.scoreHash(1234))
                .putInt("credits", 5).putString("playerName", "ABC_____").commit();
        start();
        assertEquals(1234, MedalsManiaEGLib.medals);
        assertEquals(100, MedalsManiaEGLib.credits);
        assertEquals("ABC_____", MedalsManiaEGLib.playerName);

        MedalsManiaEGLib.medals = 777;
        // Pausing stores the count with its hash, together with the check for 100 credits.
        controller.pause();
        assertEquals(777, prefs.getInt("medals", 0));
        assertEquals(CandyGameView.scoreHash(777), prefs.getInt("medalsCheck", 0));
        assertEquals(CandyGameView.scoreHash(100), prefs.getInt("creditsCheck", 0));
        hide();

        // A check for 1233 does not match 1234 and creditsCheck 1 does not match 500, so the count
        // becomes 0 and credits 100.
        prefs.edit().putInt("medals", 1234).putInt("medalsCheck", CandyGameView.scoreHash(1233))
                .putInt("credits", 500).putInt("creditsCheck", 1).commit();
        start();
        assertEquals(0, MedalsManiaEGLib.medals);
        assertEquals(100, MedalsManiaEGLib.credits);
    }

    @Test
    public void soundsPlayOnlyWhenSwitchedOn() throws Exception {
        create();
        // The private static pool is read so its Robolectric shadow can report which resources
        // played.
        SoundPool pool = ReflectionHelpers.getStaticField(MedalsManiaEGLib.class, "soundPool");
        int[] sounds = {R.raw.sound_0, R.raw.sound_1, R.raw.sound_2, R.raw.sound_3, R.raw.sound_4};
        MedalsManiaEGLib.soundOn = 1;
        for (int code = 0; code < 5; code++) {
            ReflectionHelpers.callStaticMethod(CandyGameView.class, "playGameSound", ReflectionHelpers.ClassParameter.from(int.class, code));
            assertTrue(shadowOf(pool).wasResourcePlayed(sounds[code]));
        }
        shadowOf(pool).clearPlayed();
        // With soundOn 0, nothing is played.
        MedalsManiaEGLib.soundOn = 0;
        ReflectionHelpers.callStaticMethod(CandyGameView.class, "playGameSound", ReflectionHelpers.ClassParameter.from(int.class, 1));
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.sound_1));
    }
}
