/*
 * Drives the app outside the test suite: main runs the single run method through JUnitCore and
 * exits with 0 or 1. run resolves and starts the launcher activity, then feeds the -Dclick ids and
 * then the -Dhold id to touch one at a time, calling step after each. step takes everything the
 * app asked to start into running, destroys finishing activities and dumps every window as text
 * and as a PNG, so each step's output shows the screens as they stand after it.
 */
package com.dalrodor.onetouchlauncher;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the start command (not a test: Surefire's default includes skip it). Robolectric stands in for
 * the phone: it launches the manifest's launcher activity, taps in turn the views named by id in -Dclick=id1,id2 (then
 * puts a finger down and keeps it on the view named in -Dhold=id, as a slide over the dock's handle begins), brings
 * up each activity and service the app starts, and after each step prints the view tree of every window on screen and
 * writes a PNG of each to target/host/. The phone's user has allowed the app to draw over other apps, unless
 * -Doverlay=denied.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    /**
     * Controllers of every activity and service brought up, kept so later steps can take finishing
     * activities through the rest of their life cycle.
     */
    private final List<Object> running = new ArrayList<>();

    public static void main(String[] args) {
        // Set before JUnitCore starts, so Robolectric reads it for this run.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(!"denied".equals(System.getProperty("overlay")));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher activity is found through the manifest's MAIN and LAUNCHER filter, so the
        // host names no class of its own.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, launcher.activityInfo.name);
        // setup runs create, start, postCreate, resume and visible, so the activity is on screen
        // before the first step.
        running.add(Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup());
        step(app, "start");
        String clicks = System.getProperty("click", "");
        // An empty property splits into one empty id, which is skipped; spaces around the ids are
        // trimmed.
        for (String id : clicks.split(",")) {
            if (id.isEmpty()) continue;
            touch(app, id.trim(), true);
            Thread.sleep(300); // the app may start things from its own threads
            step(app, "click " + id.trim());
        }
        String hold = System.getProperty("hold", "");
        if (!hold.isEmpty()) {
            // With lift false the finger stays down, so the view gets ACTION_DOWN with no
            // ACTION_UP.
            touch(app, hold, false);
            Thread.sleep(300);
            step(app, "hold " + hold);
        }
    }

    /** Idles, brings up what the app started, then shows every window. */
    private void step(Application app, String name) throws Exception {
        idle();
        // Each started activity is set up and the looper idled before the next intent is taken, so
        // activities started during that setup are also collected.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; idle()) {
            System.out.println("started activity: " + intent);
            // Only this app's own activities are built; intents for other packages are only
            // printed.
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                running.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; idle()) {
            System.out.println("started service: " + intent);
            // Each started service is created and given one start command, with flags 0 and start
            // id 1.
            running.add(Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1));
        }
        for (Object controller : running) {
            // An activity that called finish is taken through pause, stop and destroy, so its
            // window leaves the dump. The isDestroyed check keeps one from being destroyed twice.
            if (controller instanceof ActivityController && ((ActivityController<?>) controller).get().isFinishing()
                    && !((ActivityController<?>) controller).get().isDestroyed()) {
                ((ActivityController<?>) controller).pause().stop().destroy();
            }
        }
        idle();
        File dir = new File("target/host");
        dir.mkdirs();
        int n = 0;
        System.out.println("== " + name);
        // getWindowViews lists every root view the window manager holds, including dialogs and
        // overlay windows.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            n++;
            System.out.println("-- window " + n + ": " + root.getClass().getSimpleName() + " " + root.getWidth() + "x" + root.getHeight());
            print(root, "  ");
            // A window that has not been laid out has zero size and gets no picture.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // Runs of non-word characters become dashes, so step "click ok" writes
                // click-ok-window1.png.
                File png = new File(dir, name.replaceAll("\\W+", "-") + "-window" + n + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("   picture: " + png.getPath());
            }
        }
    }

    /** A finger put down at the view's centre, through its window, and lifted again for a tap. */
    private void touch(Application app, String idName, boolean lift) {
        // getIdentifier returns 0 for an unknown name, which leads to the framework lookup.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(idName, "id", "android"); // a dialog's buttons
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        // Windows are searched from the last added to the first, so the newest window that shows a
        // view with that id wins.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id);
            if (view == null || !view.isShown()) continue;
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // The centre in window coordinates: a view at 20,100 sized 200 by 50 is touched at
            // 120,125.
            float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            // The event goes to the window's root, so it passes through normal dispatch to the
            // view.
            roots.get(i).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            // The up comes 50 ms after the down, well below the long-press timeout, so it counts
            // as a tap.
            if (lift) roots.get(i).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            return;
        }
        throw new AssertionError("no view on screen with id " + idName);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " #" + view.getId();
            }
        }
        // Text is printed only for non-empty TextViews, which includes buttons since they extend
        // TextView.
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0 ? " \"" + ((TextView) view).getText() + "\"" : "";
        String shown = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + shown);
        if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
