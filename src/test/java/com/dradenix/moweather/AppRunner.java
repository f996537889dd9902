/*
 * Drives app screens under Robolectric for the tests. launch builds and resumes an activity from
 * an intent's component class and records its controller in the static launched list, so closeAll
 * can later destroy every recorded screen in reverse order. nextStarted reads the intents the app
 * asked to start, so a test can replay them through launch. Time passes only through idle, which
 * advances the main looper's clock and sleeps real time in step; waitFor polls a condition on top
 * of idle. The view helpers lay out a window at display size, collect its visible texts, find
 * clickable views by id and save screenshots to the build directory.
 */
package com.dradenix.moweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Runs the app under Robolectric as Android's launcher would: starts screens, follows them, looks at them. */
public final class AppRunner {

    /**
     * The private constructor keeps this holder of static helpers from being instantiated.
     */
    private AppRunner() {
    }

    /** Every activity launch() started, to close them after a test. */
    private static final List<ActivityController<? extends Activity>> launched = new ArrayList<ActivityController<? extends Activity>>();

    /** Starts an activity with the intent the app (or the launcher) sent, up to resumed. */
    public static Activity launch(Intent intent) throws Exception {
        // The class is loaded by name from the intent's component, so an intent taken from
        // nextStarted can be replayed. An intent without a component throws NullPointerException
        // here, and a class that is not an Activity makes asSubclass throw ClassCastException.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so the returned activity is
        // resumed and attached to a window.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        launched.add(c);
        // 300 ms of looper time and real time let posted work and quick background loads run
        // before the caller inspects the screen.
        idle(300);
        return c.get();
    }

    /**
     * Destroys the activities launch() started, newest first, so none of them is left listening
     * (EventBus, static instances) into the next test.
     */
    public static void closeAll() {
        // Newest first, so a screen opened on top is torn down before the screen that started it.
        for (int i = launched.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = launched.get(i);
            // an activity of an earlier test went with that test's application
            if (c.get().getApplication() == RuntimeEnvironment.getApplication() && !c.get().isDestroyed()) {
                // Running pause, stop and destroy in lifecycle order lets the activity's own
                // teardown callbacks run, as they would when the screen is left.
                c.pause().stop().destroy();
            }
        }
        // The list is cleared even of skipped controllers, so no earlier application's activities
        // are held on to.
        launched.clear();
        // This runs whatever the destroy callbacks posted before the next test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher's intent for the splash screen. */
    public static Intent launcherIntent() {
        // ACTION_MAIN with CATEGORY_LAUNCHER is what a home screen sends, so the splash screen
        // receives the same intent it gets on a real start.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(RuntimeEnvironment.getApplication(), CSplashScreen.class.getName());
        return intent;
    }

    /** The next screen the app asked Android to start, or null. */
    public static Intent nextStarted() {
        // getNextStartedActivity removes the intent from the queue, so each call returns a later
        // one; tests call it and ignore the result to clear earlier launches.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lets about ms milliseconds pass on the main looper's clock and the real one (background threads, network). */
    public static void idle(long ms) throws InterruptedException {
        // Each pass advances the looper clock by 20 ms and sleeps 20 ms of real time, so delayed
        // posts and real threads progress at about the same rate; idle(300) takes about 15 passes.
        // Because this is a do-while loop, ms of 0 still makes one pass.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        // The final idle() runs tasks that are already due, such as results that background
        // threads posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until check is true or the time is up; returns check's last answer. */
    public static boolean waitFor(java.util.concurrent.Callable<Boolean> check, long ms) throws Exception {
        // After each 50 ms idle the condition is checked, so a true result is seen within about
        // one idle of when it happens. Exceptions from check propagate to the caller.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle(50);
            if (check.call()) {
                return true;
            }
        }
        // One more check after the deadline lets a condition that became true during the last idle
        // still pass.
        return check.call();
    }

    /**
     * The texts of the visible text views, in layout order, with the spoken description of a
     * visible non-text view that has one (the current temperature is drawn as digit pictures).
     */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An invisible or gone view hides its whole subtree, so the recursion stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            // Blank texts are skipped, and newlines become spaces so that a wrapped label compares
            // as a single string.
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim().replace('\n', ' '));
            }
        } else if (view.getContentDescription() != null && view.getContentDescription().length() > 0
                && view.getWidth() > 0) {
            out.add(view.getContentDescription().toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            // Children are visited in index order, depth first, which gives layout order.
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /**
     * Measures and lays out the activity's window at the display's size and tells the pre-draw
     * listeners, as a frame would.
     */
    public static View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY specs force the decor view to the full display size, as a real window would be
        // sized.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        // Pre-draw listeners often adjust sizes or positions, so they are run once here, as the
        // first frame would run them.
        root.getViewTreeObserver().dispatchOnPreDraw();
        return root;
    }

    /** Draws the activity's window into screens/name.png in the build dir (needs native graphics). */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = layout(activity);
        int w = root.getWidth(), h = root.getHeight();
        // The bitmap matches the laid-out window size. A zero width or height makes createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(buildDir(), "screens");
        // The result of mkdirs is ignored, because a directory that already exists is fine.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The build dir (target, or -Dbuild.dir's), found from the resources file Robolectric reads. */
    public static File buildDir() throws java.io.IOException {
        java.util.Properties config = new java.util.Properties();
        // Robolectric reads this properties file from the test classpath. Its android_resource_apk
        // entry is a path inside the build output, and that path's parent directory is returned.
        java.io.InputStream in = AppRunner.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties");
        try {
            config.load(in);
        } finally {
            in.close();
        }
        return new File(config.getProperty("android_resource_apk")).getParentFile();
    }

    /** The view with this id that takes clicks (layouts may hold more than one with the id). */
    public static View clickable(View view, int id) {
        // The search is depth first: a matching view is returned before its children are searched,
        // and the first match in child order wins. Views with the id but no click listener are
        // passed over; null means none was found.
        if (view.getId() == id && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
