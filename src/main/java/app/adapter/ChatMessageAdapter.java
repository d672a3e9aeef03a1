/*
 * Keeps one message list object for its whole life. submitList refills it, and addMessage appends
 * one message unless its id is already present, so a message that arrives twice shows once.
 * getMessages returns that live list, not a copy, so changes made through it need a notify to
 * show. removeAt drops a row by position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.entities.ChatMessage;
import com.mathongo.courses.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/** The live chat's messages, one row per message id: the author, the text and the time. */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.Holder> {

    private final Context context;
    private final ArrayList<ChatMessage> messages;

    public ChatMessageAdapter(Context context, ArrayList<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    /**
     * The list is refilled, not replaced, so references taken earlier from getMessages stay
     * current.
     */
    public void submitList(List<ChatMessage> list) {
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    /** Adds the message at the end, unless a message with its id is already there. */
    public void addMessage(ChatMessage message) {
        // A linear scan by id: each message already in the list needs a non-null id, or equals
        // throws.
        for (ChatMessage m : messages) {
            if (m.getId().equals(message.getId())) return;
        }
        messages.add(message);
        // The new message is the last row, at index size − 1.
        notifyItemInserted(messages.size() - 1);
    }

    public ArrayList<ChatMessage> getMessages() {
        return messages;
    }

    /**
     * Position must be within 0..size−1, or remove throws.
     */
    public void removeAt(int position) {
        messages.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_chat_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ChatMessage m = messages.get(position);
        holder.name.setText(m.getUname());
        holder.text.setText(m.getTxt());
        // A null date gives a blank time. Otherwise it is the default locale's short time, e.g.
        // "3:07 PM".
        holder.time.setText(m.getDate() == null ? "" : DateFormat.getTimeInstance(DateFormat.SHORT).format(m.getDate()));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView text;
        final TextView time;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.txt_name);
            text = view.findViewById(R.id.chat_message_message);
            time = view.findViewById(R.id.txt_time);
        }
    }
}
