package com.synotor.myfreecash;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.synotor.myfreecash.stubs.AppHost;
import com.synotor.myfreecash.stubs.BackendStub;
import com.synotor.myfreecash.ui.activity.BaseActivity;
import com.synotor.myfreecash.ui.activity.MainActivity;
import com.synotor.myfreecash.utils.AppCache;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts as a fresh install on a device whose backend is the stand-in: the app's statics
 * (which Robolectric keeps between tests) are cleared and the stand-in is up.
 */
public final class TestSupport {

    private static boolean serverDown;

    private TestSupport() {
    }

    public static Context fresh() throws Exception {
        Field instance = AppCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MainActivity.userDetails = null;
        MainActivity.coinBalanceView = null;
        BaseActivity.isAppInForground = false;
        if (serverDown) {
            AppHost.backend = BackendStub.start(AppHost.backend.port());
            serverDown = false;
        }
        AppHost.boot(0);
        AppCache.instantiate(RuntimeEnvironment.getApplication());
        return RuntimeEnvironment.getApplication();
    }

    /** Stops the stand-in; the next test's fresh() starts it again on the same port. */
    public static void serverDown() {
        AppHost.backend.stop();
        serverDown = true;
    }

    public static List<Map<String, String>> requests() {
        return AppHost.backend.requests();
    }

    /** Runs the main looper until the stand-in has served more than before requests and the answer is handled. */
    public static void awaitRequest(final int before) throws Exception {
        AppHost.runUntil(() -> requests().size() > before);
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    public static void clearNotifications() {
        notificationManager().cancelAll();
    }

    public static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : String.valueOf(message.getText());
    }
}
