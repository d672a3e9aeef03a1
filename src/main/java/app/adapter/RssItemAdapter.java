/*
 * Binds blog posts to rows that show the title, the publication date and a lock marker, and
 * reports taps through RssItemListener. Each row's locked state is worked out at bind time from
 * the post's flag and the session's subscription. The same value is passed to openItem, so the
 * listener decides what a tap on a locked post does. updateItems swaps in a new list and redraws
 * every row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.entities.RSSItem;
import com.mathongo.courses.R;

import java.util.ArrayList;

import util.SessionUtility;

/** The blog's posts: title, date and a lock on subscriber-only posts for a user who isn't subscribed. */
public class RssItemAdapter extends RecyclerView.Adapter<RssItemAdapter.Holder> {

    public interface RssItemListener {
        void openItem(RSSItem item, boolean isLocked);
    }

    private final Context context;
    /**
     * Replaced by updateItems. A null list is treated as empty by getItemCount.
     */
    private ArrayList<RSSItem> items;
    private final RssItemListener listener;

    public RssItemAdapter(Context context, ArrayList<RSSItem> items, RssItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void updateItems(ArrayList<RSSItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rss, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        RSSItem item = items.get(position);
        // Locked only when the post is subscriber-only and the session is not subscribed, so a
        // subscriber sees every post unlocked.
        boolean locked = item.isLocked() && !SessionUtility.getInstance(context).isSubscribed();
        holder.title.setText(item.getTitle());
        holder.date.setText(item.getPubDate());
        holder.lock.setVisibility(locked ? View.VISIBLE : View.GONE);
        // Uses the locked value from this bind. A later change of subscription is shown only after
        // the row is bound again.
        holder.itemView.setOnClickListener(v -> listener.openItem(item, locked));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView date;
        final TextView lock;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.txt_title);
            date = view.findViewById(R.id.txt_date);
            lock = view.findViewById(R.id.txt_locked);
        }
    }
}
