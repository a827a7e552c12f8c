/*
 * Tests of SettingActivity. One checks that a switch click is written to SharedPreferences and
 * read back by a new instance while the other switches keep their defaults. Another checks that
 * the hidden-data dialog survives a back press. The last checks that clear all, once confirmed,
 * empties the chats, messages and unread counts and both other-app tables.
 */
package chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import database.ChatDatabase;

import mibevan.whatsdelete.bussiness.AppActivities.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import xcoders.whatsdelete.bussiness.R;

/** SettingActivity: its switches and its clear all. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void switchesAreKeptAndReadBack() {
        SettingActivity first = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With nothing stored, the image switch starts checked.
        assertTrue(first.imageSwitch.isChecked());
        first.imageSwitch.performClick();

        // getBoolean defaults to true here, so reading false proves the click stored the new
        // value.
        assertFalse(ChatTests.app().getSharedPreferences("btnimage", Context.MODE_PRIVATE).getBoolean("checked1", true));
        SettingActivity second = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The second instance reads the stored value when it builds its switches.
        assertFalse(second.imageSwitch.isChecked());
        assertTrue(second.videoSwitch.isChecked());
    }

    @Test
    public void hiddenDataDialogStaysUntilAnswered() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.hiddenDataSwitch.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        // A back press leaves the dialog showing, so it is not cancelable.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void clearAllEmptiesTheStore() {
        ChatDatabase store = new ChatDatabase(ChatTests.app());
        store.insertChat("Alice", "2024-01-01 10:00:00.000");
        store.insertMessage("Alice", "hi", "0");
        store.insertUnreadCount("Alice", 1);
        store.insertOtherAppChat("Dana", "2024-01-01 10:00:00.000");
        store.insertOtherAppMessage("Dana", "yo");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.clear_all_messages).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs main-looper work that the confirmation may have posted before the store is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(store.getChats().isEmpty());
        assertTrue(store.getMessages("Alice").isEmpty());
        assertFalse(store.hasUnreadCount("Alice"));
        assertTrue(store.getOtherAppChats().isEmpty());
        assertTrue(store.getOtherAppMessages("Dana").isEmpty());
    }
}
