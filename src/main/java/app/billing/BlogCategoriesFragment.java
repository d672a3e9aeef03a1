/*
 * Lists blog categories passed in the arguments under BLOG_CATEGORIES_LIST in a vertical list, and
 * opens BlogsCategoryListActivity for a tapped category. onCreateView finds the list and the
 * empty-state views, then onActivityCreated binds the adapter and shows the empty layout, with a
 * message, when there are no categories.
 */
package app.billing;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mathongo.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.BlogsCategoryListActivity;
import com.galridex.reader.entities.StoreCategoryEntity;

import app.adapter.CategoryAdapter;

import java.util.ArrayList;

public class BlogCategoriesFragment extends Fragment implements CategoryAdapter.CategoryClickListener
{
    /**
     * Starts empty, so without arguments the empty layout is shown.
     */
    private ArrayList<StoreCategoryEntity> categories = new ArrayList<>();

    private RecyclerView                   categoriesList;

    private LinearLayoutCompat             emptyLayout ;

    private AppCompatTextView              emptyMessage;



    @Override
    public void openCategory(StoreCategoryEntity category)
    {
        // Only the category title is passed to the next screen, as the "category" extra.
        final Intent intent = new Intent(getActivity(), BlogsCategoryListActivity.class);
        intent.putExtra("category", category.getTitle());
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            categories = (ArrayList<StoreCategoryEntity>)bundle.getSerializable("BLOG_CATEGORIES_LIST");
            CategoryAdapter adapter = new CategoryAdapter(categories, this);
            // The layout manager and adapter are attached only when arguments exist; otherwise the
            // list stays unbound.
            categoriesList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            categoriesList.setAdapter(adapter);
        }
        emptyLayout.setVisibility(categories.size() > 0 ? View.GONE : View.VISIBLE);
        if (categories.size() <= 0) {
            emptyMessage.setText(ApplicationLevel.getInstance().getString(R.string.no_data_message, "no_data_message"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View v = inflater.inflate(R.layout.rss_item_list, container, false);

        categoriesList = v.findViewById(R.id.rss_item_list);
        emptyLayout = v.findViewById(R.id.ll_empty);
        emptyMessage = emptyLayout.findViewById(R.id.txt_error_message);

        return v;
    }
}
