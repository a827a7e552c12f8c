/*
 * Follows SplashActivity down its two launch paths. Without notification access, the splash shows
 * NotificationAccessFragment, and its next button opens an alert dialog. With NotiService_Sticky
 * listed in the secure "enabled_notification_listeners" setting, the splash starts MainActivity
 * and finishes itself. The test then builds MainActivity from the started intent and counts the
 * tabs in tbl_main.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import app.files.ui.NotificationAccessFragment;
import mibevan.whatsdelete.bussiness.AppActivities.SplashActivity;
import mibevan.whatsdelete.bussiness.MainActivity;
import mibevan.whatsdelete.bussiness.NotiService.NotiService_Sticky;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import xcoders.whatsdelete.bussiness.R;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void freshInstallGetsTheSetupScreenAndItsAccessDialog() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idles the main looper so a posted fragment transaction commits before splash_container
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = splash.getSupportFragmentManager().findFragmentById(R.id.splash_container);
        assertTrue(shown instanceof NotificationAccessFragment);

        splash.findViewById(R.id.btn_next).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The null check comes first because getLatestAlertDialog returns null when no dialog was
        // shown.
        assertTrue(dialog != null && dialog.isShowing());
    }

    @Test
    public void userWithAccessLandsOnTheSevenTabs() {
        Context app = RuntimeEnvironment.getApplication();
        // The value is a flattened component name, package and class joined by "/", naming this
        // app's listener service.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotiService_Sticky.class.getName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // MainActivity is built from the very intent the splash started, so any extras the splash
        // added reach it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Idling lets the pager and tab setup posted during setup finish before the seven tabs are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = main.findViewById(R.id.tbl_main);
        assertEquals(7, tabs.getTabCount());
    }
}
