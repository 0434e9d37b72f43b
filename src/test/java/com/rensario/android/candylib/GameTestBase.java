/*
 * Holds the setup every game test uses. Each test starts from reset statics and a fresh 480×800
 * ScreenSurface, builds the activity through Robolectric and finds the CandyGameView inside it.
 * Showing or hiding its surface starts or stops the game thread. Reflection helpers read and write
 * the view's private fields and call its int-only methods, and await polls a condition while
 * running the main looper.
 */
package com.rensario.android.candylib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Starts the game activity as the phone would and leaves the shared statics as a new process has them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenSurface.class)
public abstract class GameTestBase {

    ActivityController<MedalsManiaEGLib> controller;
    MedalsManiaEGLib lib;
    CandyGameView game;
    /**
     * Tracks whether the surface is showing, so stopGame hides it only then.
     */
    private boolean shown;

    @Before
    public void freshProcess() {
        MedalsManiaEGLib.autoPlay = 0;
        MedalsManiaEGLib.paused = false;
        MedalsManiaEGLib.dialogOpen = false;
        MedalsManiaEGLib.scoreText = "";
        MedalsManiaEGLib.playerName = "";
        // The surface the game draws into; tests read its pixels, and some replace it with another
        // size before loading.
        ScreenSurface.screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    }

    @After
    public void stopGame() {
        if (shown) {
            hide();
        }
    }

    void create() {
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MedalsManiaEGLib.class).setup();
        lib = controller.get();
        ViewGroup content = lib.findViewById(android.R.id.content);
        // The game view is the frame's first child, and the frame is the content view's first
        // child.
        game = (CandyGameView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** Creates the game, shows its surface and waits until the game thread has loaded. */
    void start() throws InterruptedException {
        create();
        show();
        await(() -> (int) ReflectionHelpers.getField(game, "initState") == 1);
    }

    /** Starts the game, then stops its thread, so that a test drives the game's steps itself. */
    void load() throws InterruptedException {
        start();
        hide();
        // onResume shows the pause dialog only while paused is set, so clearing it keeps a later
        // resume from opening one.
        MedalsManiaEGLib.paused = false;
    }

    void show() {
        ScreenSurface.show(game);
        shown = true;
    }

    void hide() {
        ScreenSurface.hide(game);
        shown = false;
    }

    void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails after 10 seconds; each pass sleeps 10 ms and advances the main looper 10 ms so
            // posted UI work runs.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    <T> T field(String name) {
        // The result is cast to whatever type the caller expects, so a wrong type fails where the
        // value is used.
        return ReflectionHelpers.getField(game, name);
    }

    void set(String name, Object value) {
        ReflectionHelpers.setField(game, name, value);
    }

    <T> T call(String method, Object... ints) {
        ReflectionHelpers.ClassParameter<?>[] parameters = new ReflectionHelpers.ClassParameter<?>[ints.length];
        for (int i = 0; i < ints.length; i++) {
            // Every argument is passed as an int parameter, so only methods taking nothing but
            // ints can be called.
            parameters[i] = ReflectionHelpers.ClassParameter.from(int.class, ints[i]);
        }
        return ReflectionHelpers.callInstanceMethod(game, method, parameters);
    }

    /** One board step of update(): the next timed tick with tickCounter coming round to 0. */
    void boardStep() {
        set("nextFrameTime", 0L);
        set("tickCounter", 2);
        call("update");
    }
}
