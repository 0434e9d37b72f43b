/*
 * Runs a medal-dropping game in a SurfaceView on a thread that surfaceCreated starts and
 * surfaceDestroyed stops and joins. The thread loads bitmaps and calls resetGame once. After that,
 * each pass feeds the latest touch to handleTouch, takes any drop request from hitZone, spends a
 * medal to launch it and calls update. update steps a stage cycle 0..5, or shower stages 6..10,
 * drawing into a 379x386 offscreen bitmap through the update and draw helpers, then posts it
 * scaled to the screen. Board state lives in static arrays of the shelf, medal and prize classes
 * and in MedalsManiaEGLib's static fields.
 */
package com.rensario.android.candylib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * onTouchEvent and onKeyDown run on the thread that delivers input, while run and everything it
 * calls run on gameThread. The two sides share touchX, touchY, touchAction and hitZone. Only
 * hitZone is read and cleared under the lock on this, the same lock the synchronized onKeyDown
 * holds.
 */
public final class CandyGameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * Draws into overlayBitmap. After each step, update copies the offscreen frame here if stage
     * is then below 7. It therefore holds the last playfield drawn before a shower, without the
     * frame overlay, lamps or counter, and shower stages 6 to 10 paint it back as their base.
     */
    private Canvas backCanvas;
    /**
     * Canvas over frameBitmap. Every draw helper paints here in board pixels, 379 wide and 386
     * high, and the result reaches the screen only when update or resetGame posts frameBitmap.
     */
    private Canvas gameCanvas;
    /**
     * Surface holder of this view. update and resetGame lock its canvas to post frames, and update
     * also synchronizes on it around each post.
     */
    private SurfaceHolder holder;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * view. run uses it to schedule DismissDialogRunnable 5000 ms after loading.
     */
    private Handler handler = new Handler();
    /**
     * Set to 1 when update or a drop in run changed frameBitmap. update's second phase posts to
     * the screen only while it is 1 and then clears it, so timer ticks that draw nothing never
     * lock the surface.
     */
    private int needsRedraw;
    /**
     * The loop in run keeps going only while this is non-null and MedalsManiaEGLib.stopped is
     * false. surfaceCreated replaces it with a new thread each time, and surfaceDestroyed sets it
     * back to null after join.
     */
    private Thread gameThread;
    /**
     * Both start as the display density from the constructor. surfaceChanged replaces scale with
     * the fit factor and uses scaleY only to take the smaller of the width and height ratios.
     */
    private float scaleY = 1;
    private float scale = 1;

    /**
     * Decoded unscaled in resetGame. Every part is read through fixed source rectangles: the
     * backdrop at the top left, the frame overlay from y 386, and the title strips, digits, lamps,
     * medal icons, marker and portrait tiles to the right.
     */
    private Bitmap spriteSheet;
    /**
     * Offscreen board, 379 by 386, in RGB_565 so it has no alpha channel. gameCanvas draws into
     * it, and update scales it onto the surface.
     */
    private Bitmap frameBitmap = null;
    /**
     * Copy of the sprite sheet's top-left 379 by 386 region, filled in resetGame. drawBackground
     * paints it first on each game step to wipe the previous frame.
     */
    private Bitmap backgroundBitmap = null;
    /**
     * Same size and format as frameBitmap. Allocated once in run and reused when a later surface
     * restarts the thread.
     */
    private Bitmap overlayBitmap = null;

    /**
     * Two versions of the prize grid. A prize's toggle picks the sheet, and updateBlocks flips
     * that toggle on every nudge, so a pushed prize alternates images.
     */
    private Bitmap[] prizeSheets = new Bitmap[2];
    /**
     * Effect images, indexed like effectTimers and decoded unscaled in run so their pixel size
     * matches the resource.
     */
    private Bitmap[] iconBitmaps = new Bitmap[9];
    /**
     * Posts left to show each effect; drawEffects decrements them. handleTouch uses slot 4 for a
     * press, 6 for a drag and 5 for a tap, and slots 2 and 3 for swipes toward the left and the
     * right. It sets each to 3.
     */
    private int[] effectTimers = new int[9];
    /**
     * Screen position of each effect in surface pixels; drawEffects draws the image 35 px up and
     * left of it. effectX[4] and effectY[4] also keep the point of the last press, which
     * handleTouch measures a release against.
     */
    private int[] effectX = new int[9];
    private int[] effectY = new int[9];

    private Canvas backgroundCanvas;


    /**
     * Step of the game cycle: 0 to 5 for normal play, 6 to 10 for the five phases of a shower, and
     * 11 once the shower ends. update's render phase turns 11 into 4 after posting.
     */
    private int stage;
    /**
     * Timestamp in ms after which update advances tickCounter. It is reset to 100 ms ahead while
     * stage is below 6 and 33 ms ahead otherwise, so game steps come every 300 ms in play and
     * about every 100 ms in a shower.
     */
    private long nextFrameTime;
    /**
     * Surface size from surfaceChanged; the constructor's 200 values hold only until it runs.
     */
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    /**
     * Top of the scaled board on the surface. It goes negative when the 0.75 scale floor makes the
     * board taller than the surface.
     */
    private int offsetY = 0;
    /**
     * Two left edges for the board. When the surface is at least as wide as the board, both hold
     * the centred position. Otherwise the first aligns the board's left edge with the surface and
     * the second its right edge, and the layout timers pick which one rendering and touch mapping
     * use.
     */
    private int offsetXLeft = 0;
    private int offsetXRight = 0;
    /**
     * Number of lit lamps, 0 to 15. Counts listed in levelBonuses start a shower when a lamp
     * transition ends on them.
     */
    private int level;
    /**
     * Lamp count that level takes when transitionTicks reaches 0. Spin results raise it, a
     * negative prize sets it to 0, and a pending extra shower sets it to 15.
     */
    private int targetLevel;
    /**
     * Index of the title strip drawn this step, cycling 0, 1, 2, 3, 2, 1 over stages 0 to 5.
     */
    private int band;
    /**
     * DroppedMedals slot the next player drop uses, 0 to 11. Each normal stage advances it by one
     * and wraps 11 to 0. A drop is refused while that slot is still in flight, and slots 12 to 21
     * are left to spin payouts.
     */
    private int lane;
    /**
     * Portrait position 0 to 9. drawPortrait draws it, and update reads medalsPerFrame and
     * frameAdjustTable at this index when a spin stops.
     */
    private int spinFrame;
    /**
     * 0 in normal play; otherwise the shower pattern spawnBonusMedals builds, 1 to 5. While it is
     * nonzero, player and auto drops are ignored, the marker stops moving and spins cannot start.
     */
    private int showerType;
    /**
     * Counts stage 3 passes after a shower is armed; the sixth pass jumps to stage 6.
     */
    private int bonusTicks;
    /**
     * Posts left for the message box. Each post that draws the box subtracts one, so stages above
     * 5, which post twice per frame, use it up twice as fast.
     */
    private int messageTimer = 0;
    /**
     * Chooses the message strings: 0 when a drop is tried with no medals, 1 and 2 for the two
     * outcomes of the armed bomb in updateBlocks.
     */
    private int messageType = 0;
    /**
     * Timestamp that handleTouch compares against. It is pushed 5000 ms ahead while clickCount is
     * 6 to 9 and reset to now on release, so longPress turns on only after a press keeps counting
     * for about five more seconds.
     */
    private long deadline;
    /**
     * Counts handleTouch calls that saw a down or a move. It is capped at 100 and cleared on
     * release.
     */
    private int clickCount;

    /**
     * Pending drop request as a key code, or -999 for none. onKeyDown and selectDropZone write it,
     * and run takes and clears it once per pass; only the three D-pad codes lead to a drop.
     */
    private int hitZone = -999;
    /**
     * Raw MotionEvent.getAction() value of the latest touch, or -999 before any. Nothing in this
     * class clears it after handling, so run passes the same action to handleTouch on every pass
     * until the next event. A held finger therefore repeats ACTION_DOWN and keeps raising
     * clickCount.
     */
    private int touchAction = -999;

    /**
     * Coordinates of the latest touch in surface pixels, stored by onTouchEvent.
     */
    private int touchX = 0;
    private int touchY = 0;

    /**
     * Becomes 1 once handleTouch sees a press outlast deadline, and 0 when a long count has not
     * yet reached it. update drops medals by itself only while this is 1 and
     * MedalsManiaEGLib.autoPlay is 1. A release leaves it unchanged, so auto drops go on until a
     * later press re-evaluates it.
     */
    private int longPress;
    /**
     * Floating score numbers. Slots 0 to 3 follow the prize with the same index and slot 4 shows a
     * payout total; a timer of 10 shows the value for ten game steps.
     */
    private int[] scorePopTimers = new int[5];
    private int[] scorePopValues = new int[5];
    /**
     * Game steps left in the lamp blink. update alternates the old and target lamp counts while it
     * runs and commits targetLevel when it reaches 0.
     */
    private int transitionTicks;
    /**
     * Extra full showers still owed after the lamps reach 15. A spin that fills the panel sets it
     * to 2 to 5. Each type 4 shower that ends while it is positive spends one and fills the panel
     * again.
     */
    private int pendingBonus;
    /**
     * Both count down once per pass of run's loop. Rendering and touch mapping use offsetXLeft
     * when spawnDelay, transitionTicks and rightLayoutTimer are all 0, or when leftLayoutTimer is
     * positive, and offsetXRight otherwise. Each swipe effect sets one timer to 20000 and the
     * other to 0.
     */
    private int leftLayoutTimer;
    private int rightLayoutTimer;
    /**
     * Percent chance, 50 to 80, or 20 to 70 in auto-play, that a spin start adds one frame to
     * spawnDelay. This happens only when the spin would otherwise stop on portrait 2, 6 or 8, the
     * positions that add lamps.
     */
    private int difficulty;
    /**
     * Percent chance, 35 to 65, that steps 13 and 15 of a drop move it one column right rather
     * than left.
     */
    private int hitChance;
    /**
     * 0 while the attract panel is drawn on each step; startIntro sets it to 1 on the first drop
     * request.
     */
    private int introActive;
    /**
     * introTick runs 0 to 20 for each prize shown, and introIndex walks the prize kinds 0 to 10 in
     * the attract panel.
     */
    private int introTick;
    private int introIndex;
    /**
     * Incremented by each resetGame and brought back below 999999999 by subtraction.
     */
    private int frameCounter;
    private int initState = 0;  // 0 = assets not loaded yet
    /**
     * 1 while run loads assets or update runs. surfaceDestroyed waits in a loop until it is 0, so
     * the surface is not torn down in the middle of a step. It is volatile so that waiting loop
     * sees writes made on gameThread.
     */
    private volatile int busyFlag = 0;

    // busy-waits about 83 ms
    private static void delay(final int v) {
        // Waits on the clock without sleeping, so gameThread does nothing else for the whole span.
        // update calls it between the two posts of each shower-stage frame.
        long end = System.currentTimeMillis() + 2 * 1000 / 24;

        while(true) {
            long now = System.currentTimeMillis();
            if(end > now) {
            } else {
                break;
            }
        }
    }
    /**
     * Largest finger travel, in surface pixels, that still counts as a tap: 50 board pixels times
     * the scale. For example, (int)(100 * 1.5) * 50 / 100 = 75 at scale 1.5.
     */
    private int dragThreshold;
    /**
     * 1 from a down until the first move or the release; a release while it is 1 is a plain tap.
     */
    private int pressState;
    /**
     * 1 when a move followed a down. The release then measures the travel to tell a tap from a
     * swipe.
     */
    private int releasePending;
    /**
     * Cycles 0, 1, 2 on each expiry of nextFrameTime. Only the expiry that brings it to 0 runs a
     * game step; the other two sleep 10 ms.
     */
    private int tickCounter;
    private Runnable delayedTask;
    /**
     * Timer ticks the portrait keeps spinning. It is set to 27 to 44 when a drop at step 11 hits
     * the marker, and its last decrement releases medals and may add lamps.
     */
    private int spawnDelay;
    /**
     * The marker column, stepping 0..14, its direction (+1 or -1), and the second marker image
     * for one frame after a spin starts.
     */
    static int markerColumn, markerDirection, markerImage;

    /**
     * Registers this view as its own surface callback and seeds timers and gesture state. The
     * thread starts in surfaceCreated, not here.
     */
    public CandyGameView(final Context context) {
        super(context);

        initState = 0;
        pendingBonus = 0;
        leftLayoutTimer = 0;
        // rightLayoutTimer starts at 20000 with leftLayoutTimer at 0, so frames go to offsetXRight
        // until the timer runs out or a swipe changes the pair.
        rightLayoutTimer = 20000;
        surfaceWidth = 200;
        surfaceHeight = 200;

        // Density only seeds scale until surfaceChanged computes the fit factor. dragThreshold
        // below is worked out from it and recomputed there.
        this.scale = this.scaleY = context.getResources().getDisplayMetrics().density;

        for(int v = 0 ; v < 5 ; v++) {
            this.scorePopTimers[v] = 0;
            this.scorePopValues[v] = 0;
        }

        this.introActive = 0;
        this.introTick = 0;
        this.introIndex = 0;
        // Example with density 2.0: (int)(200) * 50 / 100 = 100 px.
        this.dragThreshold = (int) (100 * this.scale) * 50 / 100;
        this.pressState = 0;
        this.releasePending = 0;

        final SurfaceHolder holder = getHolder();
        this.holder = holder;


        // Without this registration surfaceCreated never runs and the game thread never starts.
        holder.addCallback(this);
        holder.setFixedSize(this.getWidth(), this.getHeight());
    }

    // draws the nine-digit medal counter; leading zeros are blanked
    private void drawNumber(int value, final int x, final int y) {
        // Splits value into nine decimal digits, most significant first, then blanks leading
        // zeros, so 4052 shows five blanks followed by 4, 0, 5, 2. Each digit cell lands at (101 +
        // 15 * i, 357). Values above 999999999 keep only their low nine digits, and callers clamp
        // medals to that bound.
        int started = 0;
        int[] digits = new int[9];
        int[] showDigit = new int[9];

        for(int v2 = 0 ; v2 < 9 ; v2++) {
            // Fills from the right, so digits[8] is the ones place.
            digits[8 - v2] = value % 10;
            value /= 10;
        }

        // Stops at index 7. Index 8 is forced visible below, so a value of 0 shows a single 0
        // rather than nine blanks.
        for(int v2 = 0 ; v2 < 8 ; v2++) {
            if(digits[v2] == 0) {
                if(started == 0) {
                    showDigit[v2] = 0;
                } else {
                    showDigit[v2] = 1;
                }
            } else {
                showDigit[v2] = 1;
                started = 1;
            }
        }

        showDigit[8] = 1;

        for(int v2 = 0 ; v2 < 9 ; v2++) {
            final Rect sr;
            if(showDigit[v2] == 1) {
                // Digit d comes from the strip at x 379 + 15 * d, 16 wide and 24 high; for example
                // 5 reads x 454 to 470. Hidden places use the blank cell at x 529.
                sr = new Rect(digits[v2] * 15 + 379, 373, digits[v2] * 15 + 379 + 16, 373 + 24);
            } else {
                sr = new Rect(529, 373, 545, 397);
            }
            final Rect dr = new Rect(101 + v2 * 15, 357, 101 + v2 * 15 + 16, 357 + 24);

            this.gameCanvas.drawBitmap(this.spriteSheet, sr, dr, null);
        }
    }

    /**
     * Draws the four prizes back to front by y, and awards any whose falling flag updateBlocks or
     * spawnBonusMedals set. An awarded prize is drawn once more, rotated and 15 px lower, then
     * deactivated; only resetGame makes prizes active again.
     */
    private void updatePrizes() {

        // Indexed by prize kind 0 to 10. Entries 5 to 7 are never added, because those kinds take
        // their own branches below; kind 8, at -5000, is the one negative value.
        final int[] prizeValues = {1000, 500, 100, 50, 2000, 2000, 2000, 2000, -5000, 3000, 4000};

        // sort the prizes by their y position
        int[] order = new int[4];
        int[] sortedY = new int[4];
        int swapIndex;
        int swapY;
        boolean swapped;

        for(int v = 0 ; v < 4 ; v++) {
            order[v] = v;
            sortedY[v] = Prizes.posY[v];
        }

        // A bubble sort that restarts from the front after every single swap and ends on the first
        // pass with no swap, leaving order[] as prize indices by ascending y. Example: y = 230,
        // 225, 240, 228 gives order 1, 3, 0, 2, so prize 2, lowest on screen, is drawn last and
        // overlaps the others.
        do {
            swapped = false;

            for(int v = 0 ; v < 3 ; v++) {
                if(sortedY[v] > sortedY[v + 1]) {
                    swapY = sortedY[v];
                    sortedY[v] = sortedY[v + 1];
                    sortedY[v + 1] = swapY;

                    swapIndex = order[v];
                    order[v] = order[v + 1];
                    order[v + 1] = swapIndex;
                    swapped = true;
                    break;
                }
            }
        } while(swapped == true);

        // Drawing in ascending y puts the prizes nearer the bottom edge on top.
        for(int rank = 0 ; rank < 4 ; rank++) {
            int v = order[rank];

            if(Prizes.active[v] == 1) {
                if(Prizes.falling[v] == 1) { // reached the edge: award it
                    // falling doubles as the rotated flag, so the awarded prize is drawn at 45
                    // degrees.
                    drawSprite(Prizes.kind[v], Prizes.posX[v], Prizes.posY[v] + 15,
                               Prizes.falling[v], Prizes.toggle[v]);
                    Prizes.active[v] = 0;
                    Prizes.falling[v] = 0;

                    // Kinds 0 to 4 and 8 to 10 pay their table value. A negative award also sends
                    // the lamps back to 0 through a 10-step blink.
                    if(Prizes.kind[v] < 5 || Prizes.kind[v] > 7) {
                        MedalsManiaEGLib.medals += prizeValues[Prizes.kind[v]];

                        this.scorePopTimers[v] = 10;
                        this.scorePopValues[v] = prizeValues[Prizes.kind[v]];

                        if(this.scorePopValues[v] < 0) {
                            this.targetLevel = 0;
                            this.transitionTicks = 10;
                        }
                    } else if(Prizes.kind[v] == 5) {
                        // Kind 5 pays nothing directly and arms shower type 5, the full-board grid
                        // of type 4 without its lamp handling. Stage 3 then counts bonusTicks
                        // before jumping to stage 6.
                        this.showerType = 5;
                        this.bonusTicks = 0;
                        this.tickCounter = 0;
                        this.spawnDelay = 0;
                    } else if(Prizes.kind[v] == 6) {
                        // Kinds 6 and 7 pay a random amount: 1000 to 3000 and 3000 to 20000, both
                        // ends included.
                        final int amount = randomBetween(1000, 3000);

                        MedalsManiaEGLib.medals += amount;
                        this.scorePopTimers[v] = 10;
                        this.scorePopValues[v] = amount;
                    } else if(Prizes.kind[v] == 7) {
                        final int amount = randomBetween(3000, 20000);

                        MedalsManiaEGLib.medals += amount;
                        this.scorePopTimers[v] = 10;
                        this.scorePopValues[v] = amount;
                    }

                    // Keeps medals within what the nine-digit counter can show, and not below
                    // zero, whatever the award.
                    if(MedalsManiaEGLib.medals > 999999999) MedalsManiaEGLib.medals = 999999999;
                    if(MedalsManiaEGLib.medals < 0) MedalsManiaEGLib.medals = 0;

                    playGameSound(1);
                } else { // still on the field
                    drawSprite(Prizes.kind[v], Prizes.posX[v], Prizes.posY[v],
                               Prizes.falling[v], Prizes.toggle[v]);
                }
            }
        }
    }

    /**
     * type is the shower kind 1..5, from showerType; phase runs 4 down to 0. Medals sit at y =
     * row * 10 + 255 - phase * 50. Example: row 3 is at 85 in phase 4 and at 285 in phase 0.
     */
    private void spawnBonusMedals(int type, int phase) {
        // Counts medals that find their target slot taken when the shower lands at phase 0. They
        // are paid out through PayoutMedals at the end.
        int overflow = 0;

        // Type 1 fills columns 4 to 8, rows 3 and 4, with three medals each: 30 medals. Type 2
        // puts five in the same cells, 50 medals, and type 3 puts five in rows 1 to 4, 100 medals.
        // Types 4 and 5 put six in every cell of the 12 by 5 grid, 360 medals. Each phase rebuilds
        // all positions, so between phases only y moves and x gets fresh jitter.
        if(type == 1) {
            for(int v = 4 ; v < 9 ; v++) {
                for(int vr = 3 ; vr < 5 ; vr++) {
                    for(int vq = 0 ; vq < 3 ; vq++) {
                        BonusMedals.present[v][vr][vq] = 1;
                        BonusMedals.x[v][vr][vq] = 40 + v * 15 + randomBetween(0, 5);
                        // vq * 3 lifts each medal of a cell 3 px above the one before it, so each
                        // cell reads as a short stack.
                        BonusMedals.y[v][vr][vq] = vr * 10 + 255 - (phase * 50) - (vq * 3) + randomBetween(0, 5);
                    }
                }
            }

            // Only the last phase lands the medals on LowerShelf; earlier phases just draw them
            // higher up.
            if(phase == 0) {
                for(int v = 4 ; v < 9 ; v++) {
                    for(int vr = 3 ; vr < 5 ; vr++) {
                        // startSlot is the first empty slot of the target stack, or 9 when slots 0
                        // to 8 are all filled. 9 plus three new medals reaches slot 11 at most, so
                        // every write stays in the 12-slot stacks. The type 2 and 3 searches stop
                        // at 7 for five medals, and the type 4/5 search at 6 for six, for the same
                        // reason.
                        int startSlot = 0;

                        for(int vq = 0 ; vq < 9 ; vq++) {
                            if(LowerShelf.present[v][vr][vq] == 0) {
                                startSlot = vq;
                                break;
                            }
                            startSlot = 9;
                        }

                        for(int vq = 0 ; vq < 3 ; vq++) {
                            // A medal whose slot is already filled is not placed; it counts as
                            // overflow. Example: a stack holding slots 0, 1 and 3 gives startSlot
                            // 2, so new medals go to slots 2 and 4, and the one meant for slot 3
                            // overflows.
                            if(LowerShelf.present[v][vr][startSlot + vq] == 0) {
                                // The bonus grid's column and row indices are LowerShelf's own.
                                // The medal keeps the position it was last drawn at, not the row's
                                // rest position.
                                LowerShelf.present[v][vr][startSlot + vq] = BonusMedals.present[v][vr][vq];
                                LowerShelf.x[v][vr][startSlot + vq] = BonusMedals.x[v][vr][vq];
                                LowerShelf.y[v][vr][startSlot + vq] = BonusMedals.y[v][vr][vq];
                            } else {
                                overflow++;
                            }
                        }
                    }
                }
            }
        } else if(type == 2) {
            for(int v = 4 ; v < 9 ; v++) {
                for(int vr = 3 ; vr < 5 ; vr++) {
                    for(int vq = 0 ; vq < 5 ; vq++) {
                        BonusMedals.present[v][vr][vq] = 1;
                        BonusMedals.x[v][vr][vq] = 40 + v * 15 + randomBetween(0, 5);
                        // Unlike type 1, types 2 to 5 add no vertical jitter.
                        BonusMedals.y[v][vr][vq] = vr * 10 + 255 - (phase * 50) - (vq * 3);
                    }
                }
            }

            if(phase == 0) {
                for(int v = 4 ; v < 9 ; v++) {
                    for(int vr = 3 ; vr < 5 ; vr++) {

                        int startSlot = 0;
                        for(int vq = 0 ; vq < 7 ; vq++) {
                            if(LowerShelf.present[v][vr][vq] == 0) {
                                startSlot = vq;
                                break;
                            }
                            startSlot = 7;
                        }

                        for(int vq = 0 ; vq < 5 ; vq++) {
                            if(LowerShelf.present[v][vr][startSlot + vq] == 0) {
                                LowerShelf.present[v][vr][startSlot + vq] = BonusMedals.present[v][vr][vq];
                                LowerShelf.x[v][vr][startSlot + vq] = BonusMedals.x[v][vr][vq];
                                LowerShelf.y[v][vr][startSlot + vq] = BonusMedals.y[v][vr][vq];
                            } else {
                                overflow++;
                            }
                        }
                    }
                }
            }
        } else if(type == 3) {
            for(int v = 4 ; v < 9 ; v++) {
                for(int vr = 1 ; vr < 5 ; vr++) {
                    for(int vq = 0 ; vq < 5 ; vq++) {
                        BonusMedals.present[v][vr][vq] = 1;
                        BonusMedals.x[v][vr][vq] = 40 + v * 15 + randomBetween(0, 5);
                        BonusMedals.y[v][vr][vq] = vr * 10 + 255 - (phase * 50) - (vq * 3);
                    }
                }
            }

            if(phase == 0) {
                for(int v = 4 ; v < 9 ; v++) {
                    for(int vr = 1 ; vr < 5 ; vr++) {

                        int startSlot = 0;
                        for(int vq = 0 ; vq < 7 ; vq++) {
                            if(LowerShelf.present[v][vr][vq] == 0) {
                                startSlot = vq;
                                break;
                            }
                            startSlot = 7;
                        }

                        for(int vq = 0 ; vq < 5 ; vq++) {
                            if(LowerShelf.present[v][vr][startSlot + vq] == 0) {
                                LowerShelf.present[v][vr][startSlot + vq] = BonusMedals.present[v][vr][vq];
                                LowerShelf.x[v][vr][startSlot + vq] = BonusMedals.x[v][vr][vq];
                                LowerShelf.y[v][vr][startSlot + vq] = BonusMedals.y[v][vr][vq];
                            } else {
                                overflow++;
                            }
                        }
                    }
                }
            }
        } else if(type == 4 || type == 5) {
            // Covers all 12 bonus columns and rows 0 to 4, so LowerShelf columns 12 and 13 and
            // rows 5 and 6 receive nothing from a shower.
            for(int v = 0 ; v < 12 ; v++) {
                for(int vr = 0 ; vr < 5 ; vr++) {
                    for(int vq = 0 ; vq < 6 ; vq++) {
                        BonusMedals.present[v][vr][vq] = 1;
                        BonusMedals.x[v][vr][vq] = 40 + v * 15 + randomBetween(0, 5);
                        BonusMedals.y[v][vr][vq] = vr * 10 + 255 - (phase * 50) - (vq * 3);
                    }
                }
            }

            if(phase == 0) {
                for(int v = 0 ; v < 12 ; v++) {
                    for(int vr = 0 ; vr < 5 ; vr++) {

                        int startSlot = 0;
                        for(int vq = 0 ; vq < 6 ; vq++) {
                            if(LowerShelf.present[v][vr][vq] == 0) {
                                startSlot = vq;
                                break;
                            }
                            startSlot = 6;
                        }

                        for(int vq = 0 ; vq < 6 ; vq++) {
                            if(LowerShelf.present[v][vr][startSlot + vq] == 0) {
                                LowerShelf.present[v][vr][startSlot + vq] = BonusMedals.present[v][vr][vq];
                                LowerShelf.x[v][vr][startSlot + vq] = BonusMedals.x[v][vr][vq];
                                LowerShelf.y[v][vr][startSlot + vq] = BonusMedals.y[v][vr][vq];
                            } else {
                                overflow++;
                            }
                        }
                    }
                }

                // Only a type 4 shower touches the lamps. With extra showers owed, it spends one
                // and blinks toward 15 again, which relaunches type 4 through levelBonuses[15]
                // when the blink ends. Otherwise the panel drops straight to one lit lamp, with no
                // blink.
                if(type == 4) {
                    if(this.pendingBonus > 0) {
                        this.pendingBonus--;
                        this.targetLevel = 15;
                        this.transitionTicks = 10;
                    } else {
                        this.level = 1;
                        this.targetLevel = this.level;
                        this.transitionTicks = 0;
                    }
                }

                // Types 4 and 5 also push every active prize 1 px toward the edge. A prize pushed
                // past 255 is marked to fall, and the updatePrizes call that follows in the same
                // step pays it.
                if(Prizes.active[0] == 1) {
                    Prizes.posY[0]++;
                    if(Prizes.posY[0] > 255) Prizes.falling[0] = 1;
                }

                if(Prizes.active[1] == 1) {
                    Prizes.posY[1]++;
                    if(Prizes.posY[1] > 255) Prizes.falling[1] = 1;
                }

                if(Prizes.active[2] == 1) {
                    Prizes.posY[2]++;
                    if(Prizes.posY[2] > 255) Prizes.falling[2] = 1;
                }

                if(Prizes.active[3] == 1) {
                    Prizes.posY[3]++;
                    if(Prizes.posY[3] > 255) Prizes.falling[3] = 1;
                }
            }
        }

        // With up to 10 overflow medals, each gets its own payout lane, 0 upward, with jitter.
        // Beyond that, lanes 0 to 9 get one medal each and the rest goes into pendingMedals, which
        // stage 5 adds to the count without drawing. Example: 25 overflow medals give 10 payout
        // medals and pendingMedals 15.
        if(phase == 0) {
            if(overflow != 0) {
                if(overflow > 10) { // the rest is kept as pending medals
                    for(int v = 0 ; v < 10 ; v++) {
                        PayoutMedals.present[v][0] = 1;
                        PayoutMedals.x[v][0] = 50 + v * 5;
                        PayoutMedals.y[v][0] = 315;
                    }

                    MedalsManiaEGLib.pendingMedals = overflow - 10;
                } else {
                    for(int v = 0 ; v < overflow ; v++) {
                        PayoutMedals.present[v][0] = 1;
                        PayoutMedals.x[v][0] = 50 + v * 5 + randomBetween(0, 3);
                        PayoutMedals.y[v][0] = 315 + randomBetween(0, 5);
                    }

                    MedalsManiaEGLib.pendingMedals = 0;
                }
            }
        }
    }

    /**
     * synchronized on this, the lock run holds while it reads and resets hitZone, so a key press
     * cannot land between that read and the reset.
     */
    @Override
    public final synchronized boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Only key codes 21, 20 and 22 (KEYCODE_DPAD_LEFT, DOWN and RIGHT) drop a medal. The loop
        // takes and clears hitZone in one step, so each event gives at most one drop.
        this.hitZone = keyCode;
        // Returns whatever the default handling returns, so this method does not itself mark the
        // key as handled.
        return (super.onKeyDown(keyCode, event));
    }

    @Override
    public final boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Key releases change nothing in the game; drops act on the down event alone.
        return (super.onKeyUp(keyCode, event));
    }

    /**
     * Check value over the decimal text of v, kept beside medals and credits in MedalsManiaEGLib
     * and compared in resetGame. A seed chosen by the size of v is mixed with each character: out
     * = (out + c * c) % 100000 + c * 15 * length. Example v = 5: seed 72, c = 53, (72 + 2809) %
     * 100000 = 2881, plus 53 * 15 * 1 = 795, gives 3676. A negative v takes the first seed, and
     * its minus sign is mixed in like a digit.
     */
    static int scoreHash(int v) {
        final String text = Integer.toString(v);
        final int textLen = text.length();

        int out;

        if(v < 200) {
            out = 72;
        } else if(v < 600) {
            out = 23;
        } else if(v < 1000) {
            out = 235;
        } else {
            out = 542;
        }

        for(int q = 0 ; q < textLen ; q++) {
            out = ((out + text.charAt(q) * text.charAt(q)) % 100000) + text.charAt(q) * 15 * textLen;
        }

        return out;
    }

    /**
     * r counts both ends, so randomBetween(1, 2) passes r = 2. When high < low, r is not positive
     * and low is returned.
     */
    private static int randomBetween(int low, int high) {
        final int r = high - low + 1;

        if(r > 0) {
            return low + RandomUtil.nextBounded(r);
        } else {
            return low;
        }
    }

    /**
     * Forwards codes 0 to 4 to MedalsManiaEGLib.playSound only when soundOn is 1; other codes play
     * nothing. Callers in this class use 0 for a payout, 1 for prize awards and bomb outcomes, 3
     * for a spin start and 4 for a shower start.
     */
    private static void playGameSound(int code) {
        if(MedalsManiaEGLib.soundOn == 1) {
            if(code == 0) {
                MedalsManiaEGLib.playSound(0);
            } else if(code == 1) {
                MedalsManiaEGLib.playSound(1);
            } else if(code == 2) {
                MedalsManiaEGLib.playSound(2);
            } else if(code == 3) {
                MedalsManiaEGLib.playSound(3);
            } else if(code == 4) {
                MedalsManiaEGLib.playSound(4);
            }
        }
    }

    /**
     * Edges differ from Rect.contains: the left and top edges are outside and the right and bottom
     * edges inside. Example: with left 13 and right 100, x = 100 is inside and x = 13 is not.
     * Returns 1 or 0 rather than a boolean.
     */
    private static int isInside(final int x, final int y, final Rect r) {
        if(y > r.top && y <= r.bottom && x > r.left && x <= r.right) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Copies backgroundBitmap unscaled onto the offscreen frame, erasing everything the previous
     * step drew. Each game step starts with this call.
     */
    private void drawBackground() {
        final Rect sr = new Rect(0, 0, 379, 386);

        this.gameCanvas.drawBitmap(this.backgroundBitmap, sr, sr, null);
    }

    /**
     * Paints the sprite sheet's second 379 by 386 region, starting at y 386, over the whole board.
     * update calls it after the medals and prizes so it lies above them, and before the counter
     * and lamps so those stay visible.
     */
    private void drawFrame() {
        final Rect sr = new Rect(0, 386, 379, 772);
        final Rect dr = new Rect(0, 0, 379, 386);

        this.gameCanvas.drawBitmap(this.spriteSheet, sr, dr, null);
    }

    /**
     * Draws strip idx from a column of 188 by 62 images starting at x 379 of the sheet, placed at
     * (31, 183). Example: idx 2 reads y 124 to 186. update passes band, 0 to 3.
     */
    private void drawTitle(final int idx) {
        final Rect sr = new Rect(379, 0 + idx * 62, 379 + 188, 0 + idx * 62 + 62);
        final Rect dr = new Rect(31, 183, 31 + 188, 183 + 62);

        this.gameCanvas.drawBitmap(this.spriteSheet, sr, dr, null);
    }

    /**
     * Draws the 110 by 125 portrait panel at (259, 251), then one 55 by 25 highlight tile over
     * position idx. Positions 0 to 4 climb the left column from y 351 to 251, and 5 to 9 descend
     * the right column at x 314. rows[] picks the tile image and is 0 where not set. Example idx
     * 6: image row 4, source y 348 to 373, placed at (314, 276).
     */
    private void drawPortrait(int idx) {
        final int[] rows = new int[10];
        rows[0] = 2;
        rows[2] = 3;
        rows[3] = 1;
        rows[6] = 4;
        rows[8] = 3;

        final Rect sr1 = new Rect(259, 637, 369, 762);
        final Rect dr1 = new Rect(259, 251, 369, 376);

        this.gameCanvas.drawBitmap(this.spriteSheet, sr1, dr1, null);

        final int row = rows[idx];
        final int left = (new int[]{259, 259, 259, 259, 259, 314, 314, 314, 314, 314})[idx];
        final int top = (new int[]{351, 326, 301, 276, 251, 251, 276, 301, 326, 351})[idx];

        final Rect sr2 = new Rect(434, row * 25 + 248, 489, row * 25 + 273);
        final Rect dr2 = new Rect(left + 0, top + 0, left + 55, top + 25);

        this.gameCanvas.drawBitmap(this.spriteSheet, sr2, dr2, null);
    }

    /**
     * Copies one 15 by 15 medal image to (x, y), taking column kind of the row at y 397 that
     * starts at x 443. Kind 0 is used for upper-shelf and landed medals, 1 for lower-shelf and
     * falling medals, and 2 for drops and payout medals.
     */
    private void drawIcon(final int kind, final int x, final int y) {
        final Rect sr = new Rect(443 + kind * 15, 397, 458 + kind * 15, 412);
        final Rect dr = new Rect(x + 0, y + 0, x + 15, y + 15);

        this.gameCanvas.drawBitmap(this.spriteSheet, sr, dr, null);
    }

    /**
     * Draws every present bonus medal. At phase 0 it also clears the grid after drawing, since
     * spawnBonusMedals has by then copied those medals onto LowerShelf. Earlier phases leave the
     * grid for the next phase to overwrite.
     */
    private void drawPending(int phase) {
        for(int r = 0 ; r < 12 ; r++) {
            for(int c = 0 ; c < 5 ; c++) {
                for(int z = 0 ; z < 6 ; z++) {
                    if(BonusMedals.present[r][c][z] != 0) {
                        drawIcon(0, BonusMedals.x[r][c][z], BonusMedals.y[r][c][z]);
                    }

                    if(phase == 0) {
                        BonusMedals.present[r][c][z] = 0;
                    }
                }
            }
        }
    }

    /**
     * Called when a drop is tried with no medals and no message showing. It shows message 0 for 10
     * posts and adds 300 medals, so the next drop succeeds even while the message is still up.
     */
    private void triggerBonus() {
        this.messageType = 0;
        this.messageTimer = 10;

        MedalsManiaEGLib.medals += 300;
    }

    /**
     * Draws a 15 by 15 lamp image from the sheet at y 248; lit 1 takes the cell 15 px right of the
     * unlit one.
     */
    private void drawLamp(final int lit, final int x, final int y) {
        final Rect sr = new Rect(489 + lit * 15, 248, 489 + lit * 15 + 15, 248 + 15);
        final Rect dr = new Rect(x + 0, y + 0, x + 15, y + 15);

        this.gameCanvas.drawBitmap(this.spriteSheet, sr, dr, null);
    }

    /**
     * Draws only the lit lamps, so count must stay within the 15 positions.
     */
    private void drawIndicators(int count) {
        // Lamp i sits at (vPositionsX[i], vPositionsY[i]), and y climbs from 226 to 111 as i
        // grows, so the count fills the panel from the bottom. Example: count 4 lights (299, 226),
        // (256, 226), (256, 203) and (319, 203).
        final int[] vPositionsX = {299, 256, 256, 319, 358, 358, 294, 256, 256, 319, 358, 358, 294, 256, 256};
        final int[] vPositionsY = {226, 226, 203, 203, 203, 180, 180, 180, 157, 157, 157, 134, 134, 134, 111};

        for(int m = 0 ; m < count ; m++) {
            drawLamp(1, vPositionsX[m], vPositionsY[m]);
        }
    }

    /**
     * Paints all 15 lamps unlit, then lights the first count, so unlike drawIndicators it also
     * covers the lamps above the count. update alternates the two during a blink: with level 3 and
     * target 5, odd ticks show 3 lit and 12 dark, and even ticks show 5 lit.
     */
    private void drawPanelIcons(int count) {
        final int[] vPositionsX = {299, 256, 256, 319, 358, 358, 294, 256, 256, 319, 358, 358, 294, 256, 256};
        final int[] vPositionsY = {226, 226, 203, 203, 203, 180, 180, 180, 157, 157, 157, 134, 134, 134, 111};

        for(int i1 = 0 ; i1 < 15 ; i1++) {
            drawLamp(0, vPositionsX[i1], vPositionsY[i1]);
        }

        for(int m = 0 ; m < count ; m++) {
            drawLamp(1, vPositionsX[m], vPositionsY[m]);
        }
    }

    /**
     * Prize images sit in a 4-wide grid of 70 px cells with a 1 px margin. Example: kind 6 is
     * column 2, row 1, source (141, 71). rotated == 1 builds a rotated, 1.2x copy on every call.
     */
    private void drawSprite(int kind, int x, int y, int rotated, int sheet) {
        Rect sr;
        Rect dr;

        // Rotating about the origin and scaling by 1.2 makes the copy about 119 px square. It is
        // placed by its top-left corner at (x, y), so a rotated prize spreads right and down of
        // its upright spot.
        if(rotated == 1) {
            Matrix shape = new Matrix();
            shape.postRotate(45);
            shape.postScale(1.2f, 1.2f);
            Bitmap b = Bitmap.createBitmap(this.prizeSheets[sheet], 1 + (kind % 4) * 70, 1 + (kind / 4) * 70, 70, 70, shape, true);
            this.gameCanvas.drawBitmap(b, x, y, null);
        } else {
            // Source and destination are 69 px squares inside each 70 px cell.
            sr = new Rect(1 + (kind % 4) * 70, 1 + (kind / 4) * 70, 1 + (kind % 4) * 70 + 69, 1 + (kind / 4) * 70 + 69);
            dr = new Rect(x + 0, y + 0, x + 70 - 1, y + 70 - 1);
            this.gameCanvas.drawBitmap(this.prizeSheets[sheet], sr, dr, null);
        }
    }

    /**
     * Body of gameThread. The first pass, with initState 0, loads assets and resets the game;
     * every later pass is one game iteration. initState is set to 1 only here, so a thread started
     * for a recreated surface skips loading and resumes the existing board.
     */
    @Override
    public final void run() {
        // Pacing comes from update: between timer expiries it usually returns almost at once, so
        // this loop polls input continuously.
        while ((gameThread != null) && !MedalsManiaEGLib.stopped) {
            if (initState == 0) {
                // Load assets and reset the game
                busyFlag = 1;

                // Clears input that arrived before loading finished, so no drop or gesture from
                // that time reaches the first game pass.
                this.hitZone = -999;
                this.touchAction = -999;
                this.pressState = 0;
                this.releasePending = 0;

                // Allocate surfaces if needed
                if (this.frameBitmap == null) {
                    // Allocated only while null, so later loads keep the same bitmaps and
                    // canvases.
                    this.frameBitmap = Bitmap.createBitmap(379, 386, Bitmap.Config.RGB_565);
                    this.gameCanvas = new Canvas(this.frameBitmap);
                    this.gameCanvas.setBitmap(this.frameBitmap);
                    this.gameCanvas.drawColor(Color.WHITE);
                }
                // The progress steps in this pass and in resetGame add up to 97: three of 10 here,
                // nine of 3 for the effect images and four of 10 in resetGame.
                MedalsManiaEGLib.progressBar.incrementProgressBy(10);

                if (this.backgroundBitmap == null) {
                    this.backgroundBitmap = Bitmap.createBitmap(379, 386, Bitmap.Config.RGB_565);
                    this.backgroundCanvas = new Canvas(this.backgroundBitmap);
                    this.backgroundCanvas.setBitmap(this.backgroundBitmap);
                    this.backgroundCanvas.drawColor(Color.WHITE);
                }
                MedalsManiaEGLib.progressBar.incrementProgressBy(10);

                if (this.overlayBitmap == null) {
                    this.overlayBitmap = Bitmap.createBitmap(379, 386, Bitmap.Config.RGB_565);
                    this.backCanvas = new Canvas(this.overlayBitmap);
                    this.backCanvas.setBitmap(this.overlayBitmap);
                    this.backCanvas.drawColor(Color.WHITE);
                }
                MedalsManiaEGLib.progressBar.incrementProgressBy(10);

                // Load the touch effect images
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // inScaled false keeps each decoded image at the resource's pixel size on any
                // screen density.
                opts.inScaled = false;
                Resources res = this.getResources();

                this.iconBitmaps[0] = BitmapFactory.decodeResource(res, R.drawable.effect_0, opts);
                MedalsManiaEGLib.progressBar.incrementProgressBy(3);
                this.iconBitmaps[1] = BitmapFactory.decodeResource(res, R.drawable.effect_1, opts);
                MedalsManiaEGLib.progressBar.incrementProgressBy(3);
                this.iconBitmaps[2] = BitmapFactory.decodeResource(res, R.drawable.effect_swipe_left, opts);
                MedalsManiaEGLib.progressBar.incrementProgressBy(3);
                this.iconBitmaps[3] = BitmapFactory.decodeResource(res, R.drawable.effect_swipe_right, opts);
                MedalsManiaEGLib.progressBar.incrementProgressBy(3);
                this.iconBitmaps[4] = BitmapFactory.decodeResource(res, R.drawable.effect_press, opts);
                MedalsManiaEGLib.progressBar.incrementProgressBy(3);
                this.iconBitmaps[5] = BitmapFactory.decodeResource(res, R.drawable.effect_tap, opts);
                MedalsManiaEGLib.progressBar.incrementProgressBy(3);
                this.iconBitmaps[6] = BitmapFactory.decodeResource(res, R.drawable.effect_drag, opts);
                MedalsManiaEGLib.progressBar.incrementProgressBy(3);
                this.iconBitmaps[7] = BitmapFactory.decodeResource(res, R.drawable.effect_7, opts);
                MedalsManiaEGLib.progressBar.incrementProgressBy(3);
                this.iconBitmaps[8] = BitmapFactory.decodeResource(res, R.drawable.effect_8, opts);
                MedalsManiaEGLib.progressBar.incrementProgressBy(3);

                // Reset effect timers
                for (int idx = 0; idx < 9; idx++) {
                    this.effectTimers[idx] = 0;
                    this.effectX[idx] = 0;
                    this.effectY[idx] = 0;
                }

                this.pressState = 0;
                this.releasePending = 0;

                // Requests a collection before resetGame decodes the three large sheets.
                System.gc();
                this.resetGame();

                this.initState = 1;
                // Runs on the handler's thread 5000 ms after loading; the runnable is built with
                // this view.
                this.delayedTask = new DismissDialogRunnable(this);
                this.handler.postDelayed(this.delayedTask, 5000);
                // busyFlag returns to 0 only after resetGame, so surfaceDestroyed waits for a load
                // in progress to finish.
                busyFlag = 0;
                // Goes back to the loop test, so a stop requested during loading ends the thread
                // before any game pass.
                continue;
            }

            // Active game loop
            this.handleTouch(this.touchAction, this.touchX, this.touchY);

            // handleTouch runs just before, so a tap released on this pass sets hitZone in time to
            // be read here. hitZone is swapped for -999 under the lock, so a key event that
            // arrives during the check waits for the lock and is read on the next pass.
            int pressedKey;
            synchronized (this) {
                pressedKey = this.hitZone;
                this.hitZone = -999;
            }
            boolean slotPressed = false;

            // Drops are refused while a shower runs. Any other key code, including the -999 of no
            // request, leaves slotPressed false.
            if ((this.showerType == 0) && ((pressedKey == KeyEvent.KEYCODE_DPAD_LEFT) || (pressedKey == KeyEvent.KEYCODE_DPAD_DOWN) || (pressedKey == KeyEvent.KEYCODE_DPAD_RIGHT))) {
                slotPressed = true;
            }

            if (slotPressed) {
                // Each drop costs one medal and starts at y 16, step 0, in the current lane's
                // slot. The start x and column must agree with updateFalling's column table, where
                // 76, 118 and 160 are entries 3, 7 and 11. If the slot is busy the medal is kept,
                // but the attract panel still closes and a redraw is requested.
                if (MedalsManiaEGLib.medals > 0) {
                    if (DroppedMedals.state[this.lane] == 0) {
                        MedalsManiaEGLib.medals--;
                        DroppedMedals.state[this.lane] = 1;
                        DroppedMedals.y[this.lane] = 16;
                        DroppedMedals.step[this.lane] = 0;

                        if (pressedKey == KeyEvent.KEYCODE_DPAD_LEFT) {
                            DroppedMedals.x[this.lane] = 76;
                            DroppedMedals.column[this.lane] = 3;
                        } else if (pressedKey == KeyEvent.KEYCODE_DPAD_DOWN) {
                            DroppedMedals.x[this.lane] = 118;
                            DroppedMedals.column[this.lane] = 7;
                        } else {
                            DroppedMedals.x[this.lane] = 160;
                            DroppedMedals.column[this.lane] = 11;
                        }
                    }

                    this.startIntro();
                    this.needsRedraw = 1;
                } else if (this.messageTimer == 0) {
                    this.triggerBonus();
                }
            }

            // busyFlag brackets update so surfaceDestroyed does not return in the middle of a
            // step.
            if (!MedalsManiaEGLib.paused) {
                busyFlag = 1;
                this.update();
                busyFlag = 0;
            }

            // Counted per loop pass, not per game step, so how long 20000 lasts depends on how
            // fast the loop runs.
            if (this.rightLayoutTimer > 0) this.rightLayoutTimer--;
            if (this.leftLayoutTimer > 0) this.leftLayoutTimer--;
        }
    }

    /**
     * Builds a fresh board. It clears every medal array, seeds random stacks on both shelves and
     * places four new prizes. It then checks the stored medal and credit values against scoreHash,
     * decodes the sprite and prize sheets, and draws and posts the first frame. run calls it after
     * allocating the offscreen bitmaps, which its last phase draws into.
     */
    private void resetGame() {
        // Phase 1 : Stage reset
        {
            this.needsRedraw = 0;
            this.stage = 0;
            this.lane = 0;
            MedalsManiaEGLib.bombArmed = 0;
            this.showerType = 0;
            this.bonusTicks = 0;
            this.band = 0;
            MedalsManiaEGLib.pendingMedals = 0;
            this.level = 0;

            // Clearing covers 22 drop slots, 11 by 12 landed medals, UpperShelf's 12 columns by 3
            // rows by 12 slots, 12 by 12 falling medals and LowerShelf's 14 columns by 7 rows by
            // 12 slots.
            for (int idx = 0; idx < 22; idx++) {
                DroppedMedals.state[idx] = 0;
                DroppedMedals.step[idx] = 0;
                DroppedMedals.column[idx] = 0;
            }

            for (int idx1 = 0; idx1 < 11; idx1++) {
                for (int idx2 = 0; idx2 < 12; idx2++) {
                    LandedMedals.present[idx1][idx2] = 0;
                }
            }

            for (int idx1 = 0; idx1 < 12; idx1++) {
                for (int idx2 = 0; idx2 < 3; idx2++) {
                    for (int idx3 = 0; idx3 < 12; idx3++) {
                        UpperShelf.present[idx1][idx2][idx3] = 0;
                        UpperShelf.dropOff[idx1][idx2][idx3] = 0;
                        UpperShelf.moveRight[idx1][idx2][idx3] = 0;
                        UpperShelf.moveLeft[idx1][idx2][idx3] = 0;
                        UpperShelf.fall[idx1][idx2][idx3] = 0;
                    }
                }
            }

            for (int idx1 = 0; idx1 < 12; idx1++) {
                for (int idx2 = 0; idx2 < 12; idx2++) {
                    FallingMedals.present[idx1][idx2] = 0;
                    FallingMedals.kind[idx1][idx2] = 0;
                }
            }

            for (int idx1 = 0; idx1 < 14; idx1++) {
                for (int idx2 = 0; idx2 < 7; idx2++) {
                    for (int idx3 = 0; idx3 < 12; idx3++) {
                        LowerShelf.present[idx1][idx2][idx3] = 0;
                        LowerShelf.dropOff[idx1][idx2][idx3] = 0;
                        LowerShelf.moveRight[idx1][idx2][idx3] = 0;
                        LowerShelf.moveLeft[idx1][idx2][idx3] = 0;
                        LowerShelf.fall[idx1][idx2][idx3] = 0;
                    }
                }
            }

            for (int idx1 = 0; idx1 < 12; idx1++) {
                for (int idx2 = 0; idx2 < 3; idx2++) {
                    for (int idx3 = 0; idx3 < 12; idx3++) {
                        UpperShelf.present[idx1][idx2][idx3] = 0;
                        UpperShelf.dropOff[idx1][idx2][idx3] = 0;
                        UpperShelf.moveRight[idx1][idx2][idx3] = 0;
                        UpperShelf.moveLeft[idx1][idx2][idx3] = 0;
                        UpperShelf.fall[idx1][idx2][idx3] = 0;
                    }
                }
            }

            // randomBetween(0, 100) has 101 outcomes, so roll < 90 fills about 89% of the cells.
            // Every stack is built from index 0 upward, because the drawing loops treat an empty
            // slot 0 as an empty cell.
            for (int idx1 = 0; idx1 < 11; idx1++) {
                for (int idx2 = 0; idx2 < 2; idx2++) {
                    int roll = randomBetween(0, 100);

                    if (roll < 90) {
                        int fresh = randomBetween(1, 2);

                        for (int idx3 = 0; idx3 < fresh; idx3++) {
                            UpperShelf.present[idx1][idx2][idx3] = 1;

                            // Each row has its own rest line and spacing: row 0 at x 43 + 15c, y
                            // 182; row 1 at 38 + 16c, y 188; row 2 at 35 + 15c, y 195. Each
                            // further medal in a stack sits 2 px higher. updateMoves rebuilds
                            // moved stacks with the same formulas.
                            if (idx2 == 0) {
                                UpperShelf.x[idx1][idx2][idx3] = 43 + idx1 * 15 + randomBetween(0, 5);
                                UpperShelf.y[idx1][idx2][idx3] = 182 - idx3 * 2;
                            } else {
                                UpperShelf.x[idx1][idx2][idx3] = 38 + idx1 * 16 + randomBetween(0, 5);
                                UpperShelf.y[idx1][idx2][idx3] = 188 - idx3 * 2;
                            }
                        }
                    }
                }
            }

            // Row 2 covers all 12 columns and stacks 1 to 5 medals, deeper than rows 0 and 1.
            for (int idx1 = 0; idx1 < 12; idx1++) {
                int idx2 = 2;
                int idx3 = randomBetween(0, 100);

                if (idx3 < 90) {
                    int count = randomBetween(1, 5);

                    for (int hg = 0; hg < count; hg++) {
                        UpperShelf.present[idx1][idx2][hg] = 1;
                        UpperShelf.x[idx1][idx2][hg] = 35 + idx1 * 15 + randomBetween(0, 5);
                        UpperShelf.y[idx1][idx2][hg] = 195 - hg * 2;
                    }
                }
            }

            for (int idx1 = 0; idx1 < 14; idx1++) {
                for (int idx2 = 0; idx2 < 7; idx2++) {
                    for (int idx3 = 0; idx3 < 12; idx3++) {
                        LowerShelf.present[idx1][idx2][idx3] = 0;
                        LowerShelf.dropOff[idx1][idx2][idx3] = 0;
                        LowerShelf.moveRight[idx1][idx2][idx3] = 0;
                        LowerShelf.moveLeft[idx1][idx2][idx3] = 0;
                        LowerShelf.fall[idx1][idx2][idx3] = 0;
                    }
                }
            }

            // randomBetween(0, 100) < 80 passes 80 of 101 outcomes, about 79% of cells. Row 0
            // spans 12 columns at x 30 + 16c, y 243, with 1 to 3 medals. Row 1 spans 13 columns at
            // 27 + 15c, y 252, with 1 to 4. Rows 2 to 6 below span all 14 with 1 to 5.
            // updateBlocks and updateColumns rebuild moved stacks with the same per-row positions.
            for (int idx1 = 0; idx1 < 12; idx1++) {
                int idx2 = 0;
                int idx3 = randomBetween(0, 100);

                if (idx3 < 80) {
                    int count = randomBetween(1, 3);

                    for (int hg = 0; hg < count; hg++) {
                        LowerShelf.present[idx1][idx2][hg] = 1;
                        LowerShelf.x[idx1][idx2][hg] = 30 + idx1 * 16 + randomBetween(0, 5);
                        LowerShelf.y[idx1][idx2][hg] = 243 - hg * 2;
                    }
                }
            }

            for (int idx1 = 0; idx1 < 13; idx1++) {
                int idx2 = 1;
                int idx3 = randomBetween(0, 100);

                if (idx3 < 80) {
                    int count = randomBetween(1, 4);

                    for (int hg = 0; hg < count; hg++) {
                        LowerShelf.present[idx1][idx2][hg] = 1;
                        LowerShelf.x[idx1][idx2][hg] = 27 + idx1 * 15 + randomBetween(0, 5);
                        LowerShelf.y[idx1][idx2][hg] = 252 - hg * 2;
                    }
                }
            }

            // Rows 2 to 6 rest at y 261, 271, 281, 291 and 301, each with a slightly different
            // left margin; the default case is row 6.
            for (int idx1 = 0; idx1 < 14; idx1++) {
                for (int idx2 = 2; idx2 < 7; idx2++) {
                    int roll = randomBetween(0, 100);

                    if (roll < 80) {
                        int fresh = randomBetween(1, 5);

                        for (int idx3 = 0; idx3 < fresh; idx3++) {
                            LowerShelf.present[idx1][idx2][idx3] = 1;

                            switch (idx2) {
                                case 2:
                                    LowerShelf.x[idx1][idx2][idx3] = 20 + idx1 * 15 + randomBetween(0, 5);
                                    LowerShelf.y[idx1][idx2][idx3] = 261 - idx3 * 2;
                                    break;

                                case 3:
                                    LowerShelf.x[idx1][idx2][idx3] = 19 + idx1 * 15 + randomBetween(0, 5);
                                    LowerShelf.y[idx1][idx2][idx3] = 271 - idx3 * 2;
                                    break;

                                case 4:
                                    LowerShelf.x[idx1][idx2][idx3] = 20 + idx1 * 15 + randomBetween(0, 5);
                                    LowerShelf.y[idx1][idx2][idx3] = 281 - idx3 * 2;
                                    break;

                                case 5:
                                    LowerShelf.x[idx1][idx2][idx3] = 21 + idx1 * 15 + randomBetween(0, 5);
                                    LowerShelf.y[idx1][idx2][idx3] = 291 - idx3 * 2;
                                    break;

                                default:
                                    LowerShelf.x[idx1][idx2][idx3] = 21 + idx1 * 15 + randomBetween(0, 5);
                                    LowerShelf.y[idx1][idx2][idx3] = 301 - idx3 * 2;
                                    break;
                            }
                        }
                    }
                }
            }
        }

        // Phase 2 : Bonus medals reset + prize setup
        {
            for (int idx1 = 0; idx1 < 12; idx1++) {
                for (int idx2 = 0; idx2 < 5; idx2++) {
                    for (int idx3 = 0; idx3 < 6; idx3++) {
                        BonusMedals.present[idx1][idx2][idx3] = 0;
                    }
                }
            }

            for (int idx1 = 0; idx1 < 14; idx1++) {
                for (int idx2 = 0; idx2 < 12; idx2++) {
                    PayoutMedals.present[idx1][idx2] = 0;
                }
            }

            // Every prize starts active and upright, using prize sheet 0.
            for (int idx1 = 0; idx1 < 4; idx1++) {
                Prizes.active[idx1] = 1;
                Prizes.falling[idx1] = 0;
                Prizes.toggle[idx1] = 0;
            }

            // The marker starts at the left column heading right, and the lamps start with 1 to 3
            // lit and no blink.
            markerColumn = 0;
            markerDirection = 1;
            markerImage = 0;
            this.spinFrame = 0;
            this.level = randomBetween(1, 3);
            this.targetLevel = this.level;
            this.transitionTicks = 0;
            // Auto-play draws difficulty from a lower range, so its spins more often stop on
            // positions that add lamps.
            this.difficulty = randomBetween(50, 80);

            if (MedalsManiaEGLib.autoPlay == 1) this.difficulty = randomBetween(20, 70);

            this.hitChance = randomBetween(35, 65);

            // Each prize has a fixed x: 185, 5, 70 and 140. y starts between 216 and 236.
            // updateBlocks and spawnBonusMedals mark a prize to fall once y passes 255, so a prize
            // at 230 needs 26 nudges.
            Prizes.posX[0] = 185;
            Prizes.posX[1] = 5;
            Prizes.posX[2] = 70;
            Prizes.posX[3] = 140;
            Prizes.posY[0] = randomBetween(118, 128) + 106;
            Prizes.posY[1] = randomBetween(115, 130) + 106;
            Prizes.posY[2] = randomBetween(110, 125) + 106;
            Prizes.posY[3] = randomBetween(110, 125) + 106;

            // randomBetween(0, 100) > 75 holds for 25 of 101 outcomes, about 25%. That chance, or
            // auto-play, selects the first kind table. In both tables each slot gets kind 8 about
            // 25% of the time, then its own fixed kind in about 25% of the remaining cases (slot i
            // gets kind i), and otherwise a kind from a range.
            if (randomBetween(0, 100) > 75 || MedalsManiaEGLib.autoPlay == 1) {
                if (randomBetween(0, 100) > 75) {
                    Prizes.kind[0] = 8;
                } else if (randomBetween(0, 100) > 75) {
                    Prizes.kind[0] = 0;
                } else {
                    Prizes.kind[0] = randomBetween(3, 8);
                }

                if (randomBetween(0, 100) > 75) {
                    Prizes.kind[1] = 8;
                } else if (randomBetween(0, 100) > 75) {
                    Prizes.kind[1] = 1;
                } else {
                    Prizes.kind[1] = randomBetween(4, 8);
                }

                if (randomBetween(0, 100) > 75) {
                    Prizes.kind[2] = 8;
                } else if (randomBetween(0, 100) > 75) {
                    Prizes.kind[2] = 2;
                } else {
                    Prizes.kind[2] = randomBetween(3, 10);
                    // Slots 2 and 3 start 10 px further back when they draw a kind from the range.
                    Prizes.posY[2] -= 10;
                }

                if (randomBetween(0, 100) > 75) {
                    Prizes.kind[3] = 8;
                } else if (randomBetween(0, 100) > 75) {
                    Prizes.kind[3] = 3;
                } else {
                    Prizes.kind[3] = randomBetween(0, 10);
                    Prizes.posY[3] -= 10;
                }

                // At least one prize must be kind 8, the -5000 prize that also resets the lamps.
                // If none came up, a random slot is forced to it and moved to y 236 to 246, closer
                // to the edge than any other starting spot.
                int kind8Count = 0;

                for (int idx = 0; idx < 4; idx++) {
                    if (Prizes.kind[idx] == 8) kind8Count++;
                }

                if (kind8Count == 0) {
                    int slot = randomBetween(0, 3);
                    Prizes.kind[slot] = 8;
                    Prizes.posY[slot] = randomBetween(130, 140) + 106;
                }
            } else {
                if (randomBetween(0, 100) > 75) {
                    Prizes.kind[0] = 8;
                } else if (randomBetween(0, 100) > 75) {
                    Prizes.kind[0] = 0;
                } else {
                    // In this table slot 0 cannot hold kind 6 and slot 1 cannot hold kind 7,
                    // because the top value of each range is turned into kind 8.
                    Prizes.kind[0] = randomBetween(2, 6);

                    if (Prizes.kind[0] == 6) Prizes.kind[0] = 8;
                }

                if (randomBetween(0, 100) > 75) {
                    Prizes.kind[1] = 8;
                } else if (randomBetween(0, 100) > 75) {
                    Prizes.kind[1] = 1;
                } else {
                    Prizes.kind[1] = randomBetween(3, 7);

                    if (Prizes.kind[1] == 7) Prizes.kind[1] = 8;
                }

                if (randomBetween(0, 100) > 75) {
                    Prizes.kind[2] = 8;
                } else if (randomBetween(0, 100) > 75) {
                    Prizes.kind[2] = 2;
                } else {
                    Prizes.kind[2] = randomBetween(4, 10);
                    Prizes.posY[2] -= 10;
                }

                if (randomBetween(0, 100) > 75) {
                    Prizes.kind[3] = 8;
                } else if (randomBetween(0, 100) > 75) {
                    Prizes.kind[3] = 3;
                } else {
                    Prizes.kind[3] = randomBetween(0, 10);
                    Prizes.posY[3] -= 10;
                }

                int kind8Count = 0;

                for (int we = 0; we < 4; we++) {
                    if (Prizes.kind[we] == 8) kind8Count++;
                }

                if (kind8Count == 0) {
                    int slot = randomBetween(0, 3);
                    Prizes.kind[slot] = 8;
                    Prizes.posY[slot] = randomBetween(130, 140) + 106;
                }
            }
        }

        // Phase 3 : Score checks and sprite sheets
        {
            MedalsManiaEGLib.progressBar.incrementProgressBy(10);

            // A stored check that no longer matches scoreHash of the stored count sets medals to 0
            // and rewrites the check.
            if (MedalsManiaEGLib.medalsCheck != scoreHash(MedalsManiaEGLib.medals)) {
                MedalsManiaEGLib.medals = 0;
                MedalsManiaEGLib.medalsCheck = scoreHash(MedalsManiaEGLib.medals);
            }

            // Credits are held between 100 and 999999999. Every change here rewrites creditsCheck
            // so the next comparison passes.
            if (MedalsManiaEGLib.credits < 100) {
                MedalsManiaEGLib.credits = 100;
                MedalsManiaEGLib.creditsCheck = scoreHash(MedalsManiaEGLib.credits);
            }

            if (MedalsManiaEGLib.creditsCheck != scoreHash(MedalsManiaEGLib.credits)) {
                MedalsManiaEGLib.credits = 100;
                MedalsManiaEGLib.creditsCheck = scoreHash(MedalsManiaEGLib.credits);
            }

            if (MedalsManiaEGLib.credits > 999999999) {
                MedalsManiaEGLib.credits = 999999999;
                MedalsManiaEGLib.creditsCheck = scoreHash(MedalsManiaEGLib.credits);
            }

            // Load sprite sheet
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Keeping the sheets at resource pixel size on every density is what the fixed source
            // rectangles in the draw helpers depend on.
            opts.inScaled = false;
            Resources res = this.getResources();
            this.spriteSheet = BitmapFactory.decodeResource(res, R.drawable.sprites, opts);
            MedalsManiaEGLib.progressBar.incrementProgressBy(10);

            // The prize sheets are decoded on each call and replace the previous ones.
            this.prizeSheets[0] = BitmapFactory.decodeResource(res, R.drawable.prizes, opts);
            this.prizeSheets[1] = BitmapFactory.decodeResource(res, R.drawable.prizes_alt, opts);
            MedalsManiaEGLib.progressBar.incrementProgressBy(10);
        }

        // Phase 4 : Begin game
        {
            // run allocates frameBitmap before calling here, so in that path the first frame is
            // drawn and posted below.
            if (this.frameBitmap != null) {
                Rect sr = new Rect(0, 0, 379, 386);
                // Fills backgroundBitmap from the sheet's top-left region; drawBackground, right
                // after, copies it onto the frame.
                this.backgroundCanvas.drawBitmap(this.spriteSheet, sr, sr, null);
                this.drawBackground();
                this.drawTitle(0);
                this.drawFrame();
                this.drawNumber(MedalsManiaEGLib.medals, 101, 357);

                Canvas canvas = this.holder.lockCanvas();

                // At scale 1 the frame is drawn through a destination rectangle. Any other scale
                // first builds a filtered scaled copy and draws that at the chosen offset. Example
                // at scale 1.5: (int)(150) * 379 / 100 = 568 px wide and 150 * 386 / 100 = 579 px
                // high.
                if (this.scale == 1) {
                    Rect sr2 = new Rect(0, 0, 379, 386);
                    Rect dr2;

                    // On the first load rightLayoutTimer still holds the constructor's 20000 and
                    // leftLayoutTimer is 0, so this first frame goes to offsetXRight.
                    if (this.spawnDelay != 0 || this.transitionTicks != 0 || this.rightLayoutTimer != 0) {
                        if (this.leftLayoutTimer > 0) {
                            dr2 = new Rect(this.offsetXLeft, this.offsetY, this.offsetXLeft + (int) (100 * this.scale) * 379 / 100, this.offsetY + (int) (100 * this.scale) * 386 / 100);
                        } else {
                            dr2 = new Rect(this.offsetXRight, this.offsetY, this.offsetXRight + (int) (100 * this.scale) * 379 / 100, this.offsetY + (int) (100 * this.scale) * 386 / 100);
                        }
                    } else {
                        dr2 = new Rect(this.offsetXLeft, this.offsetY, this.offsetXLeft + (int) (100 * this.scale) * 379 / 100, this.offsetY + (int) (100 * this.scale) * 386 / 100);
                    }
                    canvas.drawBitmap(this.frameBitmap, sr2, dr2, null);
                } else {
                    int scaledHeight = (int) (100 * this.scale) * 386 / 100;
                    int scaledWidth = (int) (100 * this.scale) * 379 / 100;
                    Bitmap scaledFrame = Bitmap.createScaledBitmap(this.frameBitmap, scaledWidth, scaledHeight, true);

                    if (this.spawnDelay != 0 || this.transitionTicks != 0 || this.rightLayoutTimer != 0) {
                        if (this.leftLayoutTimer > 0) {
                            canvas.drawBitmap(scaledFrame, this.offsetXLeft, this.offsetY, null);
                        } else {
                            canvas.drawBitmap(scaledFrame, this.offsetXRight, this.offsetY, null);
                        }
                    } else {
                        canvas.drawBitmap(scaledFrame, this.offsetXLeft, this.offsetY, null);
                    }
                }

                this.holder.unlockCanvasAndPost(canvas);
            }

            // 1000 / 12 gives 83 ms before the first timer expiry.
            this.nextFrameTime = System.currentTimeMillis() + 1000 / 12;
            this.deadline = System.currentTimeMillis();
            this.clickCount = 0;
            this.longPress = 0;
            this.tickCounter = 0;
            this.spawnDelay = 0;
            this.frameCounter++;

            if (this.frameCounter > 999999999) this.frameCounter -= 999999999;

            // Clearing paused lets run call update from the next pass.
            MedalsManiaEGLib.paused = false;
            MedalsManiaEGLib.progressBar.incrementProgressBy(10);
        }
    }

    /**
     * Draws each effect that has time left onto the screen canvas, not the offscreen frame, and
     * spends one post of its time. With 3 posts, an effect lasts three normal frames or one and a
     * half shower frames. While a swipe effect shows, it keeps setting the layout timers, so the
     * board stays at the offset that swipe selects.
     */
    private void drawEffects(Canvas canvas) {
        for (int idx = 0; idx < 9; idx++) {
            if (this.effectTimers[idx] > 0) {
                this.effectTimers[idx]--;
                canvas.drawBitmap(this.iconBitmaps[idx],
                    this.effectX[idx] - 35, this.effectY[idx] - 35, null);

                // A swipe toward the left sets rightLayoutTimer, which selects offsetXRight and
                // shows the board's right edge on a narrow surface. A swipe toward the right
                // selects offsetXLeft. On a surface wide enough for the whole board both offsets
                // are equal and nothing moves.
                if (idx == 2) {
                    this.leftLayoutTimer = 0;
                    this.rightLayoutTimer = 20000;
                } else if (idx == 3) {
                    this.leftLayoutTimer = 20000;
                    this.rightLayoutTimer = 0;
                }
            }
        }
    }

    // action 0 = down, 1 = up, 2 = move
    private void handleTouch(int action, int x, int y) {
        // Only the unmasked values 0, 1 and 2 match, so the pointer down and up events of further
        // fingers do nothing here. A down starts a press at (x, y), clears every effect and shows
        // the press effect. Because touchAction is not cleared, a held finger repeats this branch
        // on every loop pass. clickCount climbs, deadline is pushed 5 s ahead while the count is 6
        // to 9, and from 11 on longPress becomes 1 once those 5 s have passed.
        if (action == MotionEvent.ACTION_DOWN) {
            this.pressState = 1;

            for (int idx = 0; idx < 9; idx++) {
                this.effectTimers[idx] = 0;
            }

            this.effectTimers[4] = 3;
            this.effectX[4] = x;
            this.effectY[4] = y;

            if (this.clickCount < 100) this.clickCount++;

            if (this.clickCount > 5 && this.clickCount < 10) {
                this.deadline = System.currentTimeMillis() + 5000L;
            }

            if (this.clickCount > 10) {
                if (this.deadline < System.currentTimeMillis()) {
                    this.longPress = 1;
                } else {
                    this.longPress = 0;
                }
            }
        }

        // A move right after a down marks the gesture to be measured on release. A move that
        // arrives with neither a press nor a pending release shows the drag effect instead. Every
        // move ends the press, hides the press effect and counts toward clickCount like a down.
        if (action == MotionEvent.ACTION_MOVE) {
            if (this.pressState == 1) {
                this.releasePending = 1;
            } else if (this.releasePending == 0) {
                this.effectTimers[4] = 0;
                this.effectTimers[6] = 3;
                this.effectX[6] = x;
                this.effectY[6] = y;
            }

            this.pressState = 0;
            this.effectTimers[4] = 0;

            if (this.clickCount < 100) this.clickCount++;

            if (this.clickCount > 5 && this.clickCount < 10) {
                this.deadline = System.currentTimeMillis() + 5000L;
            }

            if (this.clickCount > 10) {
                if (this.deadline < System.currentTimeMillis()) {
                    this.longPress = 1;
                } else {
                    this.longPress = 0;
                }
            }
        }

        // A release resets long-press tracking. Board coordinates come from subtracting the offset
        // chosen by the same rule that places the posted frame, so a tap lines up with what is on
        // screen.
        if (action == MotionEvent.ACTION_UP) {
            this.deadline = System.currentTimeMillis();
            this.clickCount = 0;

            if (this.pressState == 1) {
                this.effectTimers[4] = 0;
                this.effectTimers[5] = 3;
                this.effectX[5] = x;
                this.effectY[5] = y;

                if (this.spawnDelay == 0 && this.transitionTicks == 0 && this.rightLayoutTimer == 0 || this.leftLayoutTimer > 0) {
                    this.selectDropZone(x - this.offsetXLeft, y - this.offsetY);
                } else {
                    this.selectDropZone(x - this.offsetXRight, y - this.offsetY);
                }
            } else if (this.releasePending == 1) {
                for (int idx = 0; idx < 9; idx++) {
                    this.effectTimers[idx] = 0;
                }

                // Travel is measured from the last down position, which effectX[4] and effectY[4]
                // still hold after the timers are cleared.
                int dy = Math.abs(this.effectY[4] - y);
                int dx = Math.abs(this.effectX[4] - x);

                // Vertical travel shows the tap effect, and only travel below dragThreshold also
                // selects a drop zone. Horizontal travel below the threshold is a tap, and longer
                // horizontal travel is a swipe. Example with threshold 75: down at (100, 100) and
                // up at (300, 120) give dx 200 and dy 20, a swipe to the right.
                if (dy > dx) {
                    this.effectTimers[4] = 0;
                    this.effectTimers[5] = 3;
                    this.effectX[5] = x;
                    this.effectY[5] = y;

                    // a short vertical drag counts as a tap
                    if (dy < this.dragThreshold) {
                        if (this.spawnDelay == 0 && this.transitionTicks == 0 && this.rightLayoutTimer == 0 || this.leftLayoutTimer > 0) {
                            this.selectDropZone(x - this.offsetXLeft, y - this.offsetY);
                        } else {
                            this.selectDropZone(x - this.offsetXRight, y - this.offsetY);
                        }
                    }
                } else if (dx < this.dragThreshold) {
                    this.effectTimers[4] = 0;
                    this.effectTimers[5] = 3;
                    this.effectX[5] = x;
                    this.effectY[5] = y;

                    if (this.spawnDelay == 0 && this.transitionTicks == 0 && this.rightLayoutTimer == 0 || this.leftLayoutTimer > 0) {
                        this.selectDropZone(x - this.offsetXLeft, y - this.offsetY);
                    } else {
                        this.selectDropZone(x - this.offsetXRight, y - this.offsetY);
                    }
                } else if (this.effectX[4] > x) {
                    // swipe to the left
                    this.effectTimers[2] = 3;
                    this.effectX[2] = x;
                    this.effectY[2] = y;
                } else {
                    // swipe to the right
                    this.effectTimers[3] = 3;
                    this.effectX[3] = x;
                    this.effectY[3] = y;
                }
            }

            // The gesture is over. Repeats of ACTION_UP on later passes find both flags at 0 and
            // only reset deadline and clickCount.
            this.pressState = 0;
            this.releasePending = 0;
        }
    }

    /**
     * Maps a board-relative point to one of three zones, scaled from board x 13 to 100, 98 to 152
     * and 150 to 236, all spanning y 0 to 335. Zones are tested left to right, so points in the
     * overlaps go to the earlier zone. A point in no zone leaves hitZone as it was. Example at
     * scale 1: (120, 200) misses the left zone and lands in the centre one, giving
     * KEYCODE_DPAD_DOWN, a drop at column 7.
     */
    private void selectDropZone(int x, int y) {
        final Rect left = new Rect((int) (this.scale * 100) * 13 / 100, 0, (int) (this.scale * 100) * 100 / 100,
                (int) (this.scale * 100) * 335 / 100);
        final Rect center = new Rect((int) (this.scale * 100) * 98 / 100, 0, (int) (this.scale * 100) * 152 / 100,
                (int) (this.scale * 100) * 335 / 100);
        final Rect right = new Rect((int) (this.scale * 100) * 150 / 100, 0, (int) (this.scale * 100) * 236 / 100,
                (int) (this.scale * 100) * 335 / 100);

        if (isInside(x, y, left) == 1) {
            this.hitZone = KeyEvent.KEYCODE_DPAD_LEFT;
        } else if (isInside(x, y, center) == 1) {
            this.hitZone = KeyEvent.KEYCODE_DPAD_DOWN;
        } else if (isInside(x, y, right) == 1) {
            this.hitZone = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
    }

    /**
     * Called once per pass of run's loop. Phase 1 acts only once nextFrameTime has passed: it may
     * make an auto-play drop, rearms the timer and advances tickCounter. It runs a full game step
     * on every third expiry and advances a running spin on every expiry. Phase 2 posts frameBitmap
     * to the surface whenever a step, spin or drop asked for it.
     */
    private void update() {
        // Phase 1 : Timing and bonus handling
        {
            // medalsPerFrame gives the medals released when a spin stops on each portrait
            // position. frameAdjustTable gives the lamps added by positions 2, 6 and 8: 1, 2 and
            // 1. levelBonuses gives the shower type each lamp count starts: types 1, 2, 1, 3 and 4
            // for counts 4, 7, 10, 13 and 15, and 0 for the rest.
            final int[] medalsPerFrame = {10, 3, 5, 5, 3, 3, 5, 3, 5, 3};
            final int[] frameAdjustTable = new int[10];
            frameAdjustTable[2] = 1;
            frameAdjustTable[6] = 2;
            frameAdjustTable[8] = 1;

            final int[] levelBonuses = new int[16];
            levelBonuses[4] = 1;
            levelBonuses[7] = 2;
            levelBonuses[10] = 1;
            levelBonuses[13] = 3;
            levelBonuses[15] = 4;

            // Frame timing and auto-play drop
            if (System.currentTimeMillis() > this.nextFrameTime) {
                // Auto-play drop while a press has outlasted deadline. A roll of randomBetween(1,
                // 100) below 30 (29 values) picks the left zone, 30 to 59 the centre and 60 to 89
                // the right; 90 to 100 (11 values) drops nothing. The drop itself mirrors the one
                // in run.
                if (MedalsManiaEGLib.autoPlay == 1 && this.longPress == 1
                        && this.showerType == 0) {
                    int roll = randomBetween(1, 100);
                    int zone = 0;

                    if (roll < 30) {
                        zone = 1;
                    } else if (roll < 60) {
                        zone = 2;
                    } else if (roll < 90) {
                        zone = 3;
                    }

                    if (zone != 0) {
                        if (MedalsManiaEGLib.medals > 0) {
                            if (DroppedMedals.state[this.lane] == 0) {
                                MedalsManiaEGLib.medals--;
                                DroppedMedals.state[this.lane] = 1;
                                DroppedMedals.y[this.lane] = 16;
                                DroppedMedals.step[this.lane] = 0;

                                if (zone == 1) {
                                    DroppedMedals.x[this.lane] = 76;
                                    DroppedMedals.column[this.lane] = 3;
                                } else if (zone == 2) {
                                    DroppedMedals.x[this.lane] = 118;
                                    DroppedMedals.column[this.lane] = 7;
                                } else {
                                    DroppedMedals.x[this.lane] = 160;
                                    DroppedMedals.column[this.lane] = 11;
                                }
                            }

                            this.startIntro();
                            this.needsRedraw = 1;
                        } else if (this.messageTimer == 0) {
                            this.triggerBonus();
                        }
                    }
                }

                // The period follows the stage at this moment, so the step that enters a shower is
                // still followed by a 100 ms wait.
                if (this.stage < 6) {
                    this.nextFrameTime = System.currentTimeMillis() + (1000 / 10);
                } else {
                    this.nextFrameTime = System.currentTimeMillis() + (1000 / 30);
                }

                this.tickCounter++;

                if (this.tickCounter > 2) this.tickCounter = 0;

            // This block and the spin handling after it sit inside the timer check above; that
            // check closes at the brace marked as the end of the game update. A game step
            // therefore runs on every third timer expiry, while the spin advances on every expiry.
            if (this.tickCounter == 0) {
                this.drawBackground();

                // Stages 0 to 5 run the same five updates in the same order: drops and marker,
                // upper-shelf commits, upper-shelf drawing, falling medals with lower-shelf
                // decisions, then lower-shelf drawing and commits. Each helper reads stage itself,
                // so a decision made in one stage takes effect later. For example, lower-shelf
                // moves chosen in stage 0 slide during stages 1 and 2 and are committed in stage
                // 3.
                switch (this.stage) {
                    case 0: {
                        this.band = 0;
                        // bombArmed is cleared at the start of every cycle.
                        MedalsManiaEGLib.bombArmed = 0;
                        this.drawTitle(this.band);
                        this.updateFalling();
                        this.updateMoves();
                        this.updateSlots();
                        this.updateColumns();
                        this.updateBlocks();
                        this.stage++;
                        // lane advances on every normal stage, so a slot comes round again 12
                        // stages later.
                        this.lane++;

                        if (this.lane > 11) this.lane = 0;

                        break;
                    }

                    case 1: {
                        this.band = 1;
                        this.drawTitle(this.band);
                        this.updateFalling();
                        this.updateMoves();
                        this.updateSlots();
                        this.updateColumns();
                        this.updateBlocks();
                        this.stage++;
                        this.lane++;

                        if (this.lane > 11) this.lane = 0;

                        break;
                    }

                    case 2: {
                        this.band = 2;
                        this.drawTitle(this.band);
                        this.updateFalling();
                        this.updateMoves();
                        this.updateSlots();
                        this.updateColumns();
                        this.updateBlocks();
                        this.stage++;
                        this.lane++;

                        if (this.lane > 11) this.lane = 0;

                        break;
                    }

                    case 3: {
                        this.band = 3;
                        this.drawTitle(this.band);
                        this.updateFalling();
                        this.updateMoves();
                        this.updateSlots();
                        this.updateColumns();
                        this.updateBlocks();
                        this.stage++;
                        this.lane++;

                        if (this.lane > 11) this.lane = 0;

                        // With a shower armed, stage 3 counts itself, and on the sixth count the
                        // cycle jumps to stage 6 instead of 4. Stages 4 and 5, with their payout,
                        // wait until the shower ends and returns to stage 4.
                        if (this.showerType != 0) {
                            this.bonusTicks++;

                            if (this.bonusTicks > 5) {
                                this.stage = 6;
                            }
                        }

                        break;
                    }

                    case 4: {
                        this.band = 2;
                        this.drawTitle(this.band);
                        this.updateFalling();
                        this.updateMoves();
                        this.updateSlots();
                        this.updateColumns();
                        this.updateBlocks();

                        // A payout lane is drawn only while its slot 0 holds a medal. A lane whose
                        // slot 0 is empty is cleared, the same stack rule the shelves use.
                        for (int seq = 0; seq < 14; seq++) {
                            for (int slot = 0; slot < 12; slot++) {
                                if (PayoutMedals.present[seq][0] != 0) {
                                    if (PayoutMedals.present[seq][slot] != 0) {
                                        this.drawIcon(2, PayoutMedals.x[seq][slot], PayoutMedals.y[seq][slot]);
                                    }
                                } else {
                                    PayoutMedals.present[seq][slot] = 0;
                                }
                            }
                        }

                        this.stage++;
                        this.lane++;

                        if (this.lane > 11) this.lane = 0;

                        break;
                    }

                    case 5: {
                        this.band = 1;
                        this.drawTitle(this.band);
                        this.updateFalling();
                        this.updateMoves();
                        this.updateSlots();
                        this.updateColumns();
                        this.updateBlocks();

                        // Every payout medal is drawn once at a random spot near the lower left
                        // and removed, and their count plus pendingMedals is added to medals. The
                        // popup and sound are skipped when no medal was drawn, even if
                        // pendingMedals was not 0.
                        int paid = 0;

                        for (int row = 0; row < 14; row++) {
                            for (int cp = 0; cp < 12; cp++) {
                                if (PayoutMedals.present[row][cp] != 0) {
                                    this.drawIcon(1, randomBetween(20, 75), randomBetween(260, 270) + 106);
                                    PayoutMedals.present[row][cp] = 0;
                                    paid++;
                                }
                            }
                        }

                        if (paid != 0) {
                            this.scorePopTimers[4] = 10;
                            this.scorePopValues[4] = paid;
                            playGameSound(0);
                        }

                        MedalsManiaEGLib.medals += (paid + MedalsManiaEGLib.pendingMedals);
                        MedalsManiaEGLib.pendingMedals = 0;

                        if (MedalsManiaEGLib.medals > 999999999) MedalsManiaEGLib.medals = 999999999;

                        this.stage = 0;
                        this.lane++;

                        if (this.lane > 11) this.lane = 0;

                        break;
                    }

                    // Shower stages paint the pre-shower snapshot over the whole board, then spawn
                    // and draw the bonus medals for phases 4 down to 0, one phase per step. The
                    // medals move 50 px per step until they land at phase 0. The start sound plays
                    // only in the first.
                    case 6: {
                        Rect sr = new Rect(0, 0, 379, 386);
                        this.gameCanvas.drawBitmap(this.overlayBitmap, sr, sr, null);
                        this.spawnBonusMedals(this.showerType, 4);
                        this.drawPending(4);
                        playGameSound(4);
                        this.stage++;
                        break;
                    }

                    case 7: {
                        Rect sr = new Rect(0, 0, 379, 386);
                        this.gameCanvas.drawBitmap(this.overlayBitmap, sr, sr, null);
                        this.spawnBonusMedals(this.showerType, 3);
                        this.drawPending(3);
                        this.stage++;
                        break;
                    }

                    case 8: {
                        Rect sr = new Rect(0, 0, 379, 386);
                        this.gameCanvas.drawBitmap(this.overlayBitmap, sr, sr, null);
                        this.spawnBonusMedals(this.showerType, 2);
                        this.drawPending(2);
                        this.stage++;
                        break;
                    }

                    case 9: {
                        Rect sr = new Rect(0, 0, 379, 386);
                        this.gameCanvas.drawBitmap(this.overlayBitmap, sr, sr, null);
                        this.spawnBonusMedals(this.showerType, 1);
                        this.drawPending(1);
                        this.stage++;
                        break;
                    }

                    case 10: {
                        Rect sr = new Rect(0, 0, 379, 386);
                        this.gameCanvas.drawBitmap(this.overlayBitmap, sr, sr, null);
                        this.spawnBonusMedals(this.showerType, 0);
                        this.drawPending(0);
                        // Stage 11 has no case in the switch; it waits for the render phase to
                        // post and turn it into 4.
                        this.stage = 11;
                        break;
                    }

                    default:
                        break;
                }

                // Prizes are drawn after the medals, so they sit above them, and in every stage,
                // shower stages included.
                this.updatePrizes();

                // Only normal stages refresh the snapshot, and it is taken before the frame
                // overlay, lamps and counter are drawn.
                if (this.stage < 7) {
                    Rect sr = new Rect(0, 0, 379, 386);
                    this.backCanvas.drawBitmap(this.frameBitmap, sr, sr, null);
                }

                this.drawFrame();
                this.drawNumber(MedalsManiaEGLib.medals, 101, 357);

                // While a spin runs, the spin code below draws the portrait instead, and
                // rightLayoutTimer is held at 20000.
                if (this.showerType == 0) {
                    if (this.spawnDelay <= 0) {
                        this.drawPortrait(this.spinFrame);
                    } else {
                        this.rightLayoutTimer = 20000;
                    }
                }

                // Blink: even ticks light only the target count, and odd ticks show all 15 lamps
                // with the old count lit. When the blink ends, the new count may start a shower
                // through levelBonuses, and a count without an entry sets showerType to 0.
                if (this.transitionTicks > 0) {
                    this.transitionTicks--;

                    if (this.transitionTicks % 2 == 0) {
                        this.drawIndicators(this.targetLevel);
                    } else {
                        this.drawPanelIcons(this.level);
                    }

                    if (this.transitionTicks == 0) {
                        this.level = this.targetLevel;
                        this.showerType = levelBonuses[this.level];
                        this.bonusTicks = 0;
                        this.tickCounter = 0;
                        this.spawnDelay = 0;
                    }
                } else {
                    this.drawIndicators(this.level);
                }

                // Each popup grows 3 points in text size and rises 30 px per step. With 9 steps
                // left it is drawn at size 27 and y 310; with 0 left, at size 54 and y 40.
                // Positive values use their slot's color, negative values red, and 0 is not drawn.
                for (int we = 0; we < 5; we++) {
                    if (this.scorePopTimers[we] > 0) {
                        this.scorePopTimers[we]--;
                        final int[] popColors = {0xFF0000FF, 0xFF00FFFF, 0xFF444444, 0xFF00FF00, 0xFFFF00FF};

                        final Paint p = new Paint();
                        p.setAntiAlias(true);
                        p.setStyle(Paint.Style.FILL);
                        p.setTextSize(24 + (10 - this.scorePopTimers[we]) * 3);

                        if (this.scorePopValues[we] > 0) {
                            p.setColor(popColors[we]);
                            this.gameCanvas.drawText(String.valueOf(this.scorePopValues[we]), 30 + we * 20 + randomBetween(1, 20), 340 - ((10 - this.scorePopTimers[we]) * 30), p);
                        } else if (this.scorePopValues[we] < 0) {
                            p.setColor(Color.RED);
                            this.gameCanvas.drawText(String.valueOf(this.scorePopValues[we]), 30 + we * 20 + randomBetween(1, 20), 340 - ((10 - this.scorePopTimers[we]) * 30), p);
                        }
                    }
                }

                // Attract panel shown until the first drop. A translucent grey band from y 80 to
                // 230 shows one prize kind for 21 steps. The prize slides right 20 px per step
                // from x -60 and alternates prize sheets, and a prompt blinks on even steps. The
                // value line shows '???' for kinds 5 to 7, whose entries here are 0, 'Bomb' beside
                // kind 5 and 'Back to Start' beside the -5000 kind 8.
                if (this.introActive == 0) {
                    final int[] prizeValues = new int[11];
                    prizeValues[0] = 1000;
                    prizeValues[1] = 500;
                    prizeValues[2] = 100;
                    prizeValues[3] = 50;
                    prizeValues[4] = 2000;
                    prizeValues[8] = -5000;
                    prizeValues[9] = 3000;
                    prizeValues[10] = 4000;

                    final Paint p = new Paint();
                    p.setAntiAlias(true);
                    p.setStyle(Paint.Style.FILL);

                    p.setColor(Color.argb(200, 200, 200, 200));
                    this.gameCanvas.drawRect(new Rect(0, 80, 379, 230), p);

                    p.setColor(Color.BLACK);
                    p.setTextSize(24);

                    if (this.introTick % 2 == 0) {
                        this.gameCanvas.drawText("** Tap To Start **", 80, 110, p);
                    }

                    drawSprite(this.introIndex, -60 + this.introTick * 20, 115, 0, this.introTick % 2);

                    if (prizeValues[this.introIndex] < 0) {
                        p.setColor(Color.RED);
                    } else {
                        p.setColor(Color.BLUE);
                    }

                    if (prizeValues[this.introIndex] == 0) {
                        this.gameCanvas.drawText("Medal :  ???", 30, 210, p);

                        if (this.introIndex == 5) {
                            this.gameCanvas.drawText("Bomb", 210, 210, p);
                        }
                    } else {
                        this.gameCanvas.drawText("Medal :  " + String.valueOf(prizeValues[this.introIndex]), 30, 210, p);

                        if (this.introIndex == 8) {
                            this.gameCanvas.drawText("Back to Start", 210, 210, p);
                        }
                    }

                    this.introTick++;

                    if (this.introTick > 20) {
                        this.introTick = 0;
                        this.introIndex++;

                        if (this.introIndex > 10) this.introIndex = 0;
                    }

                    p.setStyle(Paint.Style.STROKE);
                    p.setColor(Color.RED);
                    this.gameCanvas.drawRect(new Rect(0, 80, 379, 230), p);
                }

                this.needsRedraw = 1;
            } else {
                // Timer expiries that do not run a game step sleep 10 ms, the only sleep in the
                // game loop.
                try {
                    Thread.sleep(10L);
                } catch (Exception ex) {
                }
            }

            // Runs on every timer expiry, three times as often as game steps, so the portrait
            // turns three positions per normal step.
            if (this.spawnDelay > 0) {
                this.spawnDelay--;
                this.spinFrame++;

                if (this.spinFrame > 9) this.spinFrame = 0;

                this.drawPortrait(this.spinFrame);

                // When the spin stops, medalsPerFrame[spinFrame] medals, at most 10, go into drop
                // slots 12 to 21. They alternate between a left and a right spot near y 153 to
                // 160. Their step of 16 sends them straight to landing in updateFalling, skipping
                // the pins. Example: a spin from frame 0 with spawnDelay 30 stops on (0 + 30) % 10
                // = 0 and releases 10 medals and no lamps.
                if (this.spawnDelay == 0) {
                    for (int q = 0; q < medalsPerFrame[this.spinFrame]; q++) {
                        DroppedMedals.state[q + 12] = 1;
                        DroppedMedals.y[q + 12] = randomBetween(153, 160);

                        if (q % 2 == 0) {
                            DroppedMedals.x[q + 12] = randomBetween(44, 60);
                        } else {
                            DroppedMedals.x[q + 12] = randomBetween(174, 190);
                        }

                        DroppedMedals.step[q + 12] = 16;
                        this.drawIcon(2, DroppedMedals.x[q + 12], DroppedMedals.y[q + 12]);
                    }

                    // Positions 2, 6 and 8 add lamps, with a 10-step blink. Reaching 15 caps the
                    // count and owes 2 to 5 extra full showers, rolled again each time 15 is
                    // reached.
                    if (frameAdjustTable[this.spinFrame] != 0) {
                        this.targetLevel += frameAdjustTable[this.spinFrame];

                        if (this.targetLevel > 15) this.targetLevel = 15;

                        if (this.targetLevel == 15) this.pendingBonus = randomBetween(2, 5);

                        this.transitionTicks = 10;
                    }
                }

                this.needsRedraw = 1;
            }
            } // --- end of game update ---

        }

        // Phase 2 : Render frame to screen
        {
            // Nothing reaches the screen unless a step, a spin tick or a drop drew into
            // frameBitmap since the last post.
            if (this.needsRedraw == 1) {
                Canvas canvas;

                // Stages above 5, the shower stages and stage 11, post the frame twice. The first
                // copy sits 1 px right and down, and the second, after an 83 ms busy wait, at the
                // exact offset, which makes the board jolt. Each post draws the message box and
                // effects again, spending their timers twice per frame.
                if (this.stage > 5) {
                    // Exceptions from locking, drawing or posting are caught and ignored, so a
                    // failed post just loses that frame.
                    try {
                        synchronized (this.holder) {
                            canvas = this.holder.lockCanvas();

                            if (canvas != null) {
                                canvas.drawColor(Color.BLACK);

                                if (this.scale == 1) {
                                    Rect sr = new Rect(0, 0, 379, 386);
                                    Rect dr;

                                    // Same placement rule as touch mapping: the left offset unless
                                    // a spin, a blink or rightLayoutTimer is active, and even then
                                    // the left offset while leftLayoutTimer is positive.
                                    if (this.spawnDelay == 0 && this.transitionTicks == 0 && this.rightLayoutTimer == 0) {
                                        dr = new Rect(this.offsetXLeft + 1, this.offsetY + 1, this.offsetXLeft + 1 + (int) (100 * this.scale) * 379 / 100, this.offsetY + 1 + (int) (100 * this.scale) * 386 / 100);
                                    } else if (this.leftLayoutTimer > 0) {
                                        dr = new Rect(this.offsetXLeft + 1, this.offsetY + 1, this.offsetXLeft + 1 + (int) (100 * this.scale) * 379 / 100, this.offsetY + 1 + (int) (100 * this.scale) * 386 / 100);
                                    } else {
                                        dr = new Rect(this.offsetXRight + 1, this.offsetY + 1, this.offsetXRight + 1 + (int) (100 * this.scale) * 379 / 100, this.offsetY + 1 + (int) (100 * this.scale) * 386 / 100);
                                    }
                                    canvas.drawBitmap(this.frameBitmap, sr, dr, null);
                                } else {
                                    int scaledHeight = (int) (100 * this.scale) * 386 / 100;
                                    int scaledWidth = (int) (100 * this.scale) * 379 / 100;
                                    // Any scale other than exactly 1 builds a new filtered, scaled
                                    // copy of the frame on every post.
                                    Bitmap scaledFrame = Bitmap.createScaledBitmap(this.frameBitmap, scaledWidth, scaledHeight, true);

                                    if (this.spawnDelay == 0 && this.transitionTicks == 0 && this.rightLayoutTimer == 0) {
                                        canvas.drawBitmap(scaledFrame, this.offsetXLeft + 1, this.offsetY + 1, null);
                                    } else if (this.leftLayoutTimer > 0) {
                                        canvas.drawBitmap(scaledFrame, this.offsetXLeft + 1, this.offsetY + 1, null);
                                    } else {
                                        canvas.drawBitmap(scaledFrame, this.offsetXRight + 1, this.offsetY + 1, null);
                                    }
                                }

                                // Message box: a grey shadow, a red border and a white panel with
                                // one or two lines of black text from the string resources. Its
                                // coordinates are board numbers added to the offset but not
                                // multiplied by scale, so on a scaled board it keeps a fixed size
                                // in screen pixels.
                                if (this.messageTimer > 0) {
                                    final Paint p = new Paint();
                                    p.setAntiAlias(true);
                                    p.setStyle(Paint.Style.FILL);

                                    if (this.spawnDelay != 0 || this.transitionTicks != 0 || this.rightLayoutTimer != 0) {
                                        if (this.leftLayoutTimer > 0) {
                                            p.setTextSize(16);
                                            p.setColor(Color.GRAY);
                                            canvas.drawRect(new Rect(16 + this.offsetXLeft, 176 + this.offsetY, 236 + this.offsetXLeft + 50, 231 + this.offsetY), p);
                                            p.setColor(Color.RED);
                                            canvas.drawRect(new Rect(15 + this.offsetXLeft, 175 + this.offsetY, 235 + this.offsetXLeft + 50, 230 + this.offsetY), p);
                                            p.setColor(Color.WHITE);
                                            canvas.drawRect(new Rect(16 + this.offsetXLeft, 176 + this.offsetY, 233 + this.offsetXLeft + 50, 228 + this.offsetY), p);
                                            p.setColor(Color.BLACK);

                                            if (this.messageType == 0) {
                                                canvas.drawText((String) this.getResources().getText(R.string.no_medals_1), 30 + this.offsetXLeft, 200 + this.offsetY, p);
                                                canvas.drawText((String) this.getResources().getText(R.string.no_medals_2), 30 + this.offsetXLeft, 220 + this.offsetY, p);
                                            } else if (this.messageType == 1) {
                                                canvas.drawText((String) this.getResources().getText(R.string.message_1), 30 + this.offsetXLeft, 200 + this.offsetY, p);
                                            } else if (this.messageType == 2) {
                                                canvas.drawText((String) this.getResources().getText(R.string.message_2a), 30 + this.offsetXLeft, 200 + this.offsetY, p);
                                                canvas.drawText((String) this.getResources().getText(R.string.message_2b), 30 + this.offsetXLeft, 220 + this.offsetY, p);
                                            }
                                        } else {
                                            p.setTextSize(16);
                                            p.setColor(Color.GRAY);
                                            canvas.drawRect(new Rect(16 + this.offsetXRight, 176 + this.offsetY, 236 + this.offsetXRight + 50, 231 + this.offsetY), p);
                                            p.setColor(Color.RED);
                                            canvas.drawRect(new Rect(15 + this.offsetXRight, 175 + this.offsetY, 235 + this.offsetXRight + 50, 230 + this.offsetY), p);
                                            p.setColor(Color.WHITE);
                                            canvas.drawRect(new Rect(16 + this.offsetXRight, 176 + this.offsetY, 233 + this.offsetXRight + 50, 228 + this.offsetY), p);
                                            p.setColor(Color.BLACK);

                                            if (this.messageType == 0) {
                                                canvas.drawText((String) this.getResources().getText(R.string.no_medals_1), 30 + this.offsetXRight, 200 + this.offsetY, p);
                                                canvas.drawText((String) this.getResources().getText(R.string.no_medals_2), 30 + this.offsetXRight, 220 + this.offsetY, p);
                                            } else if (this.messageType == 1) {
                                                canvas.drawText((String) this.getResources().getText(R.string.message_1), 30 + this.offsetXRight, 200 + this.offsetY, p);
                                            } else if (this.messageType == 2) {
                                                canvas.drawText((String) this.getResources().getText(R.string.message_2a), 30 + this.offsetXRight, 200 + this.offsetY, p);
                                                canvas.drawText((String) this.getResources().getText(R.string.message_2b), 30 + this.offsetXRight, 220 + this.offsetY, p);
                                            }
                                        }
                                    } else {
                                        p.setTextSize(16);
                                        p.setColor(Color.GRAY);
                                        canvas.drawRect(new Rect(16 + this.offsetXLeft, 176 + this.offsetY, 236 + this.offsetXLeft + 50, 231 + this.offsetY), p);
                                        p.setColor(Color.RED);
                                        canvas.drawRect(new Rect(15 + this.offsetXLeft, 175 + this.offsetY, 235 + this.offsetXLeft + 50, 230 + this.offsetY), p);
                                        p.setColor(Color.WHITE);
                                        canvas.drawRect(new Rect(16 + this.offsetXLeft, 176 + this.offsetY, 233 + this.offsetXLeft + 50, 228 + this.offsetY), p);
                                        p.setColor(Color.BLACK);

                                        if (this.messageType == 0) {
                                            canvas.drawText((String) this.getResources().getText(R.string.no_medals_1), 30 + this.offsetXLeft, 200 + this.offsetY, p);
                                            canvas.drawText((String) this.getResources().getText(R.string.no_medals_2), 30 + this.offsetXLeft, 220 + this.offsetY, p);
                                        } else if (this.messageType == 1) {
                                            canvas.drawText((String) this.getResources().getText(R.string.message_1), 30 + this.offsetXLeft, 200 + this.offsetY, p);
                                        } else if (this.messageType == 2) {
                                            canvas.drawText((String) this.getResources().getText(R.string.message_2a), 30 + this.offsetXLeft, 200 + this.offsetY, p);
                                            canvas.drawText((String) this.getResources().getText(R.string.message_2b), 30 + this.offsetXLeft, 220 + this.offsetY, p);
                                        }
                                    }
                                    this.messageTimer--;
                                }

                                this.drawEffects(canvas);
                            }
                            this.holder.unlockCanvasAndPost(canvas);
                        }
                    } catch (Exception exc) {
                    }

                    // The wait holds gameThread, so no input is processed until both posts are
                    // done.
                    delay(5);

                    try {
                        synchronized (this.holder) {
                            canvas = this.holder.lockCanvas();

                            if (canvas != null) {
                                canvas.drawColor(Color.BLACK);

                                if (this.scale == 1) {
                                    Rect sr = new Rect(0, 0, 379, 386);
                                    Rect dr;

                                    if (this.spawnDelay == 0 && this.transitionTicks == 0 && this.rightLayoutTimer == 0) {
                                        dr = new Rect(this.offsetXLeft, this.offsetY, this.offsetXLeft + (int) (100 * this.scale) * 379 / 100, this.offsetY + (int) (100 * this.scale) * 386 / 100);
                                    } else if (this.leftLayoutTimer > 0) {
                                        dr = new Rect(this.offsetXLeft, this.offsetY, this.offsetXLeft + (int) (100 * this.scale) * 379 / 100, this.offsetY + (int) (100 * this.scale) * 386 / 100);
                                    } else {
                                        dr = new Rect(this.offsetXRight, this.offsetY, this.offsetXRight + (int) (100 * this.scale) * 379 / 100, this.offsetY + (int) (100 * this.scale) * 386 / 100);
                                    }
                                    canvas.drawBitmap(this.frameBitmap, sr, dr, null);
                                } else {
                                    int scaledHeight = (int) (100 * this.scale) * 386 / 100;
                                    int scaledWidth = (int) (100 * this.scale) * 379 / 100;
                                    Bitmap scaledFrame = Bitmap.createScaledBitmap(this.frameBitmap, scaledWidth, scaledHeight, true);

                                    if (this.spawnDelay == 0 && this.transitionTicks == 0 && this.rightLayoutTimer == 0) {
                                        canvas.drawBitmap(scaledFrame, this.offsetXLeft, this.offsetY, null);
                                    } else if (this.leftLayoutTimer > 0) {
                                        canvas.drawBitmap(scaledFrame, this.offsetXLeft, this.offsetY, null);
                                    } else {
                                        canvas.drawBitmap(scaledFrame, this.offsetXRight, this.offsetY, null);
                                    }
                                }

                                if (this.messageTimer > 0) {
                                    final Paint p = new Paint();
                                    p.setAntiAlias(true);
                                    p.setStyle(Paint.Style.FILL);

                                    if (this.spawnDelay != 0 || this.transitionTicks != 0 || this.rightLayoutTimer != 0) {
                                        if (this.leftLayoutTimer > 0) {
                                            p.setTextSize(16);
                                            p.setColor(Color.GRAY);
                                            canvas.drawRect(new Rect(16 + this.offsetXLeft, 176 + this.offsetY, 236 + this.offsetXLeft + 50, 231 + this.offsetY), p);
                                            p.setColor(Color.RED);
                                            canvas.drawRect(new Rect(15 + this.offsetXLeft, 175 + this.offsetY, 235 + this.offsetXLeft + 50, 230 + this.offsetY), p);
                                            p.setColor(Color.WHITE);
                                            canvas.drawRect(new Rect(16 + this.offsetXLeft, 176 + this.offsetY, 233 + this.offsetXLeft + 50, 228 + this.offsetY), p);
                                            p.setColor(Color.BLACK);

                                            if (this.messageType == 0) {
                                                canvas.drawText((String) this.getResources().getText(R.string.no_medals_1), 30 + this.offsetXLeft, 200 + this.offsetY, p);
                                                canvas.drawText((String) this.getResources().getText(R.string.no_medals_2), 30 + this.offsetXLeft, 220 + this.offsetY, p);
                                            } else if (this.messageType == 1) {
                                                canvas.drawText((String) this.getResources().getText(R.string.message_1), 30 + this.offsetXLeft, 200 + this.offsetY, p);
                                            } else if (this.messageType == 2) {
                                                canvas.drawText((String) this.getResources().getText(R.string.message_2a), 30 + this.offsetXLeft, 200 + this.offsetY, p);
                                                canvas.drawText((String) this.getResources().getText(R.string.message_2b), 30 + this.offsetXLeft, 220 + this.offsetY, p);
                                            }
                                        } else {
                                            p.setTextSize(16);
                                            p.setColor(Color.GRAY);
                                            canvas.drawRect(new Rect(16 + this.offsetXRight, 176 + this.offsetY, 236 + this.offsetXRight + 50, 231 + this.offsetY), p);
                                            p.setColor(Color.RED);
                                            canvas.drawRect(new Rect(15 + this.offsetXRight, 175 + this.offsetY, 235 + this.offsetXRight + 50, 230 + this.offsetY), p);
                                            p.setColor(Color.WHITE);
                                            canvas.drawRect(new Rect(16 + this.offsetXRight, 176 + this.offsetY, 233 + this.offsetXRight + 50, 228 + this.offsetY), p);
                                            p.setColor(Color.BLACK);

                                            if (this.messageType == 0) {
                                                canvas.drawText((String) this.getResources().getText(R.string.no_medals_1), 30 + this.offsetXRight, 200 + this.offsetY, p);
                                                canvas.drawText((String) this.getResources().getText(R.string.no_medals_2), 30 + this.offsetXRight, 220 + this.offsetY, p);
                                            } else if (this.messageType == 1) {
                                                canvas.drawText((String) this.getResources().getText(R.string.message_1), 30 + this.offsetXRight, 200 + this.offsetY, p);
                                            } else if (this.messageType == 2) {
                                                canvas.drawText((String) this.getResources().getText(R.string.message_2a), 30 + this.offsetXRight, 200 + this.offsetY, p);
                                                canvas.drawText((String) this.getResources().getText(R.string.message_2b), 30 + this.offsetXRight, 220 + this.offsetY, p);
                                            }
                                        }
                                    } else {
                                        p.setTextSize(16);
                                        p.setColor(Color.GRAY);
                                        canvas.drawRect(new Rect(16 + this.offsetXLeft, 176 + this.offsetY, 236 + this.offsetXLeft + 50, 231 + this.offsetY), p);
                                        p.setColor(Color.RED);
                                        canvas.drawRect(new Rect(15 + this.offsetXLeft, 175 + this.offsetY, 235 + this.offsetXLeft + 50, 230 + this.offsetY), p);
                                        p.setColor(Color.WHITE);
                                        canvas.drawRect(new Rect(16 + this.offsetXLeft, 176 + this.offsetY, 233 + this.offsetXLeft + 50, 228 + this.offsetY), p);
                                        p.setColor(Color.BLACK);

                                        if (this.messageType == 0) {
                                            canvas.drawText((String) this.getResources().getText(R.string.no_medals_1), 30 + this.offsetXLeft, 200 + this.offsetY, p);
                                            canvas.drawText((String) this.getResources().getText(R.string.no_medals_2), 30 + this.offsetXLeft, 220 + this.offsetY, p);
                                        } else if (this.messageType == 1) {
                                            canvas.drawText((String) this.getResources().getText(R.string.message_1), 30 + this.offsetXLeft, 200 + this.offsetY, p);
                                        } else if (this.messageType == 2) {
                                            canvas.drawText((String) this.getResources().getText(R.string.message_2a), 30 + this.offsetXLeft, 200 + this.offsetY, p);
                                            canvas.drawText((String) this.getResources().getText(R.string.message_2b), 30 + this.offsetXLeft, 220 + this.offsetY, p);
                                        }
                                    }
                                    this.messageTimer--;
                                }

                                this.drawEffects(canvas);
                            }
                            this.holder.unlockCanvasAndPost(canvas);
                        }
                    } catch (Exception exc) {
                    }
                } else {
                    // Normal stages post once, at the exact offset.
                    try {
                        synchronized (this.holder) {
                            canvas = this.holder.lockCanvas();

                            if (canvas != null) {
                                canvas.drawColor(Color.BLACK);

                                if (this.scale == 1) {
                                    Rect sr = new Rect(0, 0, 379, 386);
                                    Rect dr;

                                    if (this.spawnDelay == 0 && this.transitionTicks == 0 && this.rightLayoutTimer == 0) {
                                        dr = new Rect(this.offsetXLeft, this.offsetY, this.offsetXLeft + (int) (100 * this.scale) * 379 / 100, this.offsetY + (int) (100 * this.scale) * 386 / 100);
                                    } else if (this.leftLayoutTimer > 0) {
                                        dr = new Rect(this.offsetXLeft, this.offsetY, this.offsetXLeft + (int) (100 * this.scale) * 379 / 100, this.offsetY + (int) (100 * this.scale) * 386 / 100);
                                    } else {
                                        dr = new Rect(this.offsetXRight, this.offsetY, this.offsetXRight + (int) (100 * this.scale) * 379 / 100, this.offsetY + (int) (100 * this.scale) * 386 / 100);
                                    }
                                    canvas.drawBitmap(this.frameBitmap, sr, dr, null);
                                } else {
                                    int scaledHeight = (int) (100 * this.scale) * 386 / 100;
                                    int scaledWidth = (int) (100 * this.scale) * 379 / 100;
                                    Bitmap scaledFrame = Bitmap.createScaledBitmap(this.frameBitmap, scaledWidth, scaledHeight, true);

                                    if (this.spawnDelay == 0 && this.transitionTicks == 0 && this.rightLayoutTimer == 0) {
                                        canvas.drawBitmap(scaledFrame, this.offsetXLeft, this.offsetY, null);
                                    } else if (this.leftLayoutTimer > 0) {
                                        canvas.drawBitmap(scaledFrame, this.offsetXLeft, this.offsetY, null);
                                    } else {
                                        canvas.drawBitmap(scaledFrame, this.offsetXRight, this.offsetY, null);
                                    }
                                }

                                if (this.messageTimer > 0) {
                                    final Paint p = new Paint();
                                    p.setAntiAlias(true);
                                    p.setStyle(Paint.Style.FILL);

                                    if (this.spawnDelay != 0 || this.transitionTicks != 0 || this.rightLayoutTimer != 0) {
                                        if (this.leftLayoutTimer > 0) {
                                            p.setTextSize(16);
                                            p.setColor(Color.GRAY);
                                            canvas.drawRect(new Rect(16 + this.offsetXLeft, 176 + this.offsetY, 236 + this.offsetXLeft + 50, 231 + this.offsetY), p);
                                            p.setColor(Color.RED);
                                            canvas.drawRect(new Rect(15 + this.offsetXLeft, 175 + this.offsetY, 235 + this.offsetXLeft + 50, 230 + this.offsetY), p);
                                            p.setColor(Color.WHITE);
                                            canvas.drawRect(new Rect(16 + this.offsetXLeft, 176 + this.offsetY, 233 + this.offsetXLeft + 50, 228 + this.offsetY), p);
                                            p.setColor(Color.BLACK);

                                            if (this.messageType == 0) {
                                                canvas.drawText((String) this.getResources().getText(R.string.no_medals_1), 30 + this.offsetXLeft, 200 + this.offsetY, p);
                                                canvas.drawText((String) this.getResources().getText(R.string.no_medals_2), 30 + this.offsetXLeft, 220 + this.offsetY, p);
                                            } else if (this.messageType == 1) {
                                                canvas.drawText((String) this.getResources().getText(R.string.message_1), 30 + this.offsetXLeft, 200 + this.offsetY, p);
                                            } else if (this.messageType == 2) {
                                                canvas.drawText((String) this.getResources().getText(R.string.message_2a), 30 + this.offsetXLeft, 200 + this.offsetY, p);
                                                canvas.drawText((String) this.getResources().getText(R.string.message_2b), 30 + this.offsetXLeft, 220 + this.offsetY, p);
                                            }
                                        } else {
                                            p.setTextSize(16);
                                            p.setColor(Color.GRAY);
                                            canvas.drawRect(new Rect(16 + this.offsetXRight, 176 + this.offsetY, 236 + this.offsetXRight + 50, 231 + this.offsetY), p);
                                            p.setColor(Color.RED);
                                            canvas.drawRect(new Rect(15 + this.offsetXRight, 175 + this.offsetY, 235 + this.offsetXRight + 50, 230 + this.offsetY), p);
                                            p.setColor(Color.WHITE);
                                            canvas.drawRect(new Rect(16 + this.offsetXRight, 176 + this.offsetY, 233 + this.offsetXRight + 50, 228 + this.offsetY), p);
                                            p.setColor(Color.BLACK);

                                            if (this.messageType == 0) {
                                                canvas.drawText((String) this.getResources().getText(R.string.no_medals_1), 30 + this.offsetXRight, 200 + this.offsetY, p);
                                                canvas.drawText((String) this.getResources().getText(R.string.no_medals_2), 30 + this.offsetXRight, 220 + this.offsetY, p);
                                            } else if (this.messageType == 1) {
                                                canvas.drawText((String) this.getResources().getText(R.string.message_1), 30 + this.offsetXRight, 200 + this.offsetY, p);
                                            } else if (this.messageType == 2) {
                                                canvas.drawText((String) this.getResources().getText(R.string.message_2a), 30 + this.offsetXRight, 200 + this.offsetY, p);
                                                canvas.drawText((String) this.getResources().getText(R.string.message_2b), 30 + this.offsetXRight, 220 + this.offsetY, p);
                                            }
                                        }
                                    } else {
                                        p.setTextSize(16);
                                        p.setColor(Color.GRAY);
                                        canvas.drawRect(new Rect(16 + this.offsetXLeft, 176 + this.offsetY, 236 + this.offsetXLeft + 50, 231 + this.offsetY), p);
                                        p.setColor(Color.RED);
                                        canvas.drawRect(new Rect(15 + this.offsetXLeft, 175 + this.offsetY, 235 + this.offsetXLeft + 50, 230 + this.offsetY), p);
                                        p.setColor(Color.WHITE);
                                        canvas.drawRect(new Rect(16 + this.offsetXLeft, 176 + this.offsetY, 233 + this.offsetXLeft + 50, 228 + this.offsetY), p);
                                        p.setColor(Color.BLACK);

                                        if (this.messageType == 0) {
                                            canvas.drawText((String) this.getResources().getText(R.string.no_medals_1), 30 + this.offsetXLeft, 200 + this.offsetY, p);
                                            canvas.drawText((String) this.getResources().getText(R.string.no_medals_2), 30 + this.offsetXLeft, 220 + this.offsetY, p);
                                        } else if (this.messageType == 1) {
                                            canvas.drawText((String) this.getResources().getText(R.string.message_1), 30 + this.offsetXLeft, 200 + this.offsetY, p);
                                        } else if (this.messageType == 2) {
                                            canvas.drawText((String) this.getResources().getText(R.string.message_2a), 30 + this.offsetXLeft, 200 + this.offsetY, p);
                                            canvas.drawText((String) this.getResources().getText(R.string.message_2b), 30 + this.offsetXLeft, 220 + this.offsetY, p);
                                        }
                                    }
                                    this.messageTimer--;
                                }

                                this.drawEffects(canvas);
                            }
                            this.holder.unlockCanvasAndPost(canvas);
                        }
                    } catch (Exception exc) {
                    }
                }

                // Cleared whether or not the post succeeded, so a failed post is not retried.
                this.needsRedraw = 0;

                // Stage 11 is only set by the last shower phase. Returning to stage 4 resumes the
                // normal cycle and re-enables drops, because showerType is cleared.
                if (this.stage > 10) {
                    this.stage = 4;
                    this.showerType = 0;
                }
            }
        }
    }

    /**
     * Runs on the input thread and only records the touch; gesture handling waits for gameThread's
     * next pass. The stored action keeps any pointer-index bits, while the switch below masks
     * them, so a second finger also hides the hint and shows the control view. Returning true
     * keeps the moves and release of the gesture coming to this view.
     */
    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        this.touchX = (int) event.getX();
        this.touchY = (int) event.getY();
        this.touchAction = event.getAction();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Nothing in this class makes hintView visible again after a touch hides it.
                if (MedalsManiaEGLib.hintView.getVisibility() == View.VISIBLE) {
                    MedalsManiaEGLib.hintView.setVisibility(View.INVISIBLE);
                }
                MedalsManiaEGLib.controlView.setVisibility(View.VISIBLE);
                break;
        }

        return true;
    }

    /**
     * Fits the 379 by 386 board to the surface. scale is the smaller of width / 382 and height /
     * 388, held between 0.75 and 2.5. The board is centred vertically, and horizontally when it
     * fits. Example 1080 by 1920: the ratios are 2.83 and 4.95, the cap gives scale 2.5, and the
     * board is (int)(250) * 379 / 100 = 947 by 965. The offsets are x (1080 - 947) / 2 = 66 and y
     * (1920 - 965) / 2 = 477.
     */
    @Override
    public final void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        this.scale = this.surfaceWidth / 382f;
        this.scaleY = this.surfaceHeight / 388f;

        if (this.scale > this.scaleY) this.scale = this.scaleY;

        if (this.scale > 2.5) {
            this.scale = 2.50f;
        } else if (this.scale < 0.75) {
            this.scale = 0.75f;
        }

        // dragThreshold follows the new scale, for example 125 px at scale 2.5.
        this.dragThreshold = (int) (100 * this.scale) * 50 / 100;

        // A board wider than the surface is possible only when the 0.75 floor applies. It then
        // gets two placements: its left edge on the surface's left, or its right edge on the
        // surface's right. Example: width 240 at scale 0.75 gives a board 75 * 379 / 100 = 284
        // wide, so offsetXLeft is 0 and offsetXRight is 240 - 284 = -44.
        if (this.surfaceWidth >= (int) (100 * this.scale) * 379 / 100) {
            this.offsetXLeft = (this.surfaceWidth - (int) (100 * this.scale) * 379 / 100) / 2;
            this.offsetXRight = this.offsetXLeft;
        } else {
            this.offsetXLeft = 0;
            this.offsetXRight = this.surfaceWidth - (int) (100 * this.scale) * 379 / 100;
        }

        this.offsetY = (this.surfaceHeight - (int) (100 * this.scale) * 386 / 100) / 2;
        // Drops any half-finished gesture, since the offsets it started under may have changed.
        this.pressState = 0;
        this.releasePending = 0;
        this.setFocusable(true);
    }

    /**
     * Clears the stop flag before starting a fresh thread; otherwise the new run loop would exit
     * at once.
     */
    @Override
    public final void surfaceCreated(final SurfaceHolder holder) {
        MedalsManiaEGLib.stopped = false;
        this.gameThread = new Thread(this);
        this.gameThread.start();
        this.setFocusable(true);
    }

    /**
     * Pauses and stops the game, then waits in a loop until busyFlag falls, so any load or step in
     * progress completes. It then joins gameThread, whose loop ends on the stopped flag, and
     * ignores interruptions of the join. Afterwards gameThread is null, and surfaceCreated makes a
     * new one.
     */
    @Override
    public final void surfaceDestroyed(final SurfaceHolder holder) {
        MedalsManiaEGLib.paused = true;
        MedalsManiaEGLib.stopped = true;

        while (this.busyFlag == 1) {
        }

        try {
            this.gameThread.join();
        } catch (final Exception e) {
        }

        this.gameThread = null;
    }

    /**
     * Draws and advances the lower shelf, LowerShelf's 14 columns by 7 rows of stacks, with row 6
     * at the payout edge. Every normal stage draws it, and stages 1 and 2 slide the stacks that
     * updateColumns flagged. Stage 3 commits those moves, turns falling bottom-row stacks into
     * payout medals, nudges prizes and applies the armed bomb. Flags live in slot 0 of a stack and
     * apply to the whole stack.
     */
    private void updateBlocks() {
        int[] payoutSlots = new int[14];

        for(int t2 = 0 ; t2 < 7 ; t2++) {
            for(int k2 = 0 ; k2 < 14 ; k2++) {
                // A stack exists only while slot 0 holds a medal. Any stack with an empty slot 0
                // is wiped in slots 0 to 14, so LowerShelf stacks need room for at least 15
                // entries.
                if(LowerShelf.present[k2][t2][0] != 0) {
                    for(int i2 = 0; i2 < 12; i2++) {
                        if(LowerShelf.present[k2][t2][i2] != 0) {
                            drawIcon(1, LowerShelf.x[k2][t2][i2], LowerShelf.y[k2][t2][i2]);
                        }
                    }
                } else {
                    for(int i2 = 0; i2 < 15; i2++) {
                        LowerShelf.present[k2][t2][i2] = 0;
                    }
                }
            }
        }

        if(this.stage == 1 || this.stage == 2) {
            for(int t2 = 0 ; t2 < 7 ; t2++) {
                for(int k2 = 0 ; k2 < 14 ; k2++) {
                    for(int i2 = 0 ; i2 < 12 ; i2++) {
                        if(LowerShelf.present[k2][t2][0] == 0) continue;
                        if(LowerShelf.present[k2][t2][i2] == 0) continue;

                        // Positions change here but cells do not. Falling stacks drop 5 px per
                        // stage with a wobble of up to 2 px either way. A fall 2 also drifts 3 px
                        // right, and in rows 0 and 1 a plain fall drifts left by column / 3 px;
                        // for example column 9 drifts 3 px. Sideways flags move a stack 6 px per
                        // stage.
                        if(LowerShelf.fall[k2][t2][0] != 0) {
                            LowerShelf.y[k2][t2][i2] = LowerShelf.y[k2][t2][i2] + 5;

                            LowerShelf.x[k2][t2][i2] = LowerShelf.x[k2][t2][i2] - 2 + randomBetween(0, 4);

                            if(LowerShelf.fall[k2][t2][0] == 2) {
                                LowerShelf.x[k2][t2][i2] = LowerShelf.x[k2][t2][i2] + 3;
                            } else if(t2 < 2) {
                                LowerShelf.x[k2][t2][i2] = LowerShelf.x[k2][t2][i2] - (k2 / 3);
                            }
                        }

                        if(LowerShelf.moveLeft[k2][t2][0] == 1) {
                            LowerShelf.x[k2][t2][i2] = LowerShelf.x[k2][t2][i2] - 6;
                        }

                        if(LowerShelf.moveRight[k2][t2][0] == 1) {
                            LowerShelf.x[k2][t2][i2] = LowerShelf.x[k2][t2][i2] + 6;
                        }
                    }
                }
            }
        } else if(this.stage == 3) {
            // An armed bomb fires with about a 10% chance per stage 3. Below 1000 medals it only
            // shows message 1; otherwise it shows message 2 and the count goes to 0. Either way
            // the bomb is disarmed.
            if(MedalsManiaEGLib.bombArmed == 1 && randomBetween(0, 100) < 10) {
                if(MedalsManiaEGLib.medals < 1000) {
                    this.messageTimer = 20;
                    this.messageType = 1;
                    playGameSound(1);
                } else {
                    this.messageTimer = 20;
                    this.messageType = 2;
                    MedalsManiaEGLib.medals = 0;
                    playGameSound(1);
                }

                MedalsManiaEGLib.bombArmed = 0;
            }

            // payoutSlots tracks the next free slot of each payout lane during this pass.
            for(int k2 = 0 ; k2 < 14 ; k2++) {
                payoutSlots[k2] = 0;
            }

            // Rows are handled from the bottom, row 6, upward. A stack that falls into the row
            // below lands in a row already handled this pass, so it moves only once.
            for(int t2 = 0 ; t2 < 7 ; t2++) {
                for(int k2 = 0 ; k2 < 14 ; k2++) {
                    boolean flag = false;

                    if(LowerShelf.present[k2][6 - t2][0] == 0) continue;

                    if(LowerShelf.fall[k2][6 - t2][0] != 0) {
                        flag = true;
                    } else if(t2 == 0 && MedalsManiaEGLib.bombArmed == 1) {
                        if(MedalsManiaEGLib.medals != 0 && randomBetween(0, 100) < 10) {
                            flag = true;
                        }
                    }

                    if(flag) {
                        // A stack falling from a row above row 6 goes to the next row, straight
                        // down for fall 1 or one column right for fall 2, and takes that row's
                        // rest positions. The destination's flags are cleared, and medals are
                        // written slot by slot onto the same indices, so the combined stack is as
                        // tall as the taller of the two.
                        if(t2 != 0) {
                            if(LowerShelf.fall[k2][6 - t2][0] == 2) {
                                LowerShelf.moveRight[k2 + 1][7 - t2][0] = 0;
                                LowerShelf.moveLeft[k2 + 1][7 - t2][0] = 0;
                                LowerShelf.fall[k2 + 1][7 - t2][0] = 0;

                                for(int i2 = 0 ; i2 < 12 ; i2++) {
                                    if(LowerShelf.present[k2][6 - t2][i2] != 0) {
                                        LowerShelf.present[k2 + 1][7 - t2][i2] = 1;

                                        if(7 - t2 == 1) {
                                            LowerShelf.x[k2 + 1][7 - t2][i2] = 27 + (k2 + 1) * 15 + randomBetween(0, 5);
                                            LowerShelf.y[k2 + 1][7 - t2][i2] = 252 - i2 * 2;
                                        } else if(7 - t2 == 2) {
                                            LowerShelf.x[k2 + 1][7 - t2][i2] = 20 + (k2 + 1) * 15 + randomBetween(0, 5);
                                            LowerShelf.y[k2 + 1][7 - t2][i2] = 261 - i2 * 2;
                                        } else if(7 - t2 == 3) {
                                            LowerShelf.x[k2 + 1][7 - t2][i2] = 19 + (k2 + 1) * 15 + randomBetween(0, 5);
                                            LowerShelf.y[k2 + 1][7 - t2][i2] = 271 - i2 * 2;
                                        } else if(7 - t2 == 4) {
                                            LowerShelf.x[k2 + 1][7 - t2][i2] = 20 + (k2 + 1) * 15 + randomBetween(0, 5);
                                            LowerShelf.y[k2 + 1][7 - t2][i2] = 281 - i2 * 2;
                                        } else if(7 - t2 == 5) {
                                            LowerShelf.x[k2 + 1][7 - t2][i2] = 21 + (k2 + 1) * 15 + randomBetween(0, 5);
                                            LowerShelf.y[k2 + 1][7 - t2][i2] = 291 - i2 * 2;
                                        } else {
                                            LowerShelf.x[k2 + 1][7 - t2][i2] = 21 + (k2 + 1) * 15 + randomBetween(0, 5);
                                            LowerShelf.y[k2 + 1][7 - t2][i2] = 301 - i2 * 2;
                                        }
                                    }
                                }
                            } else {
                                LowerShelf.moveRight[k2][7 - t2][0] = 0;
                                LowerShelf.moveLeft[k2][7 - t2][0] = 0;
                                LowerShelf.fall[k2][7 - t2][0] = 0;

                                for(int i2 = 0 ; i2 < 12 ; i2++) {
                                    if(LowerShelf.present[k2][6 - t2][i2] != 0) {
                                        LowerShelf.present[k2][7 - t2][i2] = 1;

                                        if(7 - t2 == 1) {
                                            LowerShelf.x[k2][7 - t2][i2] = 27 + k2 * 15 + randomBetween(0, 5);
                                            LowerShelf.y[k2][7 - t2][i2] = 252 - i2 * 2;
                                        } else if(7 - t2 == 2) {
                                            LowerShelf.x[k2][7 - t2][i2] = 20 + k2 * 15 + randomBetween(0, 5);
                                            LowerShelf.y[k2][7 - t2][i2] = 261 - i2 * 2;
                                        } else if(7 - t2 == 3) {
                                            LowerShelf.x[k2][7 - t2][i2] = 19 + k2 * 15 + randomBetween(0, 5);
                                            LowerShelf.y[k2][7 - t2][i2] = 271 - i2 * 2;
                                        } else if(7 - t2 == 4) {
                                            LowerShelf.x[k2][7 - t2][i2] = 20 + k2 * 15 + randomBetween(0, 5);
                                            LowerShelf.y[k2][7 - t2][i2] = 281 - i2 * 2;
                                        } else if(7 - t2 == 5) {
                                            LowerShelf.x[k2][7 - t2][i2] = 21 + k2 * 15 + randomBetween(0, 5);
                                            LowerShelf.y[k2][7 - t2][i2] = 291 - i2 * 2;
                                        } else {
                                            LowerShelf.x[k2][7 - t2][i2] = 21 + k2 * 15 + randomBetween(0, 5);
                                            LowerShelf.y[k2][7 - t2][i2] = 301 - i2 * 2;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Every medal of a bottom-row stack that falls becomes a payout medal.
                            // x is spread by up to ±30 px, clamped to 20..215, and mapped to one
                            // of 14 lanes. Example: payoutX 95 goes to lane (95 - 20) / 15 = 5.
                            for(int i2 = 0 ; i2 < 12 ; i2++) {
                                if(LowerShelf.present[k2][6][i2] == 0) continue;

                                int payoutX = (k2 * 15) + 20;
                                payoutX -= randomBetween(0, 30);
                                payoutX += randomBetween(0, 30);

                                if(payoutX < 20) payoutX = 20;
                                if(payoutX > 215) payoutX = 215;

                                int lane = (payoutX - 20) / 15;

                                if(lane > 13) lane = 13;

                                // Only the first medal of a falling bottom stack can nudge prizes.
                                // Prize 0 is pushed by column 13, or rarely 12; prize 1 by column
                                // 0, or rarely 1; prize 2 by column 5; prize 3 by column 10. A
                                // prize of kind 2, 3 or 8 moves more often: for prizes 0 and 1, >
                                // 20 passes 80 of 101 rolls against 40 for > 60, and prizes 2 and
                                // 3 use 25 and 70.
                                if(i2 == 0) {
                                    if(Prizes.active[0] == 1) {
                                        int threshold = 60;

                                        if(Prizes.kind[0] == 2 || Prizes.kind[0] == 3 || Prizes.kind[0] == 8) {
                                            threshold = 20;
                                        }

                                        if(k2 == 13 && randomBetween(0, 100) > threshold || k2 == 12 && randomBetween(0, 100) > 90) {
                                            // Each nudge moves the prize 1 px toward the edge and
                                            // swaps its sheet. Past 255 it is flagged, and
                                            // updatePrizes pays it.
                                            Prizes.toggle[0] = (Prizes.toggle[0] + 1) % 2;
                                            Prizes.posY[0]++;
                                            if(Prizes.posY[0] > 255) Prizes.falling[0] = 1;
                                        }
                                    }

                                    if(Prizes.active[1] == 1) {
                                        int threshold = 60;

                                        if(Prizes.kind[1] == 2 || Prizes.kind[1] == 3 || Prizes.kind[1] == 8) {
                                            threshold = 20;
                                        }

                                        if(k2 == 0 && randomBetween(0, 100) > threshold || k2 == 1 && randomBetween(0, 100) > 90) {
                                            Prizes.toggle[1] = (Prizes.toggle[1] + 1) % 2;
                                            Prizes.posY[1]++;
                                            if(Prizes.posY[1] > 255) Prizes.falling[1] = 1;
                                        }
                                    }

                                    if(Prizes.active[2] == 1) {
                                        int threshold = 70;

                                        if(Prizes.kind[2] == 2 || Prizes.kind[2] == 3 || Prizes.kind[2] == 8) {
                                            threshold = 25;
                                        }

                                        if(k2 == 5 && randomBetween(0, 100) > threshold) {
                                            Prizes.toggle[2] = (Prizes.toggle[2] + 1) % 2;
                                            Prizes.posY[2]++;
                                            if(Prizes.posY[2] > 255) Prizes.falling[2] = 1;
                                        }
                                    }

                                    if(Prizes.active[3] == 1) {
                                        int threshold = 70;

                                        if(Prizes.kind[3] == 2 || Prizes.kind[3] == 3 || Prizes.kind[3] == 8) {
                                            threshold = 25;
                                        }

                                        if(k2 == 10 && randomBetween(0, 100) > threshold) {
                                            Prizes.toggle[3] = (Prizes.toggle[3] + 1) % 2;
                                            Prizes.posY[3]++;
                                            if(Prizes.posY[3] > 255) Prizes.falling[3] = 1;
                                        }
                                    }
                                }

                                // The medal joins its lane at the next free slot, 2 px lower per
                                // slot from y 315. A lane holds 12, and any further medals in the
                                // same pass overwrite slot 11.
                                PayoutMedals.present[lane][payoutSlots[lane]] = 1;
                                PayoutMedals.x[lane][payoutSlots[lane]] = payoutX;
                                PayoutMedals.y[lane][payoutSlots[lane]] = payoutSlots[lane] * 2 + 315;
                                payoutSlots[lane]++;

                                if(payoutSlots[lane] > 11) payoutSlots[lane] = 11;
                            }
                        }

                        // The source stack and its flags are cleared once handled, whether it
                        // moved down or paid out.
                        for(int i2 = 0 ; i2 < 12 ; i2++) {
                            LowerShelf.present[k2][6 - t2][i2] = 0;
                        }

                        LowerShelf.moveRight[k2][6 - t2][0] = 0;
                        LowerShelf.moveLeft[k2][6 - t2][0] = 0;
                        LowerShelf.fall[k2][6 - t2][0] = 0;

                        continue;
                    }

                    // A sideways move shifts the stack to the neighbouring cell in the same row,
                    // again slot by slot. When dropOff is set, the stack is only removed, pushed
                    // off the shelf. updateColumns sets a move with dropOff 0 only where a
                    // neighbour exists, which keeps k2 - 1 and k2 + 1 within 0 to 13.
                    if(LowerShelf.moveLeft[k2][6 - t2][0] == 1) {
                        if(LowerShelf.dropOff[k2][6 - t2][0] == 0) {
                            LowerShelf.moveRight[k2 - 1][6 - t2][0] = 0;
                            LowerShelf.moveLeft[k2 - 1][6 - t2][0] = 0;
                            LowerShelf.fall[k2 - 1][6 - t2][0] = 0;

                            for(int i2 = 0 ; i2 < 12 ; i2++) {
                                if(LowerShelf.present[k2][6 - t2][i2] != 0) {
                                    LowerShelf.present[k2 - 1][6 - t2][i2] = 1;

                                    if(6 - t2 == 0) {
                                        LowerShelf.x[k2 - 1][6 - t2][i2] = (k2 - 1) * 16 + 30 + randomBetween(0, 5);
                                        LowerShelf.y[k2 - 1][6 - t2][i2] = 243 - i2 * 2;
                                    } else if(6 - t2 == 1) {
                                        LowerShelf.x[k2 - 1][6 - t2][i2] = (k2 - 1) * 15 + 27 + randomBetween(0, 5);
                                        LowerShelf.y[k2 - 1][6 - t2][i2] = 252 - i2 * 2;
                                    } else if(6 - t2 == 2) {
                                        LowerShelf.x[k2 - 1][6 - t2][i2] = (k2 - 1) * 15 + 20 + randomBetween(0, 5);
                                        LowerShelf.y[k2 - 1][6 - t2][i2] = 261 - i2 * 2;
                                    } else if(6 - t2 == 3) {
                                        LowerShelf.x[k2 - 1][6 - t2][i2] = (k2 - 1) * 15 + 19 + randomBetween(0, 5);
                                        LowerShelf.y[k2 - 1][6 - t2][i2] = 271 - i2 * 2;
                                    } else if(6 - t2 == 4) {
                                        LowerShelf.x[k2 - 1][6 - t2][i2] = (k2 - 1) * 15 + 20 + randomBetween(0, 5);
                                        LowerShelf.y[k2 - 1][6 - t2][i2] = 281 - i2 * 2;
                                    } else if(6 - t2 == 5) {
                                        LowerShelf.x[k2 - 1][6 - t2][i2] = (k2 - 1) * 15 + 21 + randomBetween(0, 5);
                                        LowerShelf.y[k2 - 1][6 - t2][i2] = 291 - i2 * 2;
                                    } else {
                                        LowerShelf.x[k2 - 1][6 - t2][i2] = (k2 - 1) * 15 + 21 + randomBetween(0, 5);
                                        LowerShelf.y[k2 - 1][6 - t2][i2] = 301 - i2 * 2;
                                    }
                                }
                            }
                        }

                        for(int i2 = 0 ; i2 < 12 ; i2++) {
                            LowerShelf.present[k2][6 - t2][i2] = 0;
                        }

                        LowerShelf.moveRight[k2][6 - t2][0] = 0;
                        LowerShelf.moveLeft[k2][6 - t2][0] = 0;
                        LowerShelf.fall[k2][6 - t2][0] = 0;
                        LowerShelf.dropOff[k2][6 - t2][0] = 0;
                    } else if(LowerShelf.moveRight[k2][6 - t2][0] == 1) {
                        if(LowerShelf.dropOff[k2][6 - t2][0] == 0) {
                            LowerShelf.moveRight[k2 + 1][6 - t2][0] = 0;
                            LowerShelf.moveLeft[k2 + 1][6 - t2][0] = 0;
                            LowerShelf.fall[k2 + 1][6 - t2][0] = 0;

                            for(int i2 = 0 ; i2 < 12 ; i2++) {
                                if(LowerShelf.present[k2][6 - t2][i2] != 0) {
                                    LowerShelf.present[k2 + 1][6 - t2][i2] = 1;

                                    if(6 - t2 == 0) {
                                        LowerShelf.x[k2 + 1][6 - t2][i2] = (k2 + 1) * 16 + 30 + randomBetween(0, 5);
                                        LowerShelf.y[k2 + 1][6 - t2][i2] = 243 - i2 * 2;
                                    } else if(6 - t2 == 1) {
                                        LowerShelf.x[k2 + 1][6 - t2][i2] = (k2 + 1) * 15 + 27 + randomBetween(0, 5);
                                        LowerShelf.y[k2 + 1][6 - t2][i2] = 252 - i2 * 2;
                                    } else if(6 - t2 == 2) {
                                        LowerShelf.x[k2 + 1][6 - t2][i2] = (k2 + 1) * 15 + 20 + randomBetween(0, 5);
                                        LowerShelf.y[k2 + 1][6 - t2][i2] = 261 - i2 * 2;
                                    } else if(6 - t2 == 3) {
                                        LowerShelf.x[k2 + 1][6 - t2][i2] = (k2 + 1) * 15 + 19 + randomBetween(0, 5);
                                        LowerShelf.y[k2 + 1][6 - t2][i2] = 271 - i2 * 2;
                                    } else if(6 - t2 == 4) {
                                        LowerShelf.x[k2 + 1][6 - t2][i2] = (k2 + 1) * 15 + 20 + randomBetween(0, 5);
                                        LowerShelf.y[k2 + 1][6 - t2][i2] = 281 - i2 * 2;
                                    } else if(6 - t2 == 5) {
                                        LowerShelf.x[k2 + 1][6 - t2][i2] = (k2 + 1) * 15 + 21 + randomBetween(0, 5);
                                        LowerShelf.y[k2 + 1][6 - t2][i2] = 291 - i2 * 2;
                                    } else {
                                        LowerShelf.x[k2 + 1][6 - t2][i2] = (k2 + 1) * 15 + 21 + randomBetween(0, 5);
                                        LowerShelf.y[k2 + 1][6 - t2][i2] = 301 - i2 * 2;
                                    }
                                }
                            }
                        }

                        for(int i2 = 0 ; i2 < 12 ; i2++) {
                            LowerShelf.present[k2][6 - t2][i2] = 0;
                        }

                        LowerShelf.moveRight[k2][6 - t2][0] = 0;
                        LowerShelf.moveLeft[k2][6 - t2][0] = 0;
                        LowerShelf.fall[k2][6 - t2][0] = 0;
                        LowerShelf.dropOff[k2][6 - t2][0] = 0;
                    }
                }
            }
        }
    }

    /**
     * Handles medals pushed off the upper shelf, FallingMedals in 12 columns, and decides
     * lower-shelf motion. Stages 0 to 3 draw those medals and move them 6 px down, and stage 4
     * drops each into the row 0 stack of its column. In stage 0, medals arriving on a row 0 stack
     * push it, and each fall ripples down row by row; updateBlocks carries out those flags in
     * stages 1 to 3. Stage 2 adds the armed bomb's pushes at both edges.
     */
    private void updateColumns() {
        if(this.stage == 0 || this.stage == 1 || this.stage == 2) {
            for(int t2 = 0 ; t2 < 12 ; t2++) {
                for(int k = 0 ; k < 12 ; k++) {
                    // A falling column exists only while its slot 0 holds a medal; otherwise the
                    // whole column is cleared.
                    if(FallingMedals.present[t2][0] != 0) {
                        if(FallingMedals.present[t2][k] != 0) {
                            this.drawIcon(1, FallingMedals.x[t2][k], FallingMedals.y[t2][k]);
                            FallingMedals.y[t2][k] = FallingMedals.y[t2][k] + 6;
                        }
                    } else {
                        FallingMedals.present[t2][k] = 0;
                    }
                }
            }

            if(this.stage == 0) {
                for(int l2 = 0 ; l2 < 6 ; l2++) {
                    if(FallingMedals.present[l2][0] == 0) continue;
                    if(LowerShelf.present[l2][0][0] == 0) continue;

                    if(l2 != 0) {
                        if(LowerShelf.present[l2 - 1][0][0] == 0) {
                            if(randomBetween(0, 100) < 70) {
                                LowerShelf.moveLeft[l2][0][0] = 1;
                                continue;
                            }
                        }
                    }

                    if(l2 != 11) {
                        if(LowerShelf.present[l2 + 1][0][0] == 0) {
                            if(randomBetween(0, 100) < 70) {
                                LowerShelf.moveRight[l2][0][0] = 1;
                                continue;
                            }
                        }
                    }

                    int stacked = 0;

                    for(int i2 = 0 ; i2 < 12 ; i2++) {
                        if(FallingMedals.present[l2][i2] != 0) {
                            stacked++;
                        }

                        if(LowerShelf.present[l2][0][i2] != 0) {
                            stacked++;
                        }
                    }

                    if(stacked > 8 || randomBetween(0, 100) < 40) {
                        LowerShelf.fall[l2][0][0] = 1;
                    }
                }

                for(int l2 = 6 ; l2 < 12 ; l2++) {
                    if(FallingMedals.present[l2][0] == 0) continue;
                    if(LowerShelf.present[l2][0][0] == 0) continue;

                    if(l2 != 11) {
                        if(LowerShelf.present[l2 + 1][0][0] == 0) {
                            if(randomBetween(0, 100) < 70) {
                                LowerShelf.moveRight[l2][0][0] = 1;
                                continue;
                            }
                        }
                    }

                    if(l2 != 0) {
                        if(LowerShelf.present[l2 - 1][0][0] == 0) {
                            if(randomBetween(0, 100) < 70) {
                                LowerShelf.moveLeft[l2][0][0] = 1;
                                continue;
                            }
                        }
                    }

                    if(l2 == 11) {
                        if(randomBetween(0, 100) < 80) {
                            int stacked = 0;

                            for(int i2 = 0 ; i2 < 12 ; i2++) {
                                if(FallingMedals.present[l2][i2] != 0) {
                                    stacked++;
                                }

                                if(LowerShelf.present[l2][0][i2] != 0) {
                                    stacked++;
                                }
                            }

                            if(stacked > 8 || randomBetween(0, 100) < 40) {
                                LowerShelf.fall[l2][0][0] = 2;
                            }

                            continue;
                        }
                    }

                    int stacked = 0;

                    for(int i2 = 0 ; i2 < 12 ; i2++) {
                        if(FallingMedals.present[l2][i2] != 0) {
                            stacked++;
                        }

                        if(LowerShelf.present[l2][0][i2] != 0) {
                            stacked++;
                        }
                    }

                    if(stacked > 8 || randomBetween(0, 100) < 40) {
                        LowerShelf.fall[l2][0][0] = 1;
                    }
                }

                for(int l2 = 0 ; l2 < 6 ; l2++) {
                    if(LowerShelf.fall[l2][0][0] == 1) {
                        if(LowerShelf.present[l2][1][0] != 0) {
                            if(l2 != 0) {
                                if(LowerShelf.present[l2 - 1][1][0] == 0) {
                                    if(randomBetween(0, 100) < 70) {
                                        LowerShelf.moveLeft[l2][1][0] = 1;
                                        continue;
                                    }
                                }
                            }

                            if(l2 != 12) {
                                if(LowerShelf.present[l2 + 1][1][0] == 0) {
                                    if(randomBetween(0, 100) < 70) {
                                        LowerShelf.moveRight[l2][1][0] = 1;
                                        continue;
                                    }
                                }
                            }

                            LowerShelf.fall[l2][1][0] = 1;
                        }
                    }
                }

                for(int l2 = 6 ; l2 < 13 ; l2++) {
                    if(LowerShelf.fall[l2][0][0] == 1 || l2 == 12 && LowerShelf.fall[l2 - 1][0][0] == 2) {
                        if(LowerShelf.present[l2][1][0] != 0) {
                            if(l2 != 12) {
                                if(LowerShelf.present[l2 + 1][1][0] == 0) {
                                    if(randomBetween(0, 100) < 70) {
                                        LowerShelf.moveRight[l2][1][0] = 1;
                                        continue;
                                    }
                                }
                            }

                            if(l2 != 0) {
                                if(LowerShelf.present[l2 - 1][1][0] == 0) {
                                    if(randomBetween(0, 100) < 70) {
                                        LowerShelf.moveLeft[l2][1][0] = 1;
                                        continue;
                                    }
                                }
                            }

                            if(l2 == 12) {
                                if(randomBetween(0, 100) < 80) {
                                    LowerShelf.fall[l2][1][0] = 2;
                                    continue;
                                }
                            }

                            LowerShelf.fall[l2][1][0] = 1;
                        }
                    }
                }

                for(int r = 0 ; r < 5 ; r++) {
                    for(int r2 = 0 ; r2 < 7 ; r2++) {
                        if(LowerShelf.fall[r2][r + 1][0] == 1 || r2 == 13 && LowerShelf.fall[r2 - 1][r + 1][0] == 2) {
                            if(LowerShelf.present[r2][r + 2][0] != 0) {
                                if(r2 == 0) {
                                    if(randomBetween(0, 100) < 50) {
                                        LowerShelf.moveLeft[r2][r + 2][0] = 1;
                                        LowerShelf.dropOff[r2][r + 2][0] = 1;

                                        if(r < 3) {
                                            if(randomBetween(0, 100) < 50) {
                                                LowerShelf.moveLeft[r2][r + 3][0] = 1;
                                                LowerShelf.dropOff[r2][r + 3][0] = 1;
                                            }
                                        }

                                        continue;
                                    }
                                }

                                if(r2 != 0) {
                                    if(LowerShelf.present[r2 - 1][r + 2][0] == 0) {
                                        if(randomBetween(0, 100) < 70) {
                                            LowerShelf.moveLeft[r2][r + 2][0] = 1;
                                            continue;
                                        }
                                    }
                                }

                                if(r2 != 13) {
                                    if(LowerShelf.present[r2 + 1][r + 2][0] == 0) {
                                        if(randomBetween(0, 100) < 70) {
                                            LowerShelf.moveRight[r2][r + 2][0] = 1;
                                            continue;
                                        }
                                    }
                                }

                                LowerShelf.fall[r2][r + 2][0] = 1;
                            }
                        }
                    }
                }

                for(int rr2 = 0 ; rr2 < 4 ; rr2++) {
                    if(LowerShelf.present[1][rr2 + 2][0] != 0 && LowerShelf.fall[1][rr2 + 2][0] == 1 && LowerShelf.present[0][rr2 + 2][0] != 0 && LowerShelf.fall[0][rr2 + 2][0] == 0 && LowerShelf.moveRight[0][rr2 + 2][0] == 0 && LowerShelf.moveLeft[0][rr2 + 2][0] == 0 && randomBetween(0, 100) < 40) {
                        LowerShelf.moveLeft[0][rr2 + 2][0] = 1;
                        LowerShelf.dropOff[0][rr2 + 2][0] = 1;
                    }
                }

                for(int r = 0 ; r < 5 ; r++) {
                    for(int r2 = 7 ; r2 < 14 ; r2++) {
                        if(LowerShelf.fall[r2][r + 1][0] == 1 || r2 == 13 && LowerShelf.fall[r2 - 1][r + 1][0] == 2) {
                            if(LowerShelf.present[r2][r + 2][0] != 0) {
                                if(r2 == 13) {
                                    if(randomBetween(0, 100) < 40) {
                                        LowerShelf.moveRight[r2][r + 2][0] = 1;
                                        LowerShelf.dropOff[r2][r + 2][0] = 1;

                                        if(r < 3) {
                                            if(randomBetween(0, 100) < 40) {
                                                LowerShelf.moveRight[r2][r + 3][0] = 1;
                                                LowerShelf.dropOff[r2][r + 3][0] = 1;
                                            }
                                        }

                                        continue;
                                    }
                                }

                                if(r2 != 13) {
                                    if(LowerShelf.present[r2 + 1][r + 2][0] == 0) {
                                        if(randomBetween(0, 100) < 70) {
                                            LowerShelf.moveRight[r2][r + 2][0] = 1;
                                            continue;
                                        }
                                    }
                                }

                                if(r2 != 0) {
                                    if(LowerShelf.present[r2 - 1][r + 2][0] == 0) {
                                        if(randomBetween(0, 100) < 70) {
                                            LowerShelf.moveLeft[r2][r + 2][0] = 1;
                                            continue;
                                        }
                                    }
                                }

                                LowerShelf.fall[r2][r + 2][0] = 1;
                            }
                        }
                    }
                }

                for(int rr2 = 0 ; rr2 < 4 ; rr2++) {
                    if(LowerShelf.present[12][rr2 + 2][0] == 0 || LowerShelf.fall[12][rr2 + 2][0] != 1 || LowerShelf.present[13][rr2 + 2][0] == 0 || LowerShelf.fall[13][rr2 + 2][0] != 0 || LowerShelf.moveRight[13][rr2 + 2][0] != 0 || LowerShelf.moveLeft[13][rr2 + 2][0] != 0 || randomBetween(0, 100) >= 40) continue;
                    LowerShelf.moveRight[13][rr2 + 2][0] = 1;
                    LowerShelf.dropOff[13][rr2 + 2][0] = 1;
                }
            }

            if(this.stage == 2 && MedalsManiaEGLib.bombArmed == 1) {
                for(int r = 0 ; r < 5 ; r++) {
                    if(LowerShelf.present[0][r + 2][0] != 0) {
                        if(randomBetween(0, 100) < 40) {
                            LowerShelf.moveLeft[0][r + 2][0] = 1;
                            LowerShelf.moveRight[0][r + 2][0] = 0;
                            LowerShelf.fall[0][r + 2][0] = 0;
                            LowerShelf.dropOff[0][r + 2][0] = 1;
                        }
                    }
                }

                for(int r = 0 ; r < 5 ; r++) {
                    if(LowerShelf.present[13][r + 2][0] != 0) {
                        if(randomBetween(0, 100) < 40) {
                            LowerShelf.moveLeft[13][r + 2][0] = 0;
                            LowerShelf.moveRight[13][r + 2][0] = 1;
                            LowerShelf.fall[13][r + 2][0] = 0;
                            LowerShelf.dropOff[13][r + 2][0] = 1;
                        }
                    }
                }
            }

            return;
        } else if(this.stage == 3) {
            for(int t2 = 0 ; t2 < 12 ; t2++) {
                for(int k = 0 ; k < 12 ; k++) {
                    if(FallingMedals.present[t2][0] != 0) {
                        if(FallingMedals.present[t2][k] != 0) {
                            this.drawIcon(1, FallingMedals.x[t2][k], FallingMedals.y[t2][k]);
                            FallingMedals.y[t2][k] = FallingMedals.y[t2][k] + 6;
                        }
                    } else {
                        FallingMedals.present[t2][k] = 0;
                    }
                }
            }
        }

        if(this.stage == 4) {
            for(int t2 = 0 ; t2 < 12 ; t2++) {
                for(int k = 0 ; k < 12 ; k++) {
                    if(FallingMedals.present[t2][k] != 0) {
                        FallingMedals.present[t2][k] = 0;

                        for(int i2 = 0 ; i2 < 12 ; i2++) {
                            if(LowerShelf.present[t2][0][i2] == 0) {
                                LowerShelf.present[t2][0][i2] = 1;
                                LowerShelf.moveRight[t2][0][i2] = 0;
                                LowerShelf.moveLeft[t2][0][i2] = 0;
                                LowerShelf.fall[t2][0][i2] = 0;
                                LowerShelf.dropOff[t2][0][i2] = 0;
                                LowerShelf.x[t2][0][i2] = t2 * 16 + 30 + randomBetween(0, 5);
                                LowerShelf.y[t2][0][i2] = 243 - i2 * 2;

                                break;
                            }
                        }
                    }
                }
            }

            for(int t2 = 0 ; t2 < 12 ; t2++) {
                for(int k = 0 ; k < 12 ; k++) {
                    FallingMedals.present[t2][k] = 0;
                }
            }

            return;
        }
    }

    private void updateSlots() {
        for(int t2 = 0 ; t2 < 3 ; t2++) {
            for(int k2 = 0 ; k2 < 12 ; k2++) {
                for(int i2 = 0 ; i2 < 12 ; i2++) {
                    if(UpperShelf.present[k2][t2][0] != 0) {
                        if(UpperShelf.present[k2][t2][i2] != 0) {
                            this.drawIcon(0, UpperShelf.x[k2][t2][i2], UpperShelf.y[k2][t2][i2]);
                        }
                    } else {
                        UpperShelf.present[k2][t2][i2] = 0;
                    }
                }
            }
        }

        if(this.stage == 0 || this.stage == 1 || this.stage == 2) {
            for(int t2 = 0 ; t2 < 3 ; t2++) {
                for(int k2 = 0 ; k2 < 12 ; k2++) {
                    for(int i2 = 0 ; i2 < 12 ; i2++) {
                        if(UpperShelf.present[k2][t2][i2] != 0) {
                            UpperShelf.y[k2][t2][i2] = UpperShelf.y[k2][t2][i2] + 4;
                        }
                    }
                }
            }
        } else {
            for(int t2 = 0 ; t2 < 3 ; t2++) {
                for(int k2 = 0 ; k2 < 12 ; k2++) {
                    for(int i2 = 0 ; i2 < 12 ; i2++) {
                        if(UpperShelf.present[k2][t2][i2] != 0) {
                            if(UpperShelf.fall[k2][t2][0] == 0) {
                                UpperShelf.y[k2][t2][i2] = UpperShelf.y[k2][t2][i2] - 4;

                                if(UpperShelf.y[k2][t2][i2] < 182 - i2 * 2) {
                                    UpperShelf.y[k2][t2][i2] = 182 - i2 * 2;
                                }
                            } else {
                                UpperShelf.y[k2][t2][i2] = UpperShelf.y[k2][t2][i2] - 2;

                                if(UpperShelf.fall[k2][t2][0] == 2) {
                                    UpperShelf.x[k2][t2][i2] = UpperShelf.x[k2][t2][i2] + 4;
                                }
                            }

                            if(UpperShelf.moveLeft[k2][t2][0] == 1) {
                                UpperShelf.x[k2][t2][i2] = UpperShelf.x[k2][t2][i2] - 4;
                            }

                            if(UpperShelf.moveRight[k2][t2][0] == 1) {
                                UpperShelf.x[k2][t2][i2] = UpperShelf.x[k2][t2][i2] + 4;
                            }
                        }
                    }
                }
            }
        }
    }

    private void updateFalling() {
        int[] vPositionsX = {44, 55, 65, 76, 86, 97, 107, 118, 128, 139, 149, 160, 170, 181, 191};

        for(int t2 = 0 ; t2 < 22 ; t2++) {
            if(DroppedMedals.state[t2] != 0) {
                if(DroppedMedals.step[t2] > 15) {
                    if(DroppedMedals.state[t2] == 1) {
                        DroppedMedals.y[t2] = 169;

                        DroppedMedals.state[t2] = 2;
                    } else if(DroppedMedals.state[t2] == 2) {
                        if(this.stage == 0 || this.stage == 1) {
                            DroppedMedals.state[t2] = 4;
                        } else if(this.stage == 2) {
                            DroppedMedals.state[t2] = 3;

                            if(randomBetween(0, 100) < 50) {
                                DroppedMedals.direction[t2] = 1;
                            } else {
                                DroppedMedals.direction[t2] = -1;
                            }
                        } else if(this.stage == 3) {
                            DroppedMedals.state[t2] = 3;

                            if(randomBetween(0, 100) < 50) {
                                DroppedMedals.direction[t2] = 1;
                            } else {
                                DroppedMedals.direction[t2] = -1;
                            }
                        } else if(this.stage != 4 || randomBetween(0, 100) < 30) {
                            DroppedMedals.state[t2] = 4;
                        } else {
                            DroppedMedals.state[t2] = 3;

                            if(randomBetween(0, 100) < 50) {
                                DroppedMedals.direction[t2] = 1;
                            } else {
                                DroppedMedals.direction[t2] = -1;
                            }
                        }
                    }

                    if(DroppedMedals.state[t2] == 4) {
                        int activeCount = 0;

                        for(int other = 0 ; other < 22 ; other++) {
                            if(DroppedMedals.state[other] != 0) {
                                activeCount++;
                            }
                        }

                        DroppedMedals.state[t2] = 0;
                        DroppedMedals.step[t2] = 0;

                        if(this.stage == 0) {
                            DroppedMedals.kind[t2] = 1;
                        } else if(this.stage == 1) {
                            if(randomBetween(0, 100) < 20) {
                                DroppedMedals.kind[t2] = 1;
                            } else {
                                DroppedMedals.kind[t2] = 0;
                            }
                        } else if(this.stage == 2) {
                            DroppedMedals.kind[t2] = 0;
                        } else if(this.stage == 3) {
                            DroppedMedals.kind[t2] = 0;
                        } else if(this.stage != 4 || randomBetween(0, 100) < 30) {
                            DroppedMedals.kind[t2] = 1;
                        } else {
                            DroppedMedals.kind[t2] = 0;
                        }

                        int column = (DroppedMedals.x[t2] - 39) / 15;

                        if(column < 0) column = 0;
                        if(column > 10) column = 10;

                        for(int i2 = 0 ; i2 < 12 ; i2++) {
                            if(LandedMedals.present[column][i2] == 0) {
                                LandedMedals.present[column][i2] = 1;

                                if(i2 == 0) {
                                    LandedMedals.kind[column][i2] = DroppedMedals.kind[t2];

                                    if((DroppedMedals.kind[t2] == 0 || UpperShelf.present[column][0][5] != 0) && UpperShelf.present[column][0][0] != 0) {
                                        if(column != 0 && UpperShelf.present[column - 1][0][0] == 0 && randomBetween(0, 100) < 50 && activeCount == 1) {
                                            UpperShelf.moveLeft[column][0][0] = 1;
                                        } else if(column != 10 && UpperShelf.present[column + 1][0][0] == 0 && randomBetween(0, 100) < 50 && activeCount == 1) {
                                            UpperShelf.moveRight[column][0][0] = 1;
                                        } else {
                                            UpperShelf.fall[column][0][0] = 1;

                                            if(UpperShelf.present[column][1][0] != 0) {
                                                if(column != 0 && UpperShelf.present[column - 1][1][0] == 0 && randomBetween(0, 100) < 50 && activeCount == 1) {
                                                    UpperShelf.moveLeft[column][1][0] = 1;
                                                } else if(column != 10 && UpperShelf.present[column + 1][1][0] == 0 && randomBetween(0, 100) < 50
                                                        && activeCount == 1) {
                                                    UpperShelf.moveRight[column][1][0] = 1;
                                                } else if(column == 10 && randomBetween(0, 100) < 80) {
                                                    UpperShelf.fall[column][1][0] = 2;

                                                    if(UpperShelf.present[column + 1][2][0] != 0) {
                                                        UpperShelf.fall[column + 1][2][0] = 1;
                                                    }
                                                } else {
                                                    UpperShelf.fall[column][1][0] = 1;

                                                    if(UpperShelf.present[column][2][0] != 0) {
                                                        if(column != 0 && UpperShelf.present[column - 1][2][0] == 0 && randomBetween(0, 100) < 30
                                                                && activeCount == 1) {
                                                            UpperShelf.moveLeft[column][2][0] = 1;
                                                        } else if(column != 11 && UpperShelf.present[column + 1][2][0] == 0 && randomBetween(0, 100) < 70
                                                                && activeCount == 1) {
                                                            UpperShelf.moveRight[column][2][0] = 1;
                                                        } else {
                                                            UpperShelf.fall[column][2][0] = 1;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    LandedMedals.kind[column][i2] = 1;
                                }

                                LandedMedals.x[column][i2] = DroppedMedals.x[t2];
                                LandedMedals.y[column][i2] = 182 - i2 * 2;

                                break;
                            }
                        }
                    }

                    if(DroppedMedals.state[t2] == 3) {
                        if(this.stage == 2 || this.stage == 3 || this.stage == 4) {
                            DroppedMedals.x[t2] = DroppedMedals.x[t2] + DroppedMedals.direction[t2] * randomBetween(5, 20);

                            if(DroppedMedals.x[t2] < 39) {
                                DroppedMedals.x[t2] = 39;
                                DroppedMedals.direction[t2] = 1;
                            }

                            if(DroppedMedals.x[t2] > 195) {
                                DroppedMedals.x[t2] = 195;
                                DroppedMedals.direction[t2] = -1;
                            }

                            if(randomBetween(0, 100) < 70) {
                                DroppedMedals.state[t2] = 4;
                            }
                        } else {
                            DroppedMedals.state[t2] = 4;
                        }
                    }
                } else {
                    int dy = 0;

                    switch(DroppedMedals.step[t2]) {
                        case 0: {
                            dy = 7;
                            DroppedMedals.step[t2]++;
                            break;
                        }

                        case 1: {
                            dy = 9;
                            DroppedMedals.step[t2]++;

                            if(randomBetween(0, 100) < 70) {
                                DroppedMedals.step[t2]++;
                                dy = 16;
                            }

                            break;
                        }

                        case 2: {
                            dy = 7;
                            DroppedMedals.step[t2]++;

                            break;
                        }

                        case 3: {
                            dy = 9;
                            DroppedMedals.step[t2]++;

                            if(randomBetween(0, 100) < 50) {
                                DroppedMedals.column[t2]++;
                            } else {
                                DroppedMedals.column[t2]--;
                            }

                            break;
                        }

                        case 4: {
                            dy = 7;
                            DroppedMedals.step[t2]++;

                            break;
                        }

                        case 5: {
                            dy = 9;
                            DroppedMedals.step[t2]++;

                            if(randomBetween(0, 100) < 50) {
                                DroppedMedals.column[t2]++;
                            } else {
                                DroppedMedals.column[t2]--;
                            }

                            break;
                        }

                        case 6: {
                            dy = 7;
                            DroppedMedals.step[t2]++;

                            break;
                        }

                        case 7: {
                            dy = 9;
                            DroppedMedals.step[t2]++;

                            if(randomBetween(0, 100) < 50) {
                                DroppedMedals.column[t2]++;
                            } else {
                                DroppedMedals.column[t2]--;
                            }

                            break;
                        }

                        case 8: {
                            dy = 7;
                            DroppedMedals.step[t2]++;

                            break;
                        }

                        case 9: {
                            dy = 9;
                            DroppedMedals.step[t2]++;

                            if(randomBetween(0, 100) < 50) {
                                if(DroppedMedals.column[t2] < 13) {
                                    DroppedMedals.column[t2]++;
                                } else {
                                    DroppedMedals.column[t2]--;
                                }
                            } else if(DroppedMedals.column[t2] > 0) {
                                DroppedMedals.column[t2]--;
                            } else {
                                DroppedMedals.column[t2]++;
                            }

                            break;
                        }

                        case 10: {
                            dy = 7;
                            DroppedMedals.step[t2]++;

                            if(!(DroppedMedals.column[t2] == markerColumn || DroppedMedals.column[t2] == markerColumn + 1 || DroppedMedals.column[t2] == markerColumn - 1)) {
                                if(randomBetween(0, 100) < 80) {
                                    DroppedMedals.step[t2]++;
                                    dy = 16;
                                }
                            }

                            break;
                        }

                        case 11: {
                            dy = 9;
                            DroppedMedals.step[t2]++;

                            if(this.showerType == 0) {
                                if(DroppedMedals.column[t2] == markerColumn) {
                                    if(randomBetween(0, 100) < 50) {
                                        markerImage = 1;
                                        this.spawnDelay = randomBetween(27, 44);

                                        if(randomBetween(0, 100) < this.difficulty) {
                                            if(((this.spinFrame + this.spawnDelay) % 10) == 2 || ((this.spinFrame + this.spawnDelay) % 10) == 6 || ((this.spinFrame + this.spawnDelay) % 10) == 8) {
                                                this.spawnDelay++;
                                            }
                                        }

                                        playGameSound(3);
                                    }
                                }
                            }

                            break;
                        }

                        case 12: {
                            dy = 7;
                            DroppedMedals.step[t2]++;

                            // A drop sitting under the marker at step 12 is carried one column in
                            // the marker's direction, or back from column 0 or 14 as the marker
                            // turns there. Any other drop skips step 13.
                            if(DroppedMedals.column[t2] == markerColumn) {
                                DroppedMedals.column[t2] = DroppedMedals.column[t2] + (markerColumn + markerDirection < 0 || markerColumn + markerDirection > 14 ? -markerDirection : markerDirection);
                            } else {
                                dy = 16;
                                DroppedMedals.step[t2]++;
                            }

                            break;
                        }

                        case 13: {
                            dy = 9;
                            DroppedMedals.step[t2]++;

                            if(randomBetween(0, 100) < this.hitChance) {
                                if(DroppedMedals.column[t2] < 13) {
                                    DroppedMedals.column[t2]++;
                                } else {
                                    DroppedMedals.column[t2]--;
                                }
                            } else if(DroppedMedals.column[t2] > 0) {
                                DroppedMedals.column[t2]--;
                            } else {
                                DroppedMedals.column[t2]++;
                            }

                            break;
                        }

                        case 14: {
                            dy = 7;
                            DroppedMedals.step[t2]++;

                            break;
                        }

                        case 15: {
                            dy = 9;
                            DroppedMedals.step[t2]++;

                            if(randomBetween(0, 100) < this.hitChance) {
                                if(DroppedMedals.column[t2] < 14) {
                                    DroppedMedals.column[t2]++;
                                } else {
                                    DroppedMedals.column[t2]--;
                                }
                            } else if(DroppedMedals.column[t2] > 0) {
                                DroppedMedals.column[t2]--;
                            } else {
                                DroppedMedals.column[t2]++;
                            }

                            break;
                        }
                    }

                    DroppedMedals.y[t2] = dy + DroppedMedals.y[t2];
                    DroppedMedals.x[t2] = vPositionsX[DroppedMedals.column[t2]];
                }
            }
        }

        for(int t2 = 0 ; t2 < 22 ; t2++) {
            if(DroppedMedals.state[t2] != 0) {
                this.drawIcon(2, DroppedMedals.x[t2], DroppedMedals.y[t2]);
            }
        }

        final int[] vPositionsX2 = {44, 55, 65, 76, 86, 97, 107, 118, 128, 139, 149, 160, 170, 181, 191};

        final Rect sr = markerImage == 0 ? new Rect(489, 263, 510, 275) : new Rect(510, 263, 531, 275);
        final Rect dr = new Rect(vPositionsX2[markerColumn] - 3, 114, vPositionsX2[markerColumn] + 21 - 3, 126);

        this.gameCanvas.drawBitmap(this.spriteSheet, sr, dr, null);

        markerImage = 0;

        if(this.showerType == 0) {
            if(markerDirection == 1) {
                if(markerColumn < 14) {
                    markerColumn++;
                } else {
                    markerColumn--;
                    markerDirection = -1;
                }
            } else {
                if(markerColumn > 0) {
                    markerColumn--;
                } else {
                    markerColumn++;
                    markerDirection = 1;
                }
            }
        }
    }

    private void updateMoves() {
        int[] slotIndex = new int[12];

        if(this.stage == 0) {
            for(int i = 0 ; i < 12 ; i++) {
                slotIndex[i] = 0;
            }

            for(int t2 = 0 ; t2 < 3 ; t2++) {
                for(int k2 = 0 ; k2 < 12 ; k2++) {
                    if(UpperShelf.present[k2][2 - t2][0] == 0) continue;

                    boolean flag = false;

                    if(UpperShelf.fall[k2][2 - t2][0] != 0) {
                        flag = true;
                    }

                    if(flag) {
                        if(t2 != 0) {
                            if(UpperShelf.fall[k2][2 - t2][0] == 2) {
                                UpperShelf.moveRight[k2 + 1][3 - t2][0] = 0;
                                UpperShelf.moveLeft[k2 + 1][3 - t2][0] = 0;
                                UpperShelf.fall[k2 + 1][3 - t2][0] = 0;

                                for(int i2 = 0 ; i2 < 12 ; i2++) {
                                    if(UpperShelf.present[k2][2 - t2][i2] != 0) {
                                        UpperShelf.present[k2 + 1][3 - t2][i2] = 1;

                                        if(3 - t2 == 1) {
                                            UpperShelf.x[k2 + 1][3 - t2][i2] = 38 + (k2 + 1) * 16 + randomBetween(0, 5);
                                            UpperShelf.y[k2 + 1][3 - t2][i2] = 188 - i2 * 2;
                                        } else {
                                            UpperShelf.x[k2 + 1][3 - t2][i2] = 35 + (k2 + 1) * 15 + randomBetween(0, 5);
                                            UpperShelf.y[k2 + 1][3 - t2][i2] = 195 - i2 * 2;
                                        }
                                    }
                                }
                            } else {
                                UpperShelf.moveRight[k2][3 - t2][0] = 0;
                                UpperShelf.moveLeft[k2][3 - t2][0] = 0;
                                UpperShelf.fall[k2][3 - t2][0] = 0;

                                for(int i2 = 0 ; i2 < 12 ; i2++) {
                                    if(UpperShelf.present[k2][2 - t2][i2] != 0) {
                                        UpperShelf.present[k2][3 - t2][i2] = 1;

                                        if(3 - t2 == 1) {
                                            UpperShelf.x[k2][3 - t2][i2] = 38 + k2 * 16 + randomBetween(0, 5);
                                            UpperShelf.y[k2][3 - t2][i2] = 188 - i2 * 2;
                                        } else {
                                            UpperShelf.x[k2][3 - t2][i2] = 35 + k2 * 15 + randomBetween(0, 5);
                                            UpperShelf.y[k2][3 - t2][i2] = 195 - i2 * 2;
                                        }
                                    }
                                }
                            }
                        } else {
                            for(int i2 = 0 ; i2 < 12 ; i2++) {
                                if(UpperShelf.present[k2][2][i2] != 0) {
                                    int dropX = (k2 * 16) + 30;
                                    dropX -= randomBetween(0, 10);
                                    dropX += randomBetween(0, 20);

                                    if(dropX < 30) dropX = 30;
                                    if(dropX > 206) dropX = 206;

                                    int column = (dropX - 30 + 7) / 16;

                                    if(column > 11) column = 11;

                                    FallingMedals.present[column][slotIndex[column]] = 1;
                                    FallingMedals.x[column][slotIndex[column]] = dropX;
                                    FallingMedals.y[column][slotIndex[column]] = 226 - slotIndex[column] * 2;
                                    slotIndex[column]++;
                                    if(slotIndex[column] > 11) slotIndex[column] = 11;
                                }
                            }
                        }

                        for(int i2 = 0 ; i2 < 12 ; i2++) {
                            UpperShelf.present[k2][2 - t2][i2] = 0;
                        }
                        UpperShelf.fall[k2][2 - t2][0] = 0;
                    } else if(UpperShelf.moveLeft[k2][2 - t2][0] == 1) {
                        UpperShelf.moveRight[k2 - 1][2 - t2][0] = 0;
                        UpperShelf.moveLeft[k2 - 1][2 - t2][0] = 0;
                        UpperShelf.fall[k2 - 1][2 - t2][0] = 0;

                        for(int i2 = 0 ; i2 < 12 ; i2++) {
                            if(UpperShelf.present[k2][2 - t2][i2] != 0) {
                                UpperShelf.present[k2 - 1][2 - t2][i2] = 1;

                                if(2 - t2 == 0) {
                                    UpperShelf.x[k2 - 1][2 - t2][i2] = 43 + (k2 - 1) * 15 + randomBetween(0, 5);
                                    UpperShelf.y[k2 - 1][2 - t2][i2] = 182 - i2 * 2;
                                } else if(2 - t2 == 1) {
                                    UpperShelf.x[k2 - 1][2 - t2][i2] = 38 + (k2 - 1) * 16 + randomBetween(0, 5);
                                    UpperShelf.y[k2 - 1][2 - t2][i2] = 188 - i2 * 2;
                                } else {
                                    UpperShelf.x[k2 - 1][2 - t2][i2] = 35 + (k2 - 1) * 15 + randomBetween(0, 5);
                                    UpperShelf.y[k2 - 1][2 - t2][i2] = 195 - i2 * 2;
                                }
                            }
                        }

                        for(int i2 = 0 ; i2 < 12 ; i2++) {
                            UpperShelf.present[k2][2 - t2][i2] = 0;
                        }

                        UpperShelf.moveLeft[k2][2 - t2][0] = 0;
                    } else if(UpperShelf.moveRight[k2][2 - t2][0] == 1) {
                        UpperShelf.moveRight[k2 + 1][2 - t2][0] = 0;
                        UpperShelf.moveLeft[k2 + 1][2 - t2][0] = 0;
                        UpperShelf.fall[k2 + 1][2 - t2][0] = 0;

                        for(int i2 = 0 ; i2 < 12 ; i2++) {
                            if(UpperShelf.present[k2][2 - t2][i2] != 0) {
                                UpperShelf.present[k2 + 1][2 - t2][i2] = 1;

                                if(2 - t2 == 0) {
                                    UpperShelf.x[k2 + 1][2 - t2][i2] = 43 + (k2 + 1) * 15 + randomBetween(0, 5);
                                    UpperShelf.y[k2 + 1][2 - t2][i2] = 182 - i2 * 2;
                                } else if(2 - t2 == 1) {
                                    UpperShelf.x[k2 + 1][2 - t2][i2] = 38 + (k2 + 1) * 16 + randomBetween(0, 5);
                                    UpperShelf.y[k2 + 1][2 - t2][i2] = 188 - i2 * 2;
                                } else {
                                    UpperShelf.x[k2 + 1][2 - t2][i2] = 35 + (k2 + 1) * 15 + randomBetween(0, 5);
                                    UpperShelf.y[k2 + 1][2 - t2][i2] = 195 - i2 * 2;
                                }
                            }
                        }

                        for(int i2 = 0; i2 < 12; i2++) {
                            UpperShelf.present[k2][2 - t2][i2] = 0;
                        }

                        UpperShelf.moveRight[k2][2 - t2][0] = 0;
                    }
                }
            }

            for(int k2 = 0 ; k2 < 11 ; k2++) {
                for(int l2 = 0 ; l2 < 12 ; l2++) {
                    if(LandedMedals.present[k2][l2] != 0) {
                        LandedMedals.present[k2][l2] = 0;

                        for(int i2 = 0 ; i2 < 12 ; i2++) {
                            if(UpperShelf.present[k2][0][i2] == 0) {
                                UpperShelf.present[k2][0][i2] = 1;
                                UpperShelf.moveRight[k2][0][i2] = 0;
                                UpperShelf.moveLeft[k2][0][i2] = 0;
                                UpperShelf.fall[k2][0][i2] = 0;
                                UpperShelf.x[k2][0][i2] = 43 + k2 * 15 + randomBetween(0, 5);
                                UpperShelf.y[k2][0][i2] = 182 - i2 * 2;

                                break;
                            }
                        }
                    }
                }
            }

            return;
        } else {
            for(int k2 = 0 ; k2 < 11 ; k2++) {
                for(int i2 = 0 ; i2 < 12 ; i2++) {
                    if(LandedMedals.present[k2][0] != 0) {
                        if(LandedMedals.present[k2][i2] != 0) {
                            this.drawIcon(0, LandedMedals.x[k2][i2], LandedMedals.y[k2][i2]);
                        }
                    } else {
                        LandedMedals.present[k2][i2] = 0;
                    }
                }
            }

            if(this.stage == 1 || this.stage == 2) {
                for(int k2 = 0 ; k2 < 11 ; k2++) {
                    for(int i2 = 0 ; i2 < 12 ; i2++) {
                        if(LandedMedals.present[k2][i2] != 0) {
                            LandedMedals.y[k2][i2] = LandedMedals.y[k2][i2] + 4;
                        }
                    }
                }
            } else {
                for(int k2 = 0 ; k2 < 11 ; k2++) {
                    for(int i2 = 0 ; i2 < 12 ; i2++) {
                        if(LandedMedals.present[k2][i2] != 0) {
                            LandedMedals.y[k2][i2] = LandedMedals.y[k2][i2] - 4;
                            if(LandedMedals.y[k2][i2] < 182 - i2 * 2) {
                                LandedMedals.y[k2][i2] = 182 - i2 * 2;
                            }
                        }
                    }
                }
            }

            return;
        }
    }

    private void startIntro() {
        for(int lx = 0 ; lx < 22 ; lx++) {
            if(DroppedMedals.state[lx] != 0 && DroppedMedals.y[lx] == 16) {
                this.drawIcon(2, DroppedMedals.x[lx], DroppedMedals.y[lx] - 12);
            }
        }

        this.introActive = 1;
        this.introTick = 0;
        this.introIndex = 0;
    }

}
