/*
 * Shows store categories by title and sends each tap to openCategory. By default that forwards to
 * onCategorySelected, so a listener that implements either method receives taps.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.entities.StoreCategoryEntity;
import com.mathongo.courses.R;

import java.util.ArrayList;

/** A vertical list of category titles; a tap hands the category to the listener. */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {

    /** Store screens implement onCategorySelected, blog screens openCategory; the tap calls openCategory. */
    public interface CategoryClickListener {
        /**
         * Overriding this method stops the forwarding, so onCategorySelected is then never called
         * from a tap.
         */
        default void openCategory(StoreCategoryEntity category) { onCategorySelected(category); }
        default void onCategorySelected(StoreCategoryEntity category) { }
    }

    private final ArrayList<StoreCategoryEntity> categories;
    private final CategoryClickListener listener;

    /**
     * The list is kept by reference, so the caller's later changes show up after a notify.
     */
    public CategoryAdapter(ArrayList<StoreCategoryEntity> categories, CategoryClickListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    @NonNull @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        StoreCategoryEntity category = categories.get(position);
        holder.title.setText(category.getTitle());
        // Captures the category bound to this row when the row is bound.
        holder.itemView.setOnClickListener(v -> listener.openCategory(category));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return categories == null ? 0 : categories.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.txt_title);
        }
    }
}
