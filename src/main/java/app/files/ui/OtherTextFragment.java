/*
 * Fills in ChatListFragment for the other apps' chats. It reads chats, deletes them and lists
 * their messages through ChatDatabase's other-app methods, and it reloads on its own broadcast
 * action.
 */
package app.files.ui;

import android.app.AlertDialog;
import android.view.ActionMode;

import database.ChatDatabase;

import java.util.List;

/**
 * The chats of the other chosen apps; a tap lists that chat's captured messages in a dialog.
 */
public class OtherTextFragment extends ChatListFragment {

    /**
     * Static, so the running selection mode can be reached from outside this instance; it is set
     * back to null when the mode ends.
     */
    public static ActionMode actionMode;

    @Override
    protected String reloadAction() {
        return "mibevan.whatsdelete.bussiness.USER_ACTION_OTHER";
    }

    @Override
    protected List<ChatDatabase.Chat> readChats(ChatDatabase store) {
        return store.getOtherAppChats();
    }

    @Override
    protected void deleteChat(ChatDatabase store, String title) {
        store.deleteOtherAppChat(title);
    }

    @Override
    protected void openChat(ChatDatabase store, String title) {
        // Read on the main thread when the chat is tapped, unlike the background list load.
        List<String> messages = store.getOtherAppMessages(title);
        new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setItems(messages.toArray(new String[0]), null)
                .setPositiveButton("Close", null)
                .show();
    }

    @Override
    protected void setActionMode(ActionMode mode) {
        actionMode = mode;
    }
}
