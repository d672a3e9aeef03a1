/*
 * Abstract data-binding base for a sign-up form, holding final references to its button, country
 * code picker, name, email, password and phone inputs with their layouts, an OTP view, a nested
 * loading binding and three texts. A subclass maps the views and passes them to super in the
 * constructor's order, after which the fields never change.
 */
package app.coursepage;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class SignUpBindingBase extends ViewDataBinding  {

    public final MaterialButton submitButton;
    public final com.rilixtech.widget.countrycodepicker.CountryCodePicker countryCodePicker;
    public final TextInputEditText emailInput;
    public final TextInputEditText nameInput;
    public final TextInputEditText passwordInput;
    public final AppCompatEditText phoneInput;
    public final AppCompatImageButton backButton;
    public final TextInputLayout emailLayout;
    public final TextInputLayout nameLayout;
    public final TextInputLayout passwordLayout;
    public final LinearLayoutCompat bottomLayout;
    public final MaterialCardView phoneCard;
    public final com.mukesh.OtpView otpView;
    /**
     * A nested binding, not a view; SignUpFormBinding passes null here when the progress view was
     * not found, so it can be null.
     */
    public final LoadingProgressBinding progressBinding;
    public final AppCompatTextView skipText;
    public final AppCompatTextView subtitleText;
    public final AppCompatTextView titleText;

    /**
     * Several parameters share a type: three TextInputEditText, three TextInputLayout and three
     * AppCompatTextView. Swapping two of the same type compiles and attaches fields to the wrong
     * views; SignUpFormBinding passes slots 7, 5 and 9 for email, name and password.
     */
    protected SignUpBindingBase(Object _bindingComponent, View _root, int _localFieldCount
            , MaterialButton submitButton
            , com.rilixtech.widget.countrycodepicker.CountryCodePicker countryCodePicker
            , TextInputEditText emailInput
            , TextInputEditText nameInput
            , TextInputEditText passwordInput
            , AppCompatEditText phoneInput
            , AppCompatImageButton backButton
            , TextInputLayout emailLayout
            , TextInputLayout nameLayout
            , TextInputLayout passwordLayout
            , LinearLayoutCompat bottomLayout
            , MaterialCardView phoneCard
            , com.mukesh.OtpView otpView
            , LoadingProgressBinding progressBinding
            , AppCompatTextView skipText
            , AppCompatTextView subtitleText
            , AppCompatTextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.submitButton = submitButton;
        this.countryCodePicker = countryCodePicker;
        this.emailInput = emailInput;
        this.nameInput = nameInput;
        this.passwordInput = passwordInput;
        this.phoneInput = phoneInput;
        this.backButton = backButton;
        this.emailLayout = emailLayout;
        this.nameLayout = nameLayout;
        this.passwordLayout = passwordLayout;
        this.bottomLayout = bottomLayout;
        this.phoneCard = phoneCard;
        this.otpView = otpView;
        this.progressBinding = progressBinding;
        this.skipText = skipText;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
    }
}
