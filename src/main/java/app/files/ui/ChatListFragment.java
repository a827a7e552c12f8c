/*
 * Shared logic of a chat list page. Subclasses supply the broadcast action and how chats are read,
 * deleted and opened in a ChatDatabase. onCreateView creates the store and the list, registers the
 * reload receiver and calls loadChats, which reads on an AsyncTask and copies the result into
 * chats on the main thread. A tap opens a chat unless a selection mode is running. A long press
 * starts that mode and toggles rows, and the selection is kept as titles. Deleting runs deleteChat
 * for each selected title off the main thread and then reloads.
 */
package app.files.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.storage.StoragePaths;

import database.ChatDatabase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import utils.ChatMediaHelper;
import utils.RecyclerItemClickListener;

import xcoders.whatsdelete.bussiness.R;

/**
 * A page of the Texts tab: the captured chats, most recent first, with picture, title, time and
 * unread count. A long press starts a selection whose chats can be deleted; the page reloads when
 * its broadcast says the chats changed.
 */
public abstract class ChatListFragment extends Fragment {

    /**
     * Created in onCreateView; the load task, the delete task and openChat all use this same
     * store.
     */
    private ChatDatabase chatStore;
    /**
     * Changed only in onPostExecute on the main thread; the listener's row positions index into
     * it.
     */
    private final List<ChatDatabase.Chat> chats = new ArrayList<>();
    /**
     * Holds titles, not positions, so a selection stays with the same chats when a reload reorders
     * the list; a title is added only when it is not already present.
     */
    private final List<String> selectedTitles = new ArrayList<>();
    private ChatRowAdapter adapter;
    private TextView emptyText;
    /**
     * Non-null exactly while a selection runs; the tap listener uses it to choose between toggling
     * a row and opening the chat.
     */
    private ActionMode mode;
    /**
     * Kept so onDestroyView unregisters from the same context the receiver was registered with.
     */
    private Context receiverContext;

    /**
     * Any matching broadcast triggers a full reload from the store.
     */
    private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadChats();
        }
    };

    /** The broadcast action that says this page's chats changed. */
    protected abstract String reloadAction();

    /**
     * Called on the AsyncTask's worker thread; the returned list is copied into chats.
     */
    protected abstract List<ChatDatabase.Chat> readChats(ChatDatabase store);

    /** Deletes the chat with everything stored for it; runs off the main thread. */
    protected abstract void deleteChat(ChatDatabase store, String title);

    /**
     * Called on the main thread from a tap.
     */
    protected abstract void openChat(ChatDatabase store, String title);

    /** Keeps the selection's mode in the page's static field, which MediaPagerFragment finishes. */
    protected abstract void setActionMode(ActionMode mode);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.chat_fragment_list, container, false);
        chatStore = new ChatDatabase(requireContext());
        emptyText = v.findViewById(R.id.chat_tv_empty);
        RecyclerView list = v.findViewById(R.id.chat_rv_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter = new ChatRowAdapter());
        list.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), list, new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position means the touch hit no row.
                if (position < 0) return;
                if (mode != null) {
                    toggleSelection(position);
                } else {
                    openChat(chatStore, chats.get(position).title);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (position < 0) return;
                if (mode == null) {
                    // startActionMode runs onCreateActionMode; the mode is stored first so
                    // toggleSelection can set its title.
                    mode = requireActivity().startActionMode(selectionCallback);
                    setActionMode(mode);
                }
                toggleSelection(position);
            }
        }));

        receiverContext = requireContext();
        IntentFilter filter = new IntentFilter(reloadAction());
        // From API 33, a runtime receiver must say whether it is exported; NOT_EXPORTED keeps out
        // broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= 33) {
            receiverContext.registerReceiver(reloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            receiverContext.registerReceiver(reloadReceiver, filter);
        }
        loadChats();
        return v;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; finishing the mode also clears the
        // selection through onDestroyActionMode.
        receiverContext.unregisterReceiver(reloadReceiver);
        if (mode != null) mode.finish();
        super.onDestroyView();
    }

    @SuppressLint("StaticFieldLeak")
    private void loadChats() {
        new AsyncTask<Void, Void, List<ChatDatabase.Chat>>() {
            @Override
            protected List<ChatDatabase.Chat> doInBackground(Void... voids) {
                return readChats(chatStore);
            }

            @Override
            protected void onPostExecute(List<ChatDatabase.Chat> loaded) {
                // The view may be gone by the time the read ends; the result is then dropped.
                if (getView() == null) return;
                chats.clear();
                chats.addAll(loaded);
                adapter.notifyDataSetChanged();
                ChatMediaHelper.updateEmptyView(chats.size(), emptyText);
            }
        }.execute();
    }

    private void toggleSelection(int position) {
        String title = chats.get(position).title;
        // remove returns false when the title was not selected, so one call toggles it: pressing
        // chat A twice leaves the selection empty.
        if (!selectedTitles.remove(title)) selectedTitles.add(title);
        if (selectedTitles.isEmpty()) {
            // Emptying the selection ends the mode, and onDestroyActionMode then redraws the rows.
            mode.finish();
        } else {
            // For example, three selected titles set the title to "3".
            mode.setTitle("" + selectedTitles.size());
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void deleteChats(final List<String> titles) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Runs in list order; titles is a copy, so clearing selectedTitles when the mode
                // ends does not change it.
                for (String title : titles) deleteChat(chatStore, title);
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                // Reloads only after every delete has run, so the list matches the store.
                loadChats();
            }
        }.execute();
    }

    private final ActionMode.Callback selectionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.chat_menu_chat_list, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu is not changed after it is created.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.chat_select_all) {
                selectedTitles.clear();
                // Rebuilds the selection instead of appending to it, so titles that were already
                // selected are not added twice.
                for (ChatDatabase.Chat chat : chats) selectedTitles.add(chat.title);
                mode.setTitle("" + selectedTitles.size());
                adapter.notifyDataSetChanged();
            } else if (item.getItemId() == R.id.chat_delete) {
                ChatMediaHelper.showConfirmDialog(getContext(), "Confirm!", "Are you sure to delete selected chats?",
                        "DELETE", "CANCEL", true, true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // A copy is passed because mode.finish below clears
                                    // selectedTitles before the background task reads the list.
                                    deleteChats(new ArrayList<>(selectedTitles));
                                }
                                // Either button ends the selection.
                                mode.finish();
                            }
                        });
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // This clears the fragment's mode field; the parameter is named actionMode, so mode
            // here does not refer to it.
            mode = null;
            setActionMode(null);
            selectedTitles.clear();
            adapter.notifyDataSetChanged();
        }
    };

    /** The stored "yyyy-MM-dd HH:mm:ss.SSS" time as shown in a row; as stored if unreadable. */
    @SuppressLint("SimpleDateFormat")
    private static String displayTime(String stored) {
        try {
            // Any parse failure, including a null time, reaches the catch and returns stored
            // unchanged; both formats use the default locale and time zone.
            return new SimpleDateFormat("dd MMM, hh:mm a").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(stored));
        } catch (Exception e) {
            return stored;
        }
    }

    class ChatRowAdapter extends RecyclerView.Adapter<ChatRowAdapter.ChatViewHolder> {

        class ChatViewHolder extends RecyclerView.ViewHolder {
            ImageView picture;
            TextView title, time, unread;

            ChatViewHolder(@NonNull View view) {
                super(view);
                picture = view.findViewById(R.id.chat_iv_picture);
                title = view.findViewById(R.id.chat_tv_title);
                time = view.findViewById(R.id.chat_tv_time);
                unread = view.findViewById(R.id.chat_tv_unread);
            }
        }

        @NonNull
        @Override
        public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_row_chat, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ChatViewHolder holder, int position) {
            ChatDatabase.Chat chat = chats.get(position);
            holder.title.setText(chat.title);
            holder.time.setText(displayTime(chat.time));
            // Turned into a string so setText takes it as text, not as an int resource id.
            holder.unread.setText("" + chat.unreadCount);
            holder.unread.setVisibility(chat.unreadCount > 0 ? View.VISIBLE : View.GONE);
            // The picture is the cached icon named after the chat title; the logo shows while
            // loading and when the file is missing or cannot be read.
            Glide.with(ChatListFragment.this)
                    .load(new File(StoragePaths.iconCacheDir, chat.title + ".png"))
                    .placeholder(R.drawable.logo)
                    .error(R.drawable.logo)
                    .dontAnimate()
                    .into(holder.picture);
            // Uses the same title test as toggleSelection, so the selected colour follows the chat
            // even after a reload.
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(),
                    selectedTitles.contains(chat.title) ? R.color.list_item_selected_state : R.color.list_item_normal_state));
        }

        @Override
        public int getItemCount() {
            return chats.size();
        }
    }
}
