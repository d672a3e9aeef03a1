/*
 * Bottom sheet that collects a free-text abuse report. A text watcher keeps the submit button in
 * step with the input: enabled in the primary colour while there is text, disabled in grey when
 * empty. Pressing submit with text disables the button and hands the text to ReportListener; the
 * host can call enableSubmit to allow another try. After each layout pass the sheet is forced
 * fully expanded with no peek height.
 */
package app.billing;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mathongo.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;

public class ReportAbuseSheet extends BottomSheetDialogFragment {

    private EditText reportInput;
    private Button submitButton;

    /**
     * Must be set before submit is pressed, since onSubmitClicked calls it without a null check.
     */
    private ReportListener listener;

    public void setListener(ReportListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ApplicationLevel appConfig = ApplicationLevel.getInstance();

        View v = inflater.inflate(R.layout.report_abuse_bottom_sheet, container, false);

        reportInput = v.findViewById(R.id.report_abuse_edit_text);
        submitButton = v.findViewById(R.id.submit_error_button);

        submitButton.setText(appConfig.getLocalizedString(com.paytm.pgsdk.R.string.submit, "submit"));

        reportInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This is checked after every edit, so typing, pasting or clearing all update the
                // button. For example, deleting the last character disables it.
                if (reportInput.length() > 0) {
                    submitButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setTextColor(getResources().getColor(R.color.imgColorGray));
                }
            }
        });

        submitButton.setOnClickListener(v1 -> onSubmitClicked(appConfig, v1));

        return v;
    }

    private void onSubmitClicked(ApplicationLevel config, View view) {
        // The check counts characters only, so whitespace-only text is sent. Empty text shows a
        // localized alert instead.
        if (reportInput.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), config.getLocalizedString(R.string.report_error_alert, "report_error_alert"), Toast.LENGTH_SHORT).show();
        } else {
            // The button is disabled before the callback, so a second tap cannot resend until
            // enableSubmit or new typing enables it again.
            submitButton.setTextColor(getResources().getColor(R.color.colorPrimaryLight));
            submitButton.setEnabled(false);
            listener.onReportSubmitted(reportInput.getText().toString());
        }
    }


    /**
     * This casts getDialog() to BottomSheetDialog, the dialog type this fragment builds, and looks
     * up its sheet container to force it expanded.
     */
    private void expandSheet() {
        com.google.android.material.bottomsheet.BottomSheetDialog d = (com.google.android.material.bottomsheet.BottomSheetDialog) getDialog();
        FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setPeekHeight(0);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The global layout listener is never removed, so expandSheet runs again on every later
        // layout pass.
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> expandSheet());
    }

    /**
     * Uses the same colour and state as the text watcher's enabled branch.
     */
    public void enableSubmit() {
        submitButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        submitButton.setEnabled(true);
    }

    public interface ReportListener {
        void onReportSubmitted(String report);
    }
}
