/*
 * Binds store books to the shared book card and sends every tap to onVideoSelected. Its default
 * forwards to onBookSelected, so a listener that overrides either method receives taps, and one
 * that overrides neither ignores them.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.entities.BookEntity;
import com.mathongo.courses.R;

import java.util.ArrayList;

import feed.BookCard;

/** A grid of store videos; a tap goes to the listener's onVideoSelected. */
public class BookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** One screen plays from onBookSelected, another implements onVideoSelected; a tap calls onVideoSelected. */
    public interface BookClickListener {
        default void onBookSelected(BookEntity book) { }
        default void onVideoSelected(BookEntity book) { onBookSelected(book); }
    }

    private final Activity activity;
    private ArrayList<BookEntity> books;
    private final BookClickListener listener;

    public BookAdapter(Activity activity, ArrayList<BookEntity> books, BookClickListener listener) {
        this.activity = activity;
        this.books = books;
        this.listener = listener;
    }

    /**
     * Replaces the list by reference, and a null list shows no rows.
     */
    public void updateItems(ArrayList<BookEntity> items) {
        books = items;
        notifyDataSetChanged();
    }

    @NonNull @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_store_book, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BookEntity book = books.get(position);
        BookCard.bind(holder.itemView, book, false);
        // The listener gets the entity captured when the row was bound.
        holder.itemView.setOnClickListener(v -> listener.onVideoSelected(book));
    }

    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
    }
}
