package com.rilixtech.widget.countrycodepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Stand-in for the country code picker widget (package com.rilixtech.widget.countrycodepicker),
 * which is not served here. It shows the selected country's calling code; a tap steps to the next
 * country of its short list.
 */
public class CountryCodePicker extends AppCompatTextView {
    private static final String[] NAME_CODES = {"IN", "US", "GB", "AE", "SA", "SG", "AU", "CA", "NP", "BD"};
    private static final String[] CALLING_CODES = {"91", "1", "44", "971", "966", "65", "61", "1", "977", "880"};
    private int selected;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> select((selected + 1) % NAME_CODES.length));
        select(0);
    }

    /** Ties the phone number field to the picker; the field keeps its text as typed. */
    public void registerPhoneNumberTextView(TextView phoneNumberField) {
    }

    /** Selects the country with this ISO name code ("IN"); an unknown code keeps the selection. */
    public void setDefaultCountryUsingNameCodeAndApply(String nameCode) {
        for (int i = 0; i < NAME_CODES.length; i++) {
            if (NAME_CODES[i].equalsIgnoreCase(nameCode)) {
                select(i);
            }
        }
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + CALLING_CODES[selected];
    }

    private void select(int index) {
        selected = index;
        setText(getSelectedCountryCodeWithPlus());
    }
}
