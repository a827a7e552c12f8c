/*
 * Binds each ChatMessage of items to a row: its text, the row gravity (end for own replies, start
 * for received) and the bubble colour. The row background comes from a separate check: the
 * allItems entry at the same position is looked up in selectedItems with contains. So items and
 * allItems are read side by side by position. The three lists are stored as passed in.
 */
package adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import database.ChatMessage;

import java.util.List;

import xcoders.whatsdelete.bussiness.R;

/**
 * The messages of one chat in order, one row each: received ones at the start, the app's own
 * replies at the end in another colour. A row whose allItems entry is in selectedItems shows the
 * selected colour.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MessageViewHolder> {

    private final Context context;
    private final List<ChatMessage> items;
    /**
     * Read by position in onBindViewHolder, so it needs at least as many entries as items, or
     * binding throws IndexOutOfBoundsException.
     */
    public List<ChatMessage> allItems;
    /**
     * Membership is tested with contains, so it relies on ChatMessage equality; a change shows
     * only after the rows are bound again.
     */
    public List<ChatMessage> selectedItems;

    public ChatAdapter(Context context, List<ChatMessage> items, List<ChatMessage> allItems, List<ChatMessage> selectedItems) {
        this.context = context;
        this.items = items;
        this.allItems = allItems;
        this.selectedItems = selectedItems;
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        LinearLayout row;
        TextView messageText;

        MessageViewHolder(@NonNull View view) {
            super(view);
            row = view.findViewById(R.id.chat_message_row);
            messageText = view.findViewById(R.id.chat_tv_message);
        }
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_row_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        ChatMessage message = items.get(position);
        holder.messageText.setText(message.getMessage());
        boolean own = message.isOwnReply();
        // Gravity on the row places the message text at its start or end edge.
        holder.row.setGravity(own ? Gravity.END : Gravity.START);
        holder.messageText.setBackgroundColor(ContextCompat.getColor(context,
                own ? R.color.chat_own_reply : R.color.chat_received_message));
        // Independent of the bubble colour: a selected row changes its background, and the text
        // keeps its own or received colour.
        holder.row.setBackgroundColor(ContextCompat.getColor(context,
                selectedItems.contains(allItems.get(position)) ? R.color.list_item_selected_state : R.color.list_item_normal_state));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
