/*
 * Helpers shared by the chat tests. service() writes the chosen package list and then creates the
 * listener service. post() builds a full notification and hands it straight to
 * onNotificationPosted, bypassing the system. waitUntil advances the paused main looper under a
 * real-time limit. tap and longPress dispatch a down and an up at a row's centre, with looper time
 * advanced between them.
 */
package chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import mibevan.whatsdelete.bussiness.NotiService.NotiService_Sticky;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the chat tests share: notifications as WhatsApp posts them, waiting, and touches. */
final class ChatTests {

    /**
     * Notification source packages; both are written into the chosen list by service(), and a
     * package outside it is ignored.
     */
    static final String WHATSAPP = "com.whatsapp";
    static final String OTHER_APP = "org.telegram.messenger";
    /**
     * The reply PendingIntent's broadcast action, by which tests find the sent reply among
     * recorded broadcasts.
     */
    static final String REPLY_ACTION = "chat.test.REPLY";
    static final String REPLY_KEY = "reply_text";

    private ChatTests() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The listener service, with WhatsApp and one other app chosen in the app list. */
    static NotiService_Sticky service() {
        // The static reply map is emptied so entries from earlier posts do not carry over into the
        // new service.
        NotiService_Sticky.notifications.clear();
        // commit writes synchronously, so the comma-separated list is in place before the service
        // is created.
        app().getSharedPreferences("lockedApps", Context.MODE_PRIVATE).edit()
                .putString("pkgName", WHATSAPP + "," + OTHER_APP).commit();
        // Only create runs; no start command is delivered.
        return Robolectric.buildService(NotiService_Sticky.class).create().get();
    }

    /** Posts a notification with a title, a text, a large icon and a reply action. */
    static void post(NotiService_Sticky service, String pkg, String title, String text) {
        post(service, pkg, title, text, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }

    static void post(NotiService_Sticky service, String pkg, String title, String text, Bitmap icon) {
        // FLAG_MUTABLE lets the sender fill in RemoteInput results when the action is fired; the
        // PendingIntent is only sent to the package when it is delivered.
        PendingIntent reply = PendingIntent.getBroadcast(app(), 0,
                new Intent(REPLY_ACTION).setPackage(pkg), PendingIntent.FLAG_MUTABLE);
        Notification.Action action = new Notification.Action.Builder(
                Icon.createWithResource(app(), android.R.drawable.ic_menu_send), "Reply", reply)
                .addRemoteInput(new RemoteInput.Builder(REPLY_KEY).setLabel("Reply").build())
                .build();
        Notification notification = new Notification.Builder(app(), "chats")
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setLargeIcon(icon)
                .addAction(action)
                .build();
        // The record uses id 1, no tag and the current time; the same package is given as both
        // package and op package.
        service.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, 0,
                notification, Process.myUserHandle(), System.currentTimeMillis()));
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    static void waitUntil(BooleanSupplier condition) {
        // A five-second wall-clock budget; each round moves looper time by 10 ms and then tests
        // the condition.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            try {
                // The short real sleep gives work on other threads time to progress between
                // rounds.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last check after the deadline, so a condition met just in time passes and otherwise
        // fails with this message.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** The page of that class among the fragments of the activity and their children. */
    static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        // Only one level of child fragments is searched; a page nested deeper is not found.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) return type.cast(child);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void tap(RecyclerView list, int position) {
        // 50 ms of held time stays below the long-press timeout, so the gesture reads as a tap.
        touch(list, position, 50);
    }

    static void longPress(RecyclerView list, int position) {
        // Holding for the long-press timeout plus 100 ms lets the detector's delayed long-press
        // message run before the up.
        touch(list, position, ViewConfiguration.getLongPressTimeout() + 100);
    }

    private static void touch(RecyclerView list, int position, long millis) {
        View row = list.getLayoutManager().findViewByPosition(position);
        // getLeft and getTop are relative to the RecyclerView, so these are its centre coordinates
        // for the row.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper clock moves SystemClock.uptimeMillis too; for a tap the down is at
        // time T and the up at T plus 50.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Runs work posted on the up, such as click handlers.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
