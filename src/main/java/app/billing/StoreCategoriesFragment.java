/*
 * Lists one level of store categories passed in the fragment arguments and, when one is tapped,
 * replaces the current activity with a StoreCategoryActivity for that category. onCreateView
 * stores the arguments bundle and sets up the list. onActivityCreated then reads the categories,
 * breadcrumbs, query data, item type and level from that bundle and attaches the adapter, so it
 * depends on onCreateView having run first.
 */
package app.billing;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mathongo.courses.R;
import com.galridex.reader.activity.StoreCategoryActivity;
import com.galridex.reader.entities.StoreCategoryEntity;

import app.adapter.CategoryAdapter;

import java.util.ArrayList;

public class StoreCategoriesFragment extends Fragment implements CategoryAdapter.CategoryClickListener {

    private RecyclerView categoriesList;
    private ArrayList<StoreCategoryEntity> categories;
    private ArrayList<String> breadCrumbs = new ArrayList<>();

    private String itemType = "";
    /**
     * Applies only when there are no arguments; with arguments it becomes the ITEM_LEVEL int,
     * which is 0 if that key is absent.
     */
    private int itemLevel = 1;
    private String queryData = "";

    Bundle arguments;

    public StoreCategoriesFragment() {
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (arguments != null) {
            categories = (ArrayList<StoreCategoryEntity>) arguments.getSerializable("ITEM_VRT_LIST");
            breadCrumbs = arguments.getStringArrayList("BREAD_CRUM");
            queryData = arguments.getString("QUERY_DATA");
            itemType = arguments.getString("ITEM_TYPE");
            itemLevel = arguments.getInt("ITEM_LEVEL");
        }

        CategoryAdapter categoryAdapter = new CategoryAdapter(categories, this);
        categoriesList.setAdapter(categoryAdapter);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_categories_fragment, container, false);

        categoriesList = view.findViewById(app.resources.ViewIds.store_categories_list);
        categoriesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        arguments = getArguments();
        return view;
    }

    /**
     * The new activity gets the same type, level, query data and breadcrumbs as this screen, plus
     * the tapped category's title; the level is passed on unchanged, not increased.
     */
    @Override public void onCategorySelected(StoreCategoryEntity category) {
        Intent intent = new Intent(getActivity(), StoreCategoryActivity.class);

        intent.putExtra("ITEM_TYPE", itemType);
        intent.putExtra("ITEM_LEVEL", itemLevel);
        intent.putExtra("ITEM_TITLE", category.getTitle());
        intent.putExtra("QUERY_DATA", queryData);
        intent.putStringArrayListExtra("BREAD_CRUM", breadCrumbs);

        // The current activity is finished before it starts the next one, so it is not kept on the
        // back stack.
        getActivity().finish();
        getActivity().startActivity(intent);
    }
}
