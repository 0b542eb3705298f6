/*
 * STAND-IN for the device: starts the app on its host, Robolectric, as a phone's launcher would.
 * It starts the backend stand-in, points the API's base-URL setting at it, runs what the device
 * runs at start (the content provider of the manifest), launches the manifest's launcher activity
 * and prints what the screen shows. Run it with `mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false`.
 */
package com.synotor.myfreecash.stubs;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static BackendStub backend;

    /** Starts the backend stand-in once, on the port given or a free one, and the device's providers. */
    public static BackendStub boot(int port) throws IOException {
        if (backend == null) {
            backend = BackendStub.start(port);
            System.setProperty("myfreecash.api.url", backend.url());
        }
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.synotor.myfreecash.FacebookInitProvider");
        return backend;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void runUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        boot(0);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        final TextView balance = activity.findViewById(com.synotor.myfreecash.R.id.balance_text_view);
        runUntil(() -> !"0".contentEquals(balance.getText()));
        Button button = activity.findViewById(com.synotor.myfreecash.R.id.redeem_button);
        System.out.println("Screen: " + launcher.getSimpleName());
        System.out.println("Balance: " + balance.getText());
        System.out.println("Button: " + button.getText());
        backend.stop();
    }
}
