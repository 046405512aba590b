/*
 * Runs the app from its launcher entry to the main tabs, as a new user would. It checks that the
 * package's launch intent resolves to SplashActivity and starts that screen with the same intent.
 * It then taps through the declaration screen, grants every permission the splash asked for, and
 * ends on the screen that follows. Each step reads what the step before started or requested, so
 * the order cannot change.
 */
package com.elranex.wecare;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.elranex.wecare.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): the stand-in server, then the launcher activity that the manifest
 * names, carried through what a new user sees. Prints each screen's texts and writes its PNG
 * under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // If the manifest declared no launcher activity, launch would be null and this line would
        // fail with a NullPointerException.
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        assertEquals(SplashActivity.class, launcher);

        Activity splash = AppRun.start(SplashActivity.class, launch);
        show(splash, "1-splash");

        Activity declaration = AppRun.next(splash);
        show(declaration, "2-declaration");
        AppRun.click(declaration, R.id.btn_bottom);
        AppRun.returnResult(splash, declaration);

        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        System.out.println("asked for: " + String.join(", ", asked));
        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Robolectric does not answer a permission request by itself. So the grant is first
        // recorded on the shadow application, and then the splash's callback is called by hand
        // with PERMISSION_GRANTED for each name it asked for.
        splash.onRequestPermissionsResult(1001, asked, granted);
        AppRun.advance(600);

        Activity main = AppRun.next(splash);
        AppRun.advance(1500);
        show(main, "3-main-tabs");
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + " -> " + AppRun.png(activity, name));
        System.out.println(AppRun.texts(activity.getWindow().getDecorView()));
    }
}
