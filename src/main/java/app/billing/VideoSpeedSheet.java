/*
 * Offers six playback speeds in a bottom sheet, marks the one in use and reports the choice to a
 * SpeedListener. The caller sets the listener and the current speed before the sheet is shown.
 * onCreateView then puts a check icon on the matching row and wires each row to a handler that
 * reports its speed and dismisses the sheet. Any dismissal, by a choice or otherwise, ends in
 * onDismiss, which calls onDismissed when a listener is set. Each layout pass forces the sheet
 * fully expanded.
 */
package app.billing;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mathongo.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;

public class VideoSpeedSheet extends BottomSheetDialogFragment {

    private SpeedListener listener;
    /**
     * Defaults to 1.0, so without setCurrentSpeed the Normal row is checked.
     */
    private float currentSpeed = 1.0f;

    public VideoSpeedSheet() {
    }

    public interface SpeedListener {
        void onSpeedChanged(float speed);
        void onDismissed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the style is in place when the dialog is built.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_speed_bottom_sheet , container , false);
        TextView speed0 = view.findViewById(R.id.speed0);
        TextView speed1 = view.findViewById(R.id.speed1);
        speed1.setText(ApplicationLevel.getInstance().getLocalizedString(R.string.normal, "normal"));
        TextView speed2 = view.findViewById(R.id.speed2);
        TextView speed3 = view.findViewById(R.id.speed3);
        TextView speed4 = view.findViewById(R.id.speed4);
        TextView speed5 = view.findViewById(R.id.speed5);

        // The speed is matched by exact float comparison below, so a speed such as 1.1f matches no
        // row and no check icon is shown.
        ImageView check075 = view.findViewById(R.id.speed_icon0);
        ImageView check100 = view.findViewById(R.id.speed_icon1);
        ImageView check125 = view.findViewById(R.id.speed_icon2);
        ImageView check150 = view.findViewById(R.id.speed_icon3);
        ImageView check200 = view.findViewById(R.id.speed_icon4);
        ImageView check175 = view.findViewById(R.id.speed_icon5);

        // In the layout, the fifth row is 2.0x and the sixth row is 1.75x
        if(currentSpeed == 0.75f){
            check075.setImageResource(R.drawable.ic_right_gray);
        }else if(currentSpeed == 1.0f){
            check100.setImageResource(R.drawable.ic_right_gray);
        }else if(currentSpeed == 1.25f){
            check125.setImageResource(R.drawable.ic_right_gray);
        }else if(currentSpeed == 1.5f){
            check150.setImageResource(R.drawable.ic_right_gray);
        }else if(currentSpeed == 1.75f){
            check175.setImageResource(R.drawable.ic_right_gray);
        }else if(currentSpeed == 2.0f){
            check200.setImageResource(R.drawable.ic_right_gray);
        }

        // Each handler calls the listener without a null check, so setListener must run before a
        // row can be tapped.
        speed0.setOnClickListener(this::onSpeed075Selected);
        speed1.setOnClickListener(this::onSpeed100Selected);
        speed2.setOnClickListener(this::onSpeed125Selected);
        speed3.setOnClickListener(this::onSpeed150Selected);
        speed5.setOnClickListener(this::onSpeed175Selected);
        speed4.setOnClickListener(this::onSpeed200Selected);

        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        if(listener != null) {
            listener.onDismissed();
        }
        super.onDismiss(dialog);
    }

    private void onSpeed075Selected(View view) {
        // Reporting the speed before dismiss() means the listener gets onSpeedChanged ahead of
        // onDismissed.
        listener.onSpeedChanged(0.75f);
        dismiss();
    }

    private void onSpeed100Selected(View view) {
        listener.onSpeedChanged(1.0f);
        dismiss();
    }

    private void onSpeed125Selected(View view) {
        listener.onSpeedChanged(1.25f);
        dismiss();
    }

    private void onSpeed150Selected(View view) {
        listener.onSpeedChanged(1.5f);
        dismiss();
    }

    private void onSpeed175Selected(View view) {
        listener.onSpeedChanged(1.75f);
        dismiss();
    }

    private void onSpeed200Selected(View view) {
        listener.onSpeedChanged(2.0f);
        dismiss();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is never removed, so expandBottomSheet runs after every layout pass, not
        // only the first.
        view.getViewTreeObserver().addOnGlobalLayoutListener(this::expandBottomSheet);
    }

    private void expandBottomSheet() {
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        // design_bottom_sheet is the Material container that holds this view inside the
        // BottomSheetDialog.
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // A peek height of zero makes the collapsed state show nothing, so the sheet is visible
        // only when expanded.
        behavior.setPeekHeight(0);
    }

    public void setListener(SpeedListener listener) {
        this.listener = listener;
    }

    /**
     * Only the check mark uses this value, and only if it is set before onCreateView builds the
     * rows.
     */
    public void setCurrentSpeed(float currentSpeed) {
        this.currentSpeed = currentSpeed;
    }
}
