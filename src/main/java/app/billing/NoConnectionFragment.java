/*
 * Shows the no-connection layout, sets the activity title from the TAB_TITLE argument and binds a
 * retry button that is found in the activity's view hierarchy.
 */
package app.billing;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.mathongo.courses.R;

public class NoConnectionFragment extends Fragment {

    String tabTitle;

    private Activity activity;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance is retained across configuration changes, so tabTitle keeps its value when
        // the activity is recreated.
        setRetainInstance(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.no_connection_fragment, container, false);
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            tabTitle = bundle.getString("TAB_TITLE");
        }
        getActivity().setTitle(tabTitle);

        // The button is looked up through the activity, not through this fragment's inflated view,
        // and its click handler is empty.
        Button retryButton = getActivity().findViewById(app.resources.ViewIds.retry_button);
        retryButton.setOnClickListener(v -> onRetryClick(v));
    }

    private static void onRetryClick(View view) {
        // Retry does nothing
    }

    @Override public void onDestroyView() {
        activity = null;
        super.onDestroyView();
    }
}
