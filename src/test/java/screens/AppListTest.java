/*
 * Checks that a launcher app ticked in AppListActivity is saved, and that saving moves on to
 * MainActivity. The test registers a launchable activity for CHAT_APP with Robolectric's package
 * manager so the list has a row for it. It ticks that row's check box and presses save, then reads
 * the "lockedApps" preferences. Finally it builds a second list with no extras and expects the
 * same row to come up checked. rowCheckBox finds the row by package name and has the adapter build
 * its view.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.widget.CheckBox;
import android.widget.ListView;

import mibevan.whatsdelete.bussiness.AppActivities.AppListActivity;
import mibevan.whatsdelete.bussiness.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xcoders.whatsdelete.bussiness.R;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    private static final String CHAT_APP = "com.example.chat";

    @Test
    public void checkedAppIsKeptWhereTheListenerReadsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName launcher = new ComponentName(CHAT_APP, CHAT_APP + ".Main");
        // The component is added first and then given a MAIN/LAUNCHER filter; without the filter a
        // package manager query for launcher activities would not return CHAT_APP.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        // Only this first launch carries the "From_Main_Activity" extra; the second launch below
        // has none.
        Intent fromSetup = new Intent(app, AppListActivity.class).putExtra("From_Main_Activity", 1000);
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, fromSetup).setup().get();
        // The check box belongs to a view the adapter built apart from the list, so only the
        // adapter's listener can record the click.
        rowCheckBox(list).performClick();
        list.findViewById(R.id.btn_save_apps).performClick();

        // contains rather than equals lets the stored "pkgName" string hold other package names
        // besides CHAT_APP.
        String kept = app.getSharedPreferences("lockedApps", Context.MODE_PRIVATE).getString("pkgName", "");
        assertTrue(kept.contains(CHAT_APP));
        assertEquals(MainActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());

        // Opened again from the menu, the choice shows checked.
        AppListActivity again = Robolectric.buildActivity(AppListActivity.class).setup().get();
        // A row view inflated fresh in a new activity can only come up checked if the choice
        // outlived the first activity.
        assertTrue(rowCheckBox(again).isChecked());
    }

    /**
     * Walks the list items as ResolveInfo and, for the CHAT_APP row, has the adapter build a view
     * with no convertView; the returned cb_app is not attached to the ListView.
     */
    private static CheckBox rowCheckBox(AppListActivity activity) {
        ListView listView = activity.findViewById(R.id.lv_apps);
        for (int i = 0; i < listView.getCount(); i++) {
            ResolveInfo info = (ResolveInfo) listView.getItemAtPosition(i);
            if (CHAT_APP.equals(info.activityInfo.packageName)) {
                return listView.getAdapter().getView(i, null, listView).findViewById(R.id.cb_app);
            }
        }
        // Fails the test when the package manager setup above did not put CHAT_APP in the list.
        throw new AssertionError(CHAT_APP + " not listed");
    }
}
