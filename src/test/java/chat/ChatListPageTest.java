/*
 * These Robolectric tests cover the two chat list pages inside MainActivity. The first feeds a
 * notification from OTHER_APP through the listener service. It checks the row title, and that a
 * tap shows a dialog listing the message. The second seeds ChatDatabase with two chats and checks
 * the order, that a tap opens the chat screen, and that a confirmed delete removes a chat's row,
 * messages and unread count.
 */
package chat;

import static chat.ChatTests.page;
import static chat.ChatTests.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.files.ui.OtherTextFragment;
import app.files.ui.WhatsAppTextFragment;

import database.ChatDatabase;

import mibevan.whatsdelete.bussiness.AppActivities.OpenSingleChatActivity;
import mibevan.whatsdelete.bussiness.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import xcoders.whatsdelete.bussiness.R;

/** The WhatsApp and Others pages of the Texts tab. */
@RunWith(RobolectricTestRunner.class)
public class ChatListPageTest {

    /**
     * The rows only appear after the main looper runs queued work, so this waits up to five
     * seconds for exactly that many attached children.
     */
    private static RecyclerView list(Fragment page, int rows) {
        RecyclerView list = page.getView().findViewById(R.id.chat_rv_list);
        waitUntil(() -> list.getChildCount() == rows);
        return list;
    }

    private static String rowTitle(RecyclerView list, int position) {
        // findViewByPosition returns null for a position that is not laid out, so the position
        // must be one of the attached rows.
        TextView title = list.getLayoutManager().findViewByPosition(position).findViewById(R.id.chat_tv_title);
        return title.getText().toString();
    }

    @Test
    public void otherAppMessageIsListedInOthersPage() {
        ChatTests.post(ChatTests.service(), ChatTests.OTHER_APP, "Dana", "see you");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // page searches the activity's fragments and their children for the OtherTextFragment
        // instance.
        RecyclerView list = list(page(main, OtherTextFragment.class), 1);
        assertEquals("Dana", rowTitle(list, 0));
        ChatTests.tap(list, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"see you"}, shadowOf(dialog).getItems());
    }

    @Test
    public void whatsAppPageListsOpensAndDeletesChats() {
        ChatDatabase store = new ChatDatabase(ChatTests.app());
        store.insertChat("Alice", "2024-01-01 10:00:00.000");
        store.insertMessage("Alice", "hi", "0");
        store.insertChat("Bob", "2024-01-02 10:00:00.000");
        store.insertMessage("Bob", "yo", "0");
        store.insertUnreadCount("Bob", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        RecyclerView list = list(page(main, WhatsAppTextFragment.class), 2);
        // Bob was stored with the later time and is expected at row 0, so the list shows the
        // newest chat first; Alice is then row 1.
        assertEquals("Bob", rowTitle(list, 0));
        ChatTests.tap(list, 1);
        // getNextStartedActivity returns the start the tap recorded; its title extra names the
        // chat the screen shows.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenSingleChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Alice", opened.getStringExtra("title"));

        // A long press on row 0, Bob, starts selection, and the static actionMode field on
        // WhatsAppTextFragment holds the mode that carries the delete item.
        ChatTests.longPress(list, 0);
        WhatsAppTextFragment.actionMode.getMenu().performIdentifierAction(R.id.chat_delete, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete finishes through main-looper work, so the list is awaited before the store is
        // read.
        waitUntil(() -> list.getChildCount() == 1);
        assertFalse(store.hasChat("Bob"));
        assertEquals(0, store.getMessageCount("Bob"));
        assertFalse(store.hasUnreadCount("Bob"));
        assertTrue(store.hasChat("Alice"));
    }
}
