/*
 * Bottom sheet listing the video qualities passed in its arguments. Each row shows a label and a
 * check icon taken from the entity's checked flag. Tapping a row whose label differs from
 * selectedLabel clears every flag, checks that row, records its label and reports it through
 * QualitySelectionListener; any tap then dismisses the sheet. A dismissal reports onDismissed to
 * the listener, if one is set, before the base handling. A configuration change closes the sheet
 * instead of redrawing it.
 */
package app.billing;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mathongo.courses.R;
import com.galridex.reader.entities.FiltersEntity;

import java.util.ArrayList;

public class VideoQualityBottomSheet extends BottomSheetDialogFragment {


    /**
     * The label of the quality in use, from the QUALITY argument; it is compared with row labels
     * ignoring case.
     */
    private String selectedLabel;
    /**
     * Entities from the QUALITY_URLS argument; their checked flags are changed in place when a new
     * quality is chosen.
     */
    private ArrayList<FiltersEntity> qualities;

    private QualitySelectionListener listener;

    private void expandSheet() {
        com.google.android.material.bottomsheet.BottomSheetDialog d = (com.google.android.material.bottomsheet.BottomSheetDialog) getDialog();
        FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setPeekHeight(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getDialog() != null) {
            // The sheet is not rebuilt for the new configuration; onDismiss still notifies the
            // listener.
            getDialog().dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomSheetDialog);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.video_quality_bottom_sheet, container, false);
        RecyclerView recyclerView = v.findViewById(R.id.course_items_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        Bundle args = getArguments();
        // Both fields are filled before the adapter below is attached. QUALITY_URLS is cast to an
        // ArrayList of FiltersEntity.
        if (args != null) {
            selectedLabel = args.getString("QUALITY");
            qualities = (ArrayList<FiltersEntity>) args.getSerializable("QUALITY_URLS");
        }
        recyclerView.setAdapter(new QualityAdapter());
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This fires for every dismissal, including the one after a selection and the one caused
        // by a configuration change.
        if (listener != null) {
            listener.onDismissed();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is never removed, so the sheet is re-expanded on every later layout pass.
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> expandSheet());
    }

    public void setListener(QualitySelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the outer qualities list directly, so rows show the entities' current flags.
     */
    private class QualityAdapter extends RecyclerView.Adapter<QualityViewHolder> {

        @Override
        public QualityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_quality_item, parent, false);
            return new QualityViewHolder(v);
        }

        @Override
        public void onBindViewHolder(QualityViewHolder holder, int pos) {
            holder.bind(qualities.get(pos));
        }

        @Override
        public int getItemCount() {
            return qualities.size();
        }
    }

    private class QualityViewHolder extends RecyclerView.ViewHolder {
        TextView qualityLabel;

        ImageView checkedIcon;

        private QualityViewHolder(View itemView) {
            super(itemView);
            qualityLabel = itemView.findViewById(R.id.quality_label);
            checkedIcon = itemView.findViewById(R.id.checked_icon);
        }

        public void bind(FiltersEntity entity) {
            qualityLabel.setText(entity.getLabel());
            // INVISIBLE rather than GONE keeps the icon's space in each row.
            checkedIcon.setVisibility(entity.isChecked() ? View.VISIBLE : View.INVISIBLE);
            itemView.setOnClickListener(v -> selectQuality(entity, v));
        }

        private void selectQuality(FiltersEntity quality, View v) {
            // Tapping the current quality, or tapping with no listener, changes nothing and only
            // dismisses. For example, with selectedLabel "720p", tapping "720P" matches ignoring
            // case, so no callback fires.
            if (!selectedLabel.equalsIgnoreCase(quality.getLabel()) && listener != null) {
                for (FiltersEntity e : qualities) {
                    e.setChecked(false);
                }
                quality.setChecked(true);
                selectedLabel = quality.getLabel();
                listener.onQualitySelected(quality);
            }
            // The adapter is not told about the flag changes because the sheet closes right away.
            dismiss();
        }
    }

    public interface QualitySelectionListener {
        void onQualitySelected(FiltersEntity quality);

        void onDismissed();
    }
}
