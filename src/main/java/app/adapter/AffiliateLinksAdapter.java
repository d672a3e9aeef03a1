/*
 * Binds affiliate entries from a list that the fragment owns and appends to, and updateList
 * redraws after such changes. The adapter hands all actions to the AffiliateListener, and paging
 * is started from onBindViewHolder through reload. The adapter only ever sets the static
 * refreshing flag to true, so the listener side has to clear it before another page can be
 * requested.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galridex.reader.entities.AffiliateLinksEntity;
import com.mathongo.courses.R;

import java.util.ArrayList;

/**
 * Shows the affiliate links or codes that AffiliateLinksFragment appends to the shared list, with
 * share and copy actions. Binding the last item of a full page asks the listener for the next one;
 * {@link #refreshing} stays set until the fragment's load finishes, so only one is asked for.
 */
public class AffiliateLinksAdapter extends RecyclerView.Adapter<AffiliateLinksAdapter.Holder> {

    /**
     * Implemented by the fragment. getSkip is the count that the paging check adds PAGE_SIZE to.
     */
    public interface AffiliateListener {
        int getSkip();

        void reload(boolean isAutoLoad);

        void shareText(String text);

        void copyToClipboard(String text);
    }

    /**
     * A page counts as full when it brought this many rows. Only then is another one requested.
     */
    private static final int PAGE_SIZE = 12;

    /**
     * Static, so one flag is shared by every instance of this adapter.
     */
    public static boolean refreshing = false;

    private final Context context;
    private final ArrayList<AffiliateLinksEntity> items;
    private final AffiliateListener listener;
    /**
     * Chooses the share text: the link alone, or the title followed by the link.
     */
    private final boolean isLinkMode;

    public AffiliateLinksAdapter(Context context, ArrayList<AffiliateLinksEntity> items, AffiliateListener listener, boolean isLinkMode) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.isLinkMode = isLinkMode;
    }

    /**
     * The list is changed from outside, so every row is redrawn.
     */
    public void updateList() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_affiliate_link, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AffiliateLinksEntity item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.link.setText(item.getLink());
        Glide.with(context).load(item.getThumbnailUrl()).error(R.drawable.avatar).into(holder.thumbnail);
        // Codes are shared with their course title, links on their own.
        String text = isLinkMode || item.getTitle() == null ? item.getLink() : item.getTitle() + ": " + item.getLink();
        holder.share.setOnClickListener(v -> listener.shareText(text));
        // Copy always takes the bare link, even in code mode.
        holder.copy.setOnClickListener(v -> listener.copyToClipboard(item.getLink()));

        // E.g. with getSkip 12 and 24 items, binding position 23 passes 24 >= 24 and asks for
        // more. A short last page of 7 (19 items) stops paging.
        if (position == items.size() - 1 && items.size() >= listener.getSkip() + PAGE_SIZE && !refreshing) {
            refreshing = true;
            listener.reload(true);
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title, link, share, copy;
        final ImageView thumbnail;

        Holder(View v) {
            super(v);
            title = v.findViewById(R.id.txt_affiliate_title);
            link = v.findViewById(R.id.txt_affiliate_link);
            share = v.findViewById(R.id.btn_affiliate_share);
            copy = v.findViewById(R.id.btn_affiliate_copy);
            thumbnail = v.findViewById(R.id.img_affiliate_thumbnail);
        }
    }
}
