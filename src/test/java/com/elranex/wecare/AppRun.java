package com.elranex.wecare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elranex.library.manager.HttpManager;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.model.Authentication;
import com.elranex.wecare.util.HttpRequest;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import okhttp3.Dispatcher;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's own screens under Robolectric against the stand-in server: waits for HTTP calls
 * and worker threads, follows the activities the app starts, and draws a screen to a PNG.
 */
public final class AppRun {

    static {
        StubServer.start();
    }

    private AppRun() {
    }

    /** Runs the main looper until no HTTP call, worker thread or due task is left. */
    public static void settle() {
        int quiet = 0;
        for (int i = 0; i < 600 && quiet < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dispatcher d = HttpManager.getInstance().getClient().dispatcher();
            boolean busy = d.runningCallsCount() + d.queuedCallsCount() > 0
                    || !shadowOf(Looper.getMainLooper()).isIdle() || appThreadRunning();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** True while another thread runs the app's code, such as a runThread worker. */
    private static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : e.getValue()) {
                if (frame.getClassName().startsWith("com.elranex.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Moves the clock on, running what falls due, then settles. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** Logs the seeded account of this phone in, as a saved session restored at start would. */
    public static void login(String phone) {
        Authentication auth = new Authentication();
        auth.setJwt(StubServer.tokenFor(phone));
        WecareApplication.getInstance().saveCurrentUser(auth);
        HttpRequest.getUserInfoByToken(auth.getJwt(), 0, WecareApplication.getInstance());
        settle();
    }

    public static void logout() {
        WecareApplication.getInstance().removeCurrentUser();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Starts, as the system would, the next activity that {@code from} asked for. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return start(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result of a finished child back to the parent that started it for a result. */
    public static void returnResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        v.performClick();
        settle();
    }

    /** The texts of the shown TextViews, in view order. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Draws the activity's window into target/screens/NAME.png (needs GraphicsMode NATIVE). */
    public static File png(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
