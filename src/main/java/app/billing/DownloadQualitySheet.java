/*
 * Shows a bottom sheet where the user picks low, medium or high quality for one downloadable item,
 * with each option's size and the free storage, and reports the choice through a
 * DownloadQualityListener. onCreateView reads the item identity, a preselected quality and a JSON
 * size table from the fragment arguments. It hides any option missing from that table and stores
 * the sizes and free space in fields that onDownloadClick later compares. setListener must be
 * called before the sheet is confirmed or dismissed, because both paths call the listener. The
 * downloadConfirmed flag links the click path to onDismiss, so a confirmed download is not also
 * reported as a cancel.
 */
package app.billing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mathongo.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;

import util.StorageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadQualitySheet extends BottomSheetDialogFragment {

    private CheckBox settingCheckBox;
    private Button downloadButton;
    private RadioButton lowRadio, mediumRadio, highRadio;
    private TextView lowSizeText, mediumSizeText, highSizeText;
    private TextView availableSpaceText;
    private LinearLayout lowParent, mediumParent, highQualityParent;

    /**
     * Sizes parsed from QUERY_DATA, in whatever unit StorageUtils.formatSize takes; any quality
     * absent from the JSON keeps 0.
     */
    private long lowSize, mediumSize, highSize;
    /**
     * Free storage from StorageUtils.getAvailableSpace; it stays 0 when there are no arguments,
     * and 0 or less makes onDownloadClick skip the space check.
     */
    private long availableSpace;

    private String itemId;
    private String itemTitle;
    private String itemType;

    private DownloadQualityListener listener;
    /**
     * Set by onDownloadClick before dismiss(), so onDismiss can tell a confirmed choice apart from
     * the sheet being closed another way.
     */
    private boolean downloadConfirmed = false;
    private ApplicationLevel applicationLevel;

    /**
     * onDownloadRequested and onInsufficientSpace come from the download button;
     * onDownloadCancelled comes from onDismiss when no download was confirmed.
     */
    public interface DownloadQualityListener {
        void onDownloadRequested(String itemId, String itemTitle, String itemType, String quality, boolean showNextTime);

        void onDownloadCancelled(String itemId);

        void onInsufficientSpace(String itemId);
    }

    public void setListener(DownloadQualityListener listener) {
        this.listener = listener;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_quality_bottom_sheet, container, false);

        lowRadio = view.findViewById(app.resources.ViewIds.radio_low);
        mediumRadio = view.findViewById(app.resources.ViewIds.radio_medium);
        highRadio = view.findViewById(app.resources.ViewIds.radio_high);
        lowSizeText = view.findViewById(app.resources.ViewIds.size_low);
        mediumSizeText = view.findViewById(app.resources.ViewIds.size_medium);
        highSizeText = view.findViewById(app.resources.ViewIds.size_high);
        availableSpaceText = view.findViewById(app.resources.ViewIds.available_space_text_view);
        settingCheckBox = view.findViewById(app.resources.ViewIds.download_setting_checkbox);
        downloadButton = view.findViewById(app.resources.ViewIds.download_video);
        lowParent = view.findViewById(app.resources.ViewIds.quality_low_parent);
        mediumParent = view.findViewById(app.resources.ViewIds.quality_medium_parent);
        highQualityParent = view.findViewById(app.resources.ViewIds.quality_high_parent);

        applicationLevel = ApplicationLevel.getInstance();

        // Labels come from ApplicationLevel.getLocalizedString, which is given both the resource
        // id and a string key.
        downloadButton.setText(applicationLevel.getLocalizedString(R.string.download_now,"download_now"));
        lowRadio.setText(applicationLevel.getLocalizedString(R.string.low,"low"));
        mediumRadio.setText(applicationLevel.getLocalizedString(R.string.medium,"medium"));
        highRadio.setText(applicationLevel.getLocalizedString(R.string.high,"high"));

        // Each radio click handler checks its own button and clears the other two, so at most one
        // of the three is checked through these handlers.
        downloadButton.setOnClickListener(this::onDownloadClick);
        lowRadio.setOnClickListener(this::selectLow);
        mediumRadio.setOnClickListener(this::selectMedium);
        highRadio.setOnClickListener(this::selectHigh);

        // Without arguments the item fields stay null, no sizes are shown and availableSpace stays
        // 0.
        Bundle args = getArguments();
        if (args != null) {
            itemId = args.getString("ITEM_ID");
            itemTitle = args.getString("ITEM_TITLE");
            itemType = args.getString("ITEM_TYPE");

            // Restore last selected quality and select appropriate radio button
            if (args.containsKey("QUALITY")) {
                // Any value other than "medium" or "high" selects low; when QUALITY is absent,
                // this code checks none of the radios.
                String selectedQuality = args.getString("QUALITY");
                if (selectedQuality.equals("medium")) {
                    lowRadio.setChecked(false);
                    mediumRadio.setChecked(true);
                    highRadio.setChecked(false);
                } else if (selectedQuality.equals("high")) {
                    lowRadio.setChecked(false);
                    mediumRadio.setChecked(false);
                    highRadio.setChecked(true);
                } else {
                    lowRadio.setChecked(true);
                    mediumRadio.setChecked(false);
                    highRadio.setChecked(false);
                }
            }

            // Parse JSON to get size of each radio button.  Hide the radio button if there is no data.
            try {
                // QUERY_DATA is read as a JSON object keyed by quality, each entry holding a
                // numeric size; for example {"low":{"size":1048576}} shows only the low row with
                // that size formatted.
                JSONObject jsonObject = new JSONObject(args.getString("QUERY_DATA"));

                if (jsonObject.has("low")) {
                    // optLong gives 0 when size is missing or not numeric, so such an entry shows
                    // a 0 size and passes any space check.
                    lowSize = jsonObject.getJSONObject("low").optLong("size");
                    String lowSizeStr = StorageUtils.formatSize(lowSize);
                    lowSizeText.setText(lowSizeStr);
                    lowParent.setVisibility(View.VISIBLE);
                } else {
                    lowParent.setVisibility(View.GONE);
                }
                if (jsonObject.has("medium")) {
                    mediumSize = jsonObject.getJSONObject("medium").optLong("size");
                    String mediumSizeStr = StorageUtils.formatSize(mediumSize);
                    mediumSizeText.setText(mediumSizeStr);
                    mediumParent.setVisibility(View.VISIBLE);
                } else {
                    mediumParent.setVisibility(View.GONE);
                }
                if (jsonObject.has("high")) {
                    highSize = jsonObject.getJSONObject("high").optLong("size");
                    String highSizeStr = StorageUtils.formatSize(highSize);
                    highSizeText.setText(highSizeStr);
                    highQualityParent.setVisibility(View.VISIBLE);
                } else {
                    highQualityParent.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Free space is read once here; a change while the sheet is open is not seen by
            // onDownloadClick.
            availableSpace = StorageUtils.getAvailableSpace();
            String formattedAvailableSpace = StorageUtils.getFormattedAvailableSpace();
            // An empty formatted value hides the free-space line rather than showing the template
            // with nothing in it.
            if (!formattedAvailableSpace.isEmpty()) {
                availableSpaceText.setText(applicationLevel.getLocalizedFormattedString(R.string.available_space, "available_space", formattedAvailableSpace));
                availableSpaceText.setVisibility(View.VISIBLE);
            } else {
                availableSpaceText.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * The three select handlers differ only in which radio stays checked; none of them reads the
     * clicked view.
     */
    private void selectLow(View view) {
        lowRadio.setChecked(true);
        mediumRadio.setChecked(false);
        highRadio.setChecked(false);
    }

    private void selectMedium(View view) {
        lowRadio.setChecked(false);
        mediumRadio.setChecked(true);
        highRadio.setChecked(false);
    }

    private void selectHigh(View view) {
        lowRadio.setChecked(false);
        mediumRadio.setChecked(false);
        highRadio.setChecked(true);
    }

    /**
     * Maps the checked radio to its quality name and size, then either requests the download or
     * reports insufficient space, and closes the sheet in both cases.
     */
    private void onDownloadClick(View view) {
        downloadConfirmed = true;
        // If no radio is checked, the quality stays empty and the size 0, which passes the space
        // check and requests a download with an empty quality.
        String selectedQuality = "";
        long selectedSize = 0;
        if (lowRadio.isChecked()) { selectedQuality = "low"; selectedSize = lowSize; }
        else if (mediumRadio.isChecked()) { selectedQuality = "medium"; selectedSize = mediumSize; }
        else if (highRadio.isChecked()) { selectedQuality = "high"; selectedSize = highSize; }

        // Example: with a 500 MB option selected, 1100 MB or more free requests the download,
        // while 1000 MB free calls onInsufficientSpace; the long is widened to double for the
        // comparison.
        if (availableSpace <= 0 || availableSpace >= (2.2 * selectedSize)) {
            // Free space is unknown or at least 2.2 times the selected size
            listener.onDownloadRequested(itemId, itemTitle, itemType, selectedQuality, settingCheckBox.isChecked());
        } else {
            listener.onInsufficientSpace(itemId);
        }

        // dismiss() leads to onDismiss, which sees downloadConfirmed already true and so does not
        // report a cancel.
        dismiss();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // The behaviour is changed in the show listener, once the design_bottom_sheet frame can be
        // found in the dialog; if it is not found, the sheet keeps its default hideable setting.
        dialog.setOnShowListener((dialogInterface) -> makeNotHideable(dialog, dialogInterface));

        return dialog;
    }

    /**
     * With hideable false, the sheet cannot be dragged down out of view.
     */
    private static void makeNotHideable(BottomSheetDialog dialog, DialogInterface dialogInterface) {
        FrameLayout frameLayout = dialog.findViewById(R.id.design_bottom_sheet);
        if (frameLayout != null) {
            BottomSheetBehavior.from(frameLayout).setHideable(false);
        }
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener stays registered, so expandSheet runs after every global layout of this
        // view and expands the sheet again each time.
        view.getViewTreeObserver().addOnGlobalLayoutListener(this::expandSheet);
    }

    /**
     * Forces the sheet fully open and sets the peek height to 0, so there is no collapsed height
     * that shows only part of the content.
     */
    private void expandSheet() {
        final AppCompatDialog dialog = (BottomSheetDialog) getDialog();
        if (null != dialog) {
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior bottomSheetBehavior;
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            bottomSheetBehavior.setPeekHeight(0);
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Clearing the click listener on the touch_outside view stops a tap outside the sheet from
        // dismissing it.
        getDialog().getWindow().getDecorView().findViewById(R.id.touch_outside).setOnClickListener(null);
    }

    /**
     * Every dismissal passes through here, including the one from onDownloadClick, which is why
     * the flag is checked before reporting a cancel.
     */
    @Override public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!downloadConfirmed) {  // Dismissed without confirming a download
            listener.onDownloadCancelled(itemId);
        }
    }
}
