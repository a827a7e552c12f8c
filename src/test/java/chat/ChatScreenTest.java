/*
 * Tests of the single chat screen, which is opened by the chat name in its title extra. They seed
 * ChatDatabase directly or post a notification through the listener service, and then drive the
 * screen through RecyclerView touches, its action mode menu and its reply field. The checks read
 * the store, the main pager's page and the app's registered receivers and sent broadcasts, plus
 * the latest toast.
 */
package chat;

import static chat.ChatTests.app;
import static chat.ChatTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.RemoteInput;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ActionMode;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import database.ChatDatabase;
import database.ChatMessage;

import java.lang.reflect.Field;
import java.util.List;

import mibevan.whatsdelete.bussiness.AppActivities.OpenSingleChatActivity;
import mibevan.whatsdelete.bussiness.MainActivity;
import mibevan.whatsdelete.bussiness.NotiService.NotiService_Sticky;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import xcoders.whatsdelete.bussiness.R;

/** OpenSingleChatActivity: a chat's messages, selection and delete, and replies. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    private ChatDatabase store;

    @Before
    public void setUp() {
        // A fresh ChatDatabase over the Robolectric application is made before each test and
        // shared by the seeding and the checks.
        store = new ChatDatabase(app());
    }

    private static OpenSingleChatActivity open(String title) {
        // setup runs create, start and resume, so the screen has loaded and registered its
        // receivers when this returns.
        return Robolectric.buildActivity(OpenSingleChatActivity.class,
                new Intent(app(), OpenSingleChatActivity.class).putExtra("title", title)).setup().get();
    }

    private static RecyclerView rows(OpenSingleChatActivity chat, int count) {
        RecyclerView list = chat.findViewById(R.id.rw_Chat_List);
        // Rows come from looper work after setup, so the count is awaited rather than read at
        // once.
        waitUntil(() -> list.getChildCount() == count);
        return list;
    }

    /** Long-presses a row, picks the menu items of the selection in turn and answers Yes. */
    private static void deleteSelected(OpenSingleChatActivity chat, RecyclerView list, int... itemIds) throws Exception {
        // The long press selects row 0 and starts the action mode.
        ChatTests.longPress(list, 0);
        // actionMode is a private field of the activity, read through reflection.
        Field field = OpenSingleChatActivity.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        ActionMode mode = (ActionMode) field.get(chat);
        // Items run in the given order, so select_all must come before delete when both are
        // passed.
        for (int id : itemIds) mode.getMenu().performIdentifierAction(id, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void chatShowsMessagesClearsUnreadAndMediaTapOpensPhotos() {
        store.insertChat("Alice", "2024-01-01 10:00:00.000");
        store.insertMessage("Alice", "\uD83D\uDCF7 Photo", "0");
        store.insertMessage("Alice", "hello", "0");
        store.insertUnreadCount("Alice", 2);
        // MainActivity is built first so that its static viewPager exists, and it is moved to page
        // 2 so a change back to 0 can be seen.
        Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.viewPager.setCurrentItem(2);

        OpenSingleChatActivity chat = open("Alice");
        RecyclerView list = rows(chat, 2);
        TextView last = list.getLayoutManager().findViewByPosition(1).findViewById(R.id.chat_tv_message);
        assertEquals("hello", last.getText().toString());
        // Opening the chat brings the stored unread count from 2 to 0.
        assertEquals(0, store.getUnreadCount("Alice"));

        // Row 0 holds the first message, stored with the media marker text; tapping it switches
        // the main pager to page 0.
        ChatTests.tap(list, 0);
        assertEquals(0, MainActivity.viewPager.getCurrentItem());
    }

    @Test
    public void selectedMessagesAreDeletedAndEmptyChatErased() throws Exception {
        store.insertChat("Alice", "2024-01-01 10:00:00.000");
        store.insertMessage("Alice", "one", "0");
        store.insertMessage("Alice", "two", "0");
        // A second message with the same text, and one with that text in Bob's chat, show that
        // deletion follows the selection and stays within the chat.
        store.insertMessage("Alice", "one", "0");
        store.insertMessage("Bob", "one", "0");
        OpenSingleChatActivity chat = open("Alice");

        // Only the selected message goes, not others with the same text.
        deleteSelected(chat, rows(chat, 3), R.id.delete);
        // After the delete, "two" is first in the store, so the selected row 0 was the first "one"
        // and the later one remained.
        RecyclerView list = rows(chat, 2);
        assertEquals("two", store.getMessages("Alice").get(0).getMessage());
        assertEquals(1, store.getMessageCount("Bob"));

        // Selecting all and deleting leaves the chat empty, so the screen finishes and the chat
        // itself is removed.
        deleteSelected(chat, list, R.id.select_all, R.id.delete);
        waitUntil(chat::isFinishing);
        assertFalse(store.hasChat("Alice"));
        assertEquals(0, store.getMessageCount("Alice"));
    }

    @Test
    public void closedChatScreenStopsListening() {
        ActivityController<OpenSingleChatActivity> chat = Robolectric.buildActivity(OpenSingleChatActivity.class,
                new Intent(app(), OpenSingleChatActivity.class).putExtra("title", "Alice")).setup();
        // After setup exactly one receiver listens for the user action, and destroy unregisters
        // it, leaving zero.
        assertEquals(1, userActionReceivers());

        chat.destroy();
        assertEquals(0, userActionReceivers());
    }

    private static long userActionReceivers() {
        // Counts the receivers registered on the application whose filter includes that action.
        return shadowOf(app()).getRegisteredReceivers().stream()
                .filter(w -> w.getIntentFilter().hasAction("mibevan.whatsdelete.bussiness.USER_ACTION")).count();
    }

    @Test
    public void replyGoesOutThroughTheNotificationAndIsStoredAsOwn() {
        // Posting through the service leaves a reply entry for Alice in
        // NotiService_Sticky.notifications, which the send button uses.
        ChatTests.post(ChatTests.service(), ChatTests.WHATSAPP, "Alice", "ping");
        OpenSingleChatActivity chat = open("Alice");
        rows(chat, 1);

        ((EditText) chat.findViewById(R.id.ed_reply)).setText("on my way");
        chat.findViewById(R.id.iv_send).performClick();

        Intent sent = null;
        // Sending fires the action's PendingIntent, which Robolectric records as a broadcast; the
        // last one with REPLY_ACTION is kept.
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if (ChatTests.REPLY_ACTION.equals(i.getAction())) sent = i;
        }
        // The typed text is attached under REPLY_KEY as RemoteInput results, which
        // getResultsFromIntent reads back.
        assertEquals("on my way", RemoteInput.getResultsFromIntent(sent).getCharSequence(ChatTests.REPLY_KEY).toString());
        // The reply shows as a second row and is stored after "ping", marked as the user's own.
        rows(chat, 2);
        List<ChatMessage> messages = store.getMessages("Alice");
        assertEquals("on my way", messages.get(1).getMessage());
        assertTrue(messages.get(1).isOwnReply());
    }

    @Test
    public void replyWithoutEntrySaysSessionExpired() {
        // The static map is emptied so Bob has no reply entry, and the send takes the no-entry
        // path.
        NotiService_Sticky.notifications.clear();
        store.insertChat("Bob", "2024-01-01 10:00:00.000");
        OpenSingleChatActivity chat = open("Bob");

        ((EditText) chat.findViewById(R.id.ed_reply)).setText("hello?");
        chat.findViewById(R.id.iv_send).performClick();

        assertEquals("Session Expired", ShadowToast.getTextOfLatestToast());
        // Nothing is stored when the reply cannot be sent.
        assertEquals(0, store.getMessageCount("Bob"));
    }
}
