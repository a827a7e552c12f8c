/*
 * Each test gets a new listener service with the chosen package list from ChatTests.service(),
 * posts notifications through it, and then reads what was kept. The sources read are ChatDatabase,
 * the icon cache files, the static reply map and the notification manager's posted alerts. The
 * cases cover title parsing, dropped repeats, notifications with no text or icon, unchosen
 * packages, chat order and unread counts.
 */
package chat;

import static chat.ChatTests.OTHER_APP;
import static chat.ChatTests.WHATSAPP;
import static chat.ChatTests.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.storage.StoragePaths;

import database.ChatDatabase;
import database.ChatMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mibevan.whatsdelete.bussiness.AppActivities.OpenSingleChatActivity;
import mibevan.whatsdelete.bussiness.NotiService.NotiService_Sticky;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What NotiService_Sticky keeps of a WhatsApp notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationRecordTest {

    private NotiService_Sticky service;
    private ChatDatabase store;

    @Before
    public void setUp() {
        service = ChatTests.service();
        store = new ChatDatabase(ChatTests.app());
    }

    /**
     * The stored message texts of one chat, in the order getMessages returns them.
     */
    private List<String> texts(String title) {
        List<String> texts = new ArrayList<>();
        for (ChatMessage m : store.getMessages(title)) texts.add(m.getMessage());
        return texts;
    }

    @Test
    public void whatsAppMessageRecordsChatMessageCountPictureAndReplyEntry() {
        post(service, WHATSAPP, "Alice", "Hello there");

        assertTrue(store.hasChat("Alice"));
        assertEquals(Arrays.asList("Hello there"), texts("Alice"));
        assertEquals(1, store.getUnreadCount("Alice"));
        // The large icon is written as a PNG named after the chat title in the icon cache folder.
        assertTrue(new File(StoragePaths.iconCacheDir, "Alice.png").length() > 0);
        // The reply entry is kept under the chat title.
        assertNotNull(NotiService_Sticky.notifications.get("Alice"));
    }

    @Test
    public void deletedMessageRaisesAlertThatOpensTheChat() {
        post(service, WHATSAPP, "Alice", "This message was deleted");

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The alert is looked up by the id that the service posts it under; the message text alone
        // triggers it.
        Notification alert = shadowOf(manager).getNotification(84000997);
        assertNotNull(alert);
        // getSavedIntent returns the intent wrapped by the alert's content PendingIntent, which
        // opens the chat by its title.
        Intent opens = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(OpenSingleChatActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("Alice", opens.getStringExtra("title"));
    }

    @Test
    public void titlesAreParsedIntoChatAndSender() {
        post(service, WHATSAPP, "Alice @ Family", "hi all");
        post(service, WHATSAPP, "Bob (2 messages)", "later");
        post(service, WHATSAPP, "Team: Carol", "done");

        // With "sender @ group", the chat is the group and the text is prefixed with the sender.
        assertEquals(Arrays.asList("Alice: hi all"), texts("Family"));
        // The "(2 messages)" suffix is stripped from the chat name.
        assertEquals(Arrays.asList("later"), texts("Bob"));
        // With "group: sender", the sender prefix carries an extra character before the space.
        assertEquals(Arrays.asList("Carol:\u200b done"), texts("Team"));
        assertTrue(store.hasChat("Family") && store.hasChat("Bob") && store.hasChat("Team"));
    }

    @Test
    public void repeatedAndSystemNotificationsAreNotStored() {
        post(service, WHATSAPP, "Alice", "same text");
        // An identical text from the same chat is stored once.
        post(service, WHATSAPP, "Alice", "same text");
        // A post titled with the app's own name is not treated as a chat.
        post(service, WHATSAPP, "WhatsApp", "Checking for new messages");

        assertEquals(Arrays.asList("same text"), texts("Alice"));
        assertFalse(store.hasChat("WhatsApp"));
        assertEquals(0, store.getMessageCount("WhatsApp"));
    }

    @Test
    public void notificationWithoutIconOrTextKeepsNoneOfThePreviousOne() {
        post(service, WHATSAPP, "Alice", "Hello there");
        // Null text and null icon check that nothing from Alice's earlier post is carried over to
        // Grace.
        post(service, WHATSAPP, "Grace", null, null);

        assertFalse(new File(StoragePaths.iconCacheDir, "Grace.png").exists());
        assertEquals(0, store.getMessageCount("Grace"));
    }

    @Test
    public void otherAppsAreKeptOnlyWhenChosenAndAChatMovesUpOnItsNextMessage() throws Exception {
        post(service, OTHER_APP, "Dana", "one");
        // The sleeps give the posts distinct times, so Dana's third message reliably moves her
        // above Eve.
        Thread.sleep(5);
        post(service, OTHER_APP, "Eve", "two");
        Thread.sleep(5);
        post(service, OTHER_APP, "Dana", "three");
        // A package missing from the chosen list keeps no chat or messages.
        post(service, "org.example.unchosen", "Zed", "secret");

        assertEquals("Dana", store.getOtherAppChats().get(0).title);
        assertTrue(store.getOtherAppMessages("Zed").isEmpty());
    }

    @Test
    public void eachNewMessageAddsToTheUnreadCount() {
        post(service, WHATSAPP, "Alice", "one");
        post(service, WHATSAPP, "Alice", "two");

        // The count rises by one for each new message: two posts give 2.
        assertEquals(2, store.getUnreadCount("Alice"));
    }
}
