/*
 * Launches the manifest's launcher activity and replays remote keys from the keys property,
 * printing each screen's visible views and any open dialog. A deque of activities acts as the
 * screen stack: open pushes each built activity, and settle pushes screens the top one starts and
 * pops finished ones, handing their result to the screen beneath. Each key goes to the latest
 * showing dialog or to the top activity, followed by settle and show. A security manager turns
 * System.exit into ProgramExit, which empties the stack and ends the key run. A PNG of the top
 * screen is saved if any screen remains.
 */
package com.renbevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import standin.StandInServer;

/**
 * The program's start (run by hand, not by `mvn test`): starts the stand-in server, launches the launcher
 * activity named in the manifest, presses the remote keys given (to the dialog on top, if one shows), follows the
 * screens it opens and prints what the top screen and its dialog show.
 *   mvn -q test -Dtest=Start [-Dkeys=DPAD_DOWN,ENTER,BACK] [-Dstart.png=target/screen.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * The top is the screen that receives keys; an empty stack means the program exited.
     */
    private final Deque<Activity> stack = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolves MAIN/LAUNCHER within the app's own package; the first match is used, and get(0)
        // throws if the manifest declares none.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        launcher.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        open(launcher);
        settle();
        show("start");
        // Empty by default, so only the start screen is printed.
        String keys = System.getProperty("keys", "");
        SecurityManager before = System.getSecurityManager();
        // The guard is installed only while keys are pressed and is restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ProgramExit(status);
            }
        });
        try {
            pressKeys(keys);
        } finally {
            System.setSecurityManager(before);
        }
        if (!stack.isEmpty()) screenshot(stack.peek());
    }

    /** The program asked the JVM to exit (the home screen does on Back). */
    private static final class ProgramExit extends SecurityException {
        ProgramExit(int status) {
            super("System.exit(" + status + ")");
        }
    }

    private void pressKeys(String keys) throws Exception {
        // Blank entries are skipped, so a trailing comma or ",," presses nothing.
        // keyCodeFromString maps ENTER to KEYCODE_ENTER, and an unknown name gives
        // KEYCODE_UNKNOWN.
        for (String key : keys.split(",")) {
            if (key.trim().isEmpty() || stack.isEmpty()) continue;
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.trim());
            try {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // A dialog takes the key only while it is still showing, as a focused dialog would
                // on a device.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                } else {
                    stack.peek().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    stack.peek().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                }
                settle();
            } catch (ProgramExit exit) {
                System.out.println("=== after " + key.trim() + ": the program exited (" + exit.getMessage() + ") ===");
                // Clearing the stack makes show report no screen and skips the screenshot.
                stack.clear();
                return;
            }
            show("after " + key.trim());
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        // The component must name an Activity subclass on the classpath; the cast is unchecked.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.push(Robolectric.buildActivity(cls, intent).setup().get());
    }

    /** Runs posted work and background replies, follows started and finished screens. */
    private void settle() throws Exception {
        // Up to 30 rounds of roughly 100 ms, about three seconds in all. The looper is idled
        // before and after each sleep, so replies posted by other threads during the sleep also
        // run.
        for (int round = 0; round < 30; round++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            if (stack.isEmpty()) return;
            Activity top = stack.peek();
            ShadowActivity shadow = shadowOf(top);
            Intent next = shadow.getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                // continue gives the new screen a round of its own before finishing is checked.
                continue;
            }
            if (top.isFinishing()) {
                stack.pop();
                if (!stack.isEmpty()) {
                    // The finished screen's own intent serves as the request, and its result code
                    // and data go to the screen below.
                    shadowOf(stack.peek()).receiveResult(top.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                }
            }
        }
    }

    private void show(String when) {
        if (stack.isEmpty()) {
            System.out.println("=== " + when + ": no screen (the program has exited) ===");
            return;
        }
        Activity top = stack.peek();
        System.out.println("=== " + when + ": " + top.getClass().getName() + " ===");
        View decor = top.getWindow().getDecorView();
        // Measured and laid out at 1920×1080 so the views have sizes before they are dumped.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1920, 1080);
        dump(decor, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("--- dialog " + dialog.getClass().getSimpleName() + " ---");
            // The dialog's views print one level deeper than the screen's top view.
            dump(dialog.getWindow().getDecorView(), 1);
        }
    }

    private static void dump(View v, int depth) {
        // An invisible view is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder sb = new StringBuilder();
        if (v.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for an id that has no resource entry, and then only
                // the text and focus are printed.
                sb.append('#').append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
                // an id of no resource
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v.isFocused()) sb.append(" [focused]");
        // A view with no id, text or focus prints nothing, but its children are still walked.
        if (sb.length() > 0) System.out.println("  ".repeat(depth) + sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }

    private static void screenshot(Activity top) throws Exception {
        View decor = top.getWindow().getDecorView();
        // The same 1920×1080 size as the layout in show, so the drawing matches what was dumped.
        Bitmap bmp = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        // The path comes from start.png, target/screen.png by default, and its folder must already
        // exist for the stream to open.
        File png = new File(System.getProperty("start.png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
