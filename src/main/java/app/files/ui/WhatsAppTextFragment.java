package app.files.ui;

import android.content.Intent;
import android.view.ActionMode;

import database.ChatDatabase;

import mibevan.whatsdelete.bussiness.AppActivities.OpenSingleChatActivity;

import java.util.List;

/**
 * The WhatsApp chats; a tap opens the chat screen.
 */
public class WhatsAppTextFragment extends ChatListFragment {

    public static ActionMode actionMode;

    @Override
    protected String reloadAction() {
        return "mibevan.whatsdelete.bussiness.USER_ACTION";
    }

    @Override
    protected List<ChatDatabase.Chat> readChats(ChatDatabase store) {
        return store.getChats();
    }

    @Override
    protected void deleteChat(ChatDatabase store, String title) {
        store.deleteChat(title);
        store.deleteTitle(title);
    }

    @Override
    protected void openChat(ChatDatabase store, String title) {
        startActivity(new Intent(getContext(), OpenSingleChatActivity.class).putExtra("title", title));
    }

    @Override
    protected void setActionMode(ActionMode mode) {
        actionMode = mode;
    }
}
