package com.norbelor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * Starts the app as the launcher does, for a user who has switched Bluetooth on and granted the
 * permissions the app asks for; and waits on the main looper as the app's threads work.
 */
public final class Launcher {

    private static ActivityController<? extends Activity> launched;

    private Launcher() {
    }

    /** Ends the launched main screen, so that it leaves EventBus, which outlives a test. */
    public static void close() {
        if (launched != null) {
            launched.pause().stop().destroy();
            launched = null;
        }
    }

    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        launched = Robolectric.buildActivity(main, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return launched.get();
    }

    /** The user comes back to the main screen from another. */
    public static void backToMain() {
        launched.pause().resume();
    }

    /** Runs the main looper until the condition holds, for at most 30 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }
}
