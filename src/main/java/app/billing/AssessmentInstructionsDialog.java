/*
 * Shows an assessment's instructions as HTML in a full-screen, untitled dialog before the test
 * begins, taking the HTML and a timer flag from the fragment arguments. The Start button dismisses
 * the dialog and, when the flag is set, starts the countdown timer held in a static field of the
 * player activity, so that activity must have created the timer before Start is pressed. Pressing
 * back finishes the hosting activity instead of just closing the dialog.
 */
package app.billing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.mathongo.courses.R;
import com.galridex.reader.activity.AssessmentPlayerActivity2;

public class AssessmentInstructionsDialog extends DialogFragment {

    private String instructionHtml = "";
    private boolean timerEnabled = false;

    /**
     * Returning true for back consumes the key, so the dialog's own cancel never runs; any other
     * key returns false and gets the default handling.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getActivity().finish();
            return true;
        } else {
            return false;
        }
    }

    private void onStartClick(View view) {
        getDialog().dismiss();

        // The timer is started only after the dialog is gone, so time spent reading the
        // instructions is not counted.
        if (timerEnabled) {
            AssessmentPlayerActivity2.countDownTimer.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.assessment_instructions_dialog_fragment, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(this::onDialogKey);

        WebView wvInstruction = view.findViewById(R.id.assessment_instruction_web_view);
        Button btnStart = view.findViewById(R.id.assessment_instruction_diaog_button);

        Bundle args = getArguments();

        // With no such key the field keeps its empty default; a key mapped to null makes the field
        // null, which skips the built-in text below.
        if (args.containsKey("ASSESSMENT_INSTRUCTION"))
            instructionHtml = args.getString("ASSESSMENT_INSTRUCTION");

        // getBoolean yields false when "is_timer" is absent, so the timer stays off unless the
        // caller sets it.
        timerEnabled = args.getBoolean("is_timer");

        // Only an empty string is swapped for the built-in four-point instruction list; a caller's
        // non-empty HTML is shown as given.
        if (instructionHtml != null && instructionHtml.isEmpty()) {
            instructionHtml = "<div><b>1.</b>Do not use calculators, log tables, dictionaries, or any printed or online reference material while taking this test. <br/>"
                    + "<b>2.</b>You may use rough paper for this test.<br/>"
                    + "<b>3.</b> To maximize the usefulness of this test it is strongly advised that you complete it in one sitting.<br/>"
                    + "<b>4.</b>Click the Start button once you are ready! </div>";
        }

        // The swipe hint and its bundled GIF are always placed above whichever instructions were
        // chosen.
        instructionHtml = "<div><center><img src=\"file:///android_asset/swipe.gif\"></br><b>Swipe Left for Next question.</b></center></div>" + instructionHtml;

        WebSettings webSettings = wvInstruction.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setLoadsImagesAutomatically(true);
        wvInstruction.setLongClickable(false);
        // The fixed HTTPS base URL is what relative links or images inside the instruction HTML
        // resolve against; no history URL is kept.
        wvInstruction.loadDataWithBaseURL("https://api.example/readerapi/", instructionHtml, "text/html", "UTF-8", null);
        btnStart.setOnClickListener(this::onStartClick);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // onStart runs once the dialog window exists, so setting the layout here makes the dialog
        // fill the screen each time it becomes visible.
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

}
