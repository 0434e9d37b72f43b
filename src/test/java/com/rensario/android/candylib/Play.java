/*
 * Runs the game under Robolectric from a command script and prints one status line per command.
 * The script comes from the "play" system property, falling back to DEFAULT. Every "size" entry
 * sets the screen size before the game activity is built, and the other entries are queued. Each
 * queued command goes through run, then settle, then report. The screens and requests stacks
 * change together, and the shared ScreenSurface bitmap is what the game draws into and what shot
 * copies. The game's surface callbacks fire only while the game activity is on top.
 */
package com.rensario.android.candylib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs the game under Robolectric as a phone would, from a command script given as
 * -Dplay="cmd; cmd; ..." (see README). Screens are activities on a stack; the game's surface is
 * shown while the game is the current screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenSurface.class)
public class Play {

    /**
     * Startup wait, taps, then Android key codes (21, 20 and 22 are KEYCODE_DPAD_LEFT, DOWN and
     * RIGHT), more taps, a long wait and a screenshot.
     */
    static final String DEFAULT = "wait 6000; tap 100 250; tap 160 250; tap 240 250; key 21; wait 300; key 20; wait 300; key 22;"
            + " tap 240 250; tap 240 250; wait 5000; shot target/play.png";

    /**
     * Stack of running activities, with the current one at the head. Empty means the last screen
     * finished and the run stops.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * One entry per screen opened by settle, pushed along with that screen and polled when it
     * finishes, so the head always pairs with the top screen.
     */
    private final Deque<ShadowActivity.IntentForResult> requests = new ArrayDeque<>();
    /**
     * Found once at launch. Its context is the game activity, which settle and shot compare
     * against to decide when its surface is shown.
     */
    private CandyGameView game;

    @Test
    public void play() throws Exception {
        String script = System.getProperty("play", DEFAULT);
        int width = 480;
        int height = 800;
        List<String> commands = new ArrayList<>();
        // A trailing ";" yields an empty piece whose first word is "", so it is dropped. A later
        // "size" overrides an earlier one.
        for (String command : script.split(";")) {
            String[] w = command.trim().split("\\s+");
            if (w[0].equals("size")) {
                width = Integer.parseInt(w[1]);
                height = Integer.parseInt(w[2]);
            } else if (!w[0].isEmpty()) {
                commands.add(command.trim());
            }
        }
        // Must run before the activity is built. For example, "size 320 480" gives
        // "w320dp-h480dp-mdpi", and at mdpi 1dp is 1px, so the layout matches the 320x480 bitmap.
        RuntimeEnvironment.setQualifiers("w" + width + "dp-h" + height + "dp-mdpi");
        ScreenSurface.screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        screens.push(Robolectric.buildActivity(MedalsManiaEGLib.class).setup());
        // First visible CandyGameView under the decor view. If none exists this is null and the
        // show call below fails.
        game = (CandyGameView) find(current().getWindow().getDecorView(), v -> v instanceof CandyGameView);
        // Delivers surfaceCreated and surfaceChanged so the game can start drawing into the shared
        // bitmap.
        ScreenSurface.show(game);
        try {
            for (String command : commands) {
                String error = "";
                try {
                    run(command.split("\\s+"));
                } catch (RuntimeException e) {
                    // A command that fails, or an exception that would end the app on a phone, is
                    // told and the run goes on.
                    error = " error=" + e;
                }
                // Runs even after a failed command, so screens that command started or finished
                // are still handled.
                settle();
                report(command, error);
                if (screens.isEmpty()) {
                    break;
                }
            }
        } finally {
            // If settle already hid the surface when the game left the top, it is not hidden a
            // second time.
            if (!screens.isEmpty() && current() instanceof MedalsManiaEGLib) {
                ScreenSurface.hide(game);
            }
        }
    }

    /**
     * peek returns null on an empty stack, so callers check screens first.
     */
    private Activity current() {
        return screens.peek().get();
    }

    /**
     * Missing arguments throw ArrayIndexOutOfBoundsException and bad numbers throw
     * NumberFormatException. Both are RuntimeExceptions, so play reports them and carries on.
     */
    private void run(String[] w) throws Exception {
        switch (w[0]) {
            case "tap":
                touch(MotionEvent.ACTION_DOWN, w[1], w[2]);
                pass(100);
                touch(MotionEvent.ACTION_UP, w[1], w[2]);
                pass(100);
                break;
            case "hold":
                touch(MotionEvent.ACTION_DOWN, w[1], w[2]);
                // "hold x y ms" keeps the finger down for ms milliseconds.
                pass(Integer.parseInt(w[3]));
                touch(MotionEvent.ACTION_UP, w[1], w[2]);
                pass(100);
                break;
            case "swipe":
                touch(MotionEvent.ACTION_DOWN, w[1], w[2]);
                pass(100);
                // Four moves at quarter steps. For "swipe 0 0 100 200" the moves land at (25,50),
                // (50,100), (75,150) and (100,200), 30 ms apart.
                for (int i = 1; i <= 4; i++) {
                    float x = Float.parseFloat(w[1]) + (Float.parseFloat(w[3]) - Float.parseFloat(w[1])) * i / 4;
                    float y = Float.parseFloat(w[2]) + (Float.parseFloat(w[4]) - Float.parseFloat(w[2])) * i / 4;
                    touch(MotionEvent.ACTION_MOVE, String.valueOf(x), String.valueOf(y));
                    pass(30);
                }
                touch(MotionEvent.ACTION_UP, w[3], w[4]);
                pass(100);
                break;
            case "key":
                key(Integer.parseInt(w[1]));
                break;
            case "back":
                key(KeyEvent.KEYCODE_BACK);
                break;
            case "wait":
                pass(Integer.parseInt(w[1]));
                break;
            case "click":
                // Rejoins the remaining words so labels with spaces work: "click New Game" looks
                // for "New Game".
                click(String.join(" ", java.util.Arrays.copyOfRange(w, 1, w.length)));
                break;
            case "autoplay":
                MedalsManiaEGLib.autoPlay = 1;
                break;
            case "shot":
                shot(w[1]);
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + w[0]);
        }
    }

    /** Lets the game thread run for ms of real time while the main looper follows the clock. */
    private void pass(int ms) throws InterruptedException {
        // Real sleeps let the game thread run, and each 10 ms idle moves the looper's clock
        // forward by the same amount. The do-while runs at least once, so "wait 0" still idles 10
        // ms.
        long end = System.currentTimeMillis() + ms;
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        } while (System.currentTimeMillis() < end);
    }

    private Dialog topDialog() {
        // Scans from the newest dialog back and returns the most recent one still showing, or
        // null.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    // A modal dialog takes the touches; the game screen gets them otherwise.
    private void touch(int action, String x, String y) {
        // Taps, holds and swipes are simply dropped while a dialog is up.
        if (topDialog() != null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // Down time equals event time, so each event of a gesture carries its own timestamp.
        MotionEvent event = MotionEvent.obtain(now, now, action, Float.parseFloat(x), Float.parseFloat(y), 0);
        current().dispatchTouchEvent(event);
        event.recycle();
    }

    private void key(int code) throws InterruptedException {
        // With a dialog up, the dialog gets both key events. Otherwise the current activity gets
        // them.
        Dialog dialog = topDialog();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, code);
        if (dialog != null) {
            dialog.dispatchKeyEvent(down);
            dialog.dispatchKeyEvent(up);
        } else {
            View root = current().getWindow().getDecorView();
            // A key leaves touch mode, and the window gives focus to its first focusable view.
            ReflectionHelpers.callInstanceMethod(root.getViewRootImpl(), "ensureTouchModeLocally",
                    ReflectionHelpers.ClassParameter.from(boolean.class, false));
            current().dispatchKeyEvent(down);
            current().dispatchKeyEvent(up);
        }
        pass(100);
    }

    private void click(String text) throws InterruptedException {
        Dialog dialog = topDialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
        // Matches the whole text, ignoring case, in the first visible match found depth-first.
        View view = find(root, v -> v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString()));
        if (view == null) {
            throw new IllegalArgumentException("nothing to click: " + text);
        }
        View row = view;
        // Climbs to the nearest clickable ancestor, but stops at a list's row so the list handles
        // the click.
        while (!row.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        ViewParent parent = row.getParent();
        // List rows go through performItemClick so the list's item listener gets the row's
        // position and id.
        if (parent instanceof AbsListView) {
            AbsListView list = (AbsListView) parent;
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
        pass(100);
    }

    /** The first visible view below view (itself included) that matches. */
    private static View find(View view, Predicate<View> match) {
        // Skips INVISIBLE and GONE views together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the screens the current one started and closes the ones that finished. */
    private void settle() throws Exception {
        // Loops until the top screen is neither finishing nor has started anything, so chains such
        // as opening a screen that closes at once are resolved within one command.
        while (!screens.isEmpty()) {
            Activity top = current();
            if (top.isFinishing()) {
                ActivityController<? extends Activity> done = screens.pop();
                if (top == game.getContext()) {
                    ScreenSurface.hide(game);
                }
                done.pause().stop().destroy();
                // poll takes the head, which is the entry pushed with the screen just popped. It
                // is null when the first screen finishes.
                ShadowActivity.IntentForResult request = requests.poll();
                if (screens.isEmpty()) {
                    break;
                }
                // Restart, then result, then resume: onActivityResult arrives before onResume, as
                // on a phone.
                screens.peek().restart();
                // A plain startActivity records a negative request code, so only
                // startActivityForResult callers receive a result.
                if (request != null && request.requestCode >= 0) {
                    shadowOf(current()).receiveResult(request.intent, shadowOf(top).getResultCode(),
                            shadowOf(top).getResultIntent());
                }
                screens.peek().resume();
                if (current() == game.getContext()) {
                    ScreenSurface.show(game);
                }
                pass(100);
                continue;
            }
            // Consumes the next recorded start, so each start is handled once.
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next == null) {
                break;
            }
            String target = next.intent.getComponent() == null ? null : next.intent.getComponent().getClassName();
            // Intents without a component or outside the package, such as a store page, are
            // printed and skipped, and the loop moves on to the next start.
            if (target == null || !target.startsWith(top.getPackageName())) {
                System.out.println("  (opens outside the game: " + next.intent + ")");
                continue;
            }
            // The surface is destroyed between pause and stop, while the game is paused under the
            // new screen.
            screens.peek().pause();
            if (top == game.getContext()) {
                ScreenSurface.hide(game);
            }
            screens.peek().stop();
            requests.push(next);
            // Passing the recorded intent lets the new screen read its extras.
            screens.push(Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), next.intent).setup());
            pass(100);
        }
    }

    private void report(String command, String error) {
        // The command is padded to 28 characters so the columns line up.
        StringBuilder line = new StringBuilder(String.format("%-28s medals=%d screen=%s", command, MedalsManiaEGLib.medals,
                screens.isEmpty() ? "(closed)" : current().getClass().getSimpleName()));
        Dialog dialog = topDialog();
        if (dialog != null) {
            line.append(" dialog=\"").append(shadowOf(dialog).getTitle()).append('"');
            if (dialog instanceof AlertDialog) {
                line.append(" \"").append(shadowOf((AlertDialog) dialog).getMessage()).append('"');
            }
        }
        System.out.println(line.append(error));
    }

    /** PNG of the current screen: the game's surface with its views, or the screen's window, then dialogs. */
    private void shot(String file) throws Exception {
        Bitmap screen = ScreenSurface.screen;
        Bitmap out = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        View root = current().getWindow().getDecorView();
        if (current() == game.getContext()) {
            // Copies while holding the holder's monitor, so drawing that synchronizes on the same
            // holder cannot run mid-copy.
            synchronized (game.getHolder()) {
                canvas.drawBitmap(screen, 0, 0, null);
            }
            // Views beside the game view in its parent are drawn over the surface at their window
            // positions.
            ViewGroup frame = (ViewGroup) game.getParent();
            for (int i = 0; i < frame.getChildCount(); i++) {
                View child = frame.getChildAt(i);
                if (child != game && child.getVisibility() == View.VISIBLE) {
                    drawAt(canvas, child);
                }
            }
        } else {
            canvas.drawColor(Color.BLACK);
            root.draw(canvas);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                // Dims with black at alpha 0x99, then centres the dialog. For example, a 400 px
                // wide dialog on 480 px is offset 40 px.
                canvas.drawColor(0x99000000);
                View decor = dialog.getWindow().getDecorView();
                canvas.save();
                canvas.translate((out.getWidth() - decor.getWidth()) / 2f, (out.getHeight() - decor.getHeight()) / 2f);
                decor.draw(canvas);
                canvas.restore();
            }
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    private static void drawAt(Canvas canvas, View view) {
        int[] at = new int[2];
        // Window coordinates line up with the bitmap because the bitmap covers the whole window.
        view.getLocationInWindow(at);
        canvas.save();
        canvas.translate(at[0], at[1]);
        view.draw(canvas);
        canvas.restore();
    }
}
