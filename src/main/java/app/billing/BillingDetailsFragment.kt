/*
 * Builds and checks the billing details form shown before payment, then hands control to the
 * hosting activity to pay. On view creation it reads the stored user object and the gateway rules.
 * It shows the GST invoice section when the organisation allows it. It then adds one view for each
 * visible profile field of a known type, plus email, name, phone and, for INR, a state picker.
 * Field listeners write their current values into userObj under each field key. Continue checks
 * the required entries and the GST details, merges userObj into the stored user object, logs
 * checkout analytics and starts payment. Cropped images are shrunk and uploaded in the background,
 * and the server's file name becomes the field value.
 */
package app.billing

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.databinding.DataBindingUtil

import app.resources.ViewIds
import app.coursepage.GstFormBinding
import app.dialogs.BaseSessionFragment

import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageView
import com.facebook.appevents.AppEventsLogger
import com.google.android.material.card.MaterialCardView
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.mathongo.courses.R
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import com.galridex.reader.activity.BillingDetailsActivity

import app.models.UserProfileField

import app.utils.AnalyticsTracker
import util.AppUtils
import app.utils.GstValidator
import app.utils.ImageHelper
import app.utils.Toaster
import network.HttpClient
import network.HttpResponse
import util.FormatUtils
import app.helpers.TrackingState

import java.text.SimpleDateFormat
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONObject

/**
 * Must be hosted by BillingDetailsActivity, because onViewCreated casts requireActivity() to it.
 * The profile settings, currency, gateway, GST rules and the payment start all come from that
 * activity.
 */
class BillingDetailsFragment : BaseSessionFragment() {

    /**
     * When true, setupGstFields ticks and locks the GST box and opens the details, so validateGst
     * will demand GSTIN and company fields whenever the organisation flag is on. Only
     * loadUserSettings sets it, so that must run first.
     */
    private var forceGst: Boolean = false
    /**
     * True when the packageName string resource contains "partnerapp". It narrows the phone box
     * and turns on the digit-count checks in validatePhone.
     */
    private var isPartnerApp: Boolean = false
    /**
     * Assigned in onCreateView; nearly every method here reads it, so none of them may run before
     * the view exists.
     */
    lateinit var binding: GstFormBinding
    /**
     * Assigned in onViewCreated before any other setup step; colours, adapters, dialogs and the
     * profile settings all go through it.
     */
    private lateinit var activity: BillingDetailsActivity
    /**
     * User object stored in the session, parsed in loadUserSettings. Field builders prefill from
     * it by key, and saveUserObjToPrefs writes userObj's entries over it before storing it again.
     */
    private var savedUserObj: JSONObject? = null
    private val logTag = "BillingDetailsFragment"
    /**
     * Live answers keyed by field key, filled by seeding in the add methods and then by each
     * field's listeners. validateAndCollect treats a key as answered only when it is present with
     * a non-empty string, so "city" → "" counts as missing.
     */
    val userObj = JSONObject()
    // Prefix of the tags on the error views of the dynamic fields
    private var tagPrefix = "tag_"
    /**
     * Together with uploadPreview and uploadError this names the target of the next crop result:
     * handleCropResult updates that preview and error view and uploads under that key, so all
     * three must point at the same upload field.
     */
    private var uploadFieldName: String? = null
    private var uploadPreview: AppCompatImageView? = null
    private var uploadError: AppCompatTextView? = null

    companion object {
        /**
         * Attaches an empty arguments bundle; nothing in this class reads arguments.
         */
        fun newInstance(): BillingDetailsFragment {
            val fragment = BillingDetailsFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    /**
     * Shows the GST block only when the organisation flag invoiceUserGSTSupport is on, and hides
     * it otherwise. It reads forceGst, so it must come after loadUserSettings.
     */
    private fun setupGstFields() {
        Log.d(logTag, "setGstUI: ${sessionUtility.getOrganizationFlag("invoiceUserGSTSupport")}")
        if (sessionUtility.getOrganizationFlag("invoiceUserGSTSupport")) {
            with(binding) {
                llGst.visibility = View.VISIBLE
                cbGst.setOnClickListener { onGstCheckChanged(it) }

                // An empty setting leaves the message text that the layout already has.
                val gstMsg = sessionUtility.getOrgSettingByString("msgOnCheckout")
                if (gstMsg.isNotEmpty()) {
                    txtGstMessage.text = gstMsg
                }

                // Each of the three GST inputs sits in its own card, and the card's stroke follows
                // focus, matching the dynamic fields.
                edtGstin.setOnFocusChangeListener { v, hasFocus -> onGstinFocusChanged(v, hasFocus) }
                edtCompanyAddress.setOnFocusChangeListener { v, hasFocus -> onCompanyAddressFocusChanged(v, hasFocus) }
                edtCompanyName.setOnFocusChangeListener { v, hasFocus -> onCompanyNameFocusChanged(v, hasFocus) }
                // A forced GST invoice (the gateway's or the mandatory setting) keeps the box ticked
                // and the details open, so validateGst asks for them.
                if (forceGst) { cbGst.isChecked = true; cbGst.isEnabled = false; llGstDetails.visibility = View.VISIBLE }
            }
        } else {
            binding.llGst.visibility = View.GONE
        }
    }

    /**
     * Opening the details also scrolls to them, so the newly shown inputs are not left below the
     * fold.
     */
    private fun onGstCheckChanged(v: View) {
        if ((v as CheckBox).isChecked) {
            binding.llGstDetails.visibility = View.VISIBLE
            // The scroll is posted so it runs after the layout pass that makes the details
            // visible; scrolling at once would use the old, shorter content height.
            binding.scrollView.post { scrollToBottom() }
        } else {
            binding.llGstDetails.visibility = View.GONE
        }
    }

    private fun scrollToBottom() =
        binding.scrollView.fullScroll(View.FOCUS_DOWN)

    /**
     * Primary stroke colour while the GSTIN box has focus, colorNeutral95 once focus leaves; the
     * two handlers below do the same for their cards.
     */
    private fun onGstinFocusChanged(v: View, hasFocus: Boolean) {
        val colorRes = if (hasFocus) R.color.colorPrimary else R.color.colorNeutral95
        binding.cardGstin.strokeColor = ContextCompat.getColor(activity, colorRes)
    }

    private fun onCompanyAddressFocusChanged(v: View, hasFocus: Boolean) {
        val colorRes = if (hasFocus) R.color.colorPrimary else R.color.colorNeutral95
        binding.cardCompanyAddress.strokeColor = ContextCompat.getColor(activity, colorRes)
    }

    private fun onCompanyNameFocusChanged(v: View, hasFocus: Boolean) {
        val colorRes = if (hasFocus) R.color.colorPrimary else R.color.colorNeutral95
        binding.cardCompanyName.strokeColor = ContextCompat.getColor(activity, colorRes)
    }

    private fun setupButtons() {
        binding.btnContinue.setOnClickListener { onContinueClicked(it) }
        binding.btnBack.setOnClickListener { onBackClicked(it) }
    }

    /**
     * Only a fully valid form is saved and submitted; saveAndSubmit then adds the GST check.
     */
    private fun onContinueClicked(v: View) {
        if (validateAndCollect()) saveAndSubmit()
    }

    /**
     * Entries typed so far are not merged into the stored user object, because saveUserObjToPrefs
     * runs only from Continue.
     */
    private fun onBackClicked(v: View) {
        activity.finish()
    }


    /**
     * Splits the stored phone into the picker's code and the local part. Example: stored
     * "+919876543210" with the picker on "+91" shows "9876543210" and keeps "+919876543210". A
     * number that does not start with the code is shown whole and stored with the code in front,
     * so "9876543210" becomes "+919876543210".
     */
    private fun prefillPhoneNumber() {
        val phone = sessionUtility.getUserInfoByStringKey("phone")
        if (phone.isNotEmpty()) {
            val filteredPhone = if (phone.startsWith((findCachedView(ViewIds.ccp) as CountryCodePicker).selectedCountryCodeWithPlus)) {
                phone.replace((findCachedView(ViewIds.ccp) as CountryCodePicker).selectedCountryCodeWithPlus, "")
            } else {
                phone
            }
            (findCachedView(ViewIds.edt_phone_number) as AppCompatEditText).setText(filteredPhone)
            userObj.put(
                "phone",
                (findCachedView(ViewIds.ccp) as CountryCodePicker).selectedCountryCodeWithPlus + filteredPhone
            )
        }

    }

    /**
     * Builds the form in a fixed order. Email is inserted at index 0, then name at index 0, then a
     * phone field at index 2 if none exists. Example: configured [a, b] becomes [name, email,
     * phone, a, b], each row preceded by a spacer, while the GST state picker lives in its own
     * layout.
     */
    private fun populateFields() {
        val visibleFields = activity.getUserProfileSettings()?.fields?.filter { it.visible == true }
        // Measured before the synthetic fields are inserted. A setting with no visible fields
        // gives false even though email, name and phone still appear; trackCheckoutEvent reports
        // this flag.
        hasFields = !visibleFields.isNullOrEmpty()
        addEmailField()
        addNameField()
        addGstStateIfIndia()
        ensurePhoneField()
        // The list is read again here so that it includes the email, name and phone fields that
        // were just inserted.
        activity.getUserProfileSettings()?.fields?.filter { it.visible == true }?.forEach {
            if (it.required == true) {
                // The asterisk becomes part of the label everywhere it is used later, including
                // the placeholder entry and the comparison in addListField.
                it.label += "*"
            }
            addSpacer()
            when (it.type) {
                "number", "text", "email" -> {
                    // The match ignores case, so a configured "Phone" field of any of these three
                    // types also gets the country-code row.
                    if (it.key.equals("phone", true)) {
                        addPhoneField(it)
                    } else {
                        addTextField(it)
                    }
                }
                "date" -> addDateField(it)
                "radio" -> addRadioField(it)
                "list" -> addListField(it)
                "file" -> addUploadField(it)
                else -> { /* ignore */ }
            }
        }
    }

    /**
     * Merges the current answers into the stored user object and saves it, so the next visit
     * prefills from them. Any exception is only printed, and the form still goes on to submit.
     */
    private fun saveUserObjToPrefs() {
        try {
            val keys = userObj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = userObj.get(key)
                // Keys in userObj overwrite stored ones; stored keys that are absent from userObj
                // keep their old values.
                savedUserObj?.put(key, value)
            }
            Log.d(logTag, "updateUserObjInPrefs: $savedUserObj")
            sessionUtility.saveUserObject(savedUserObj.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Saving runs before the GST check, so entries are kept even when missing GST details stop the
     * payment.
     */
    private fun saveAndSubmit() {
        saveUserObjToPrefs()
        if (!validateGst()) return

        trackCheckoutEvent()
        proceedToPayment(userObj.toString())
    }

    private fun proceedToPayment(userDetails: String) {
        activity.startPayment()
    }


    /**
     * Inserts the email row at index 0, and addNameField later puts name in front of it. userObj
     * is seeded here because addTextField adds its watcher after setting the initial text, so this
     * value would otherwise never reach userObj.
     */
    private fun addEmailField() {
        val emailField = UserProfileField().apply {
            key = "userEmail"
            type = "email"
            visible = true
            value = sessionUtility.getUserEmail()
            enabled = true
            label = getString(R.string.email)
        }

        userObj.put("userEmail", sessionUtility.getUserEmail())
        // A missing or empty list is replaced before insertion. If getUserProfileSettings() itself
        // returns null, nothing is inserted and populateFields builds no rows.
        if (activity.getUserProfileSettings()?.fields.isNullOrEmpty()) {
            activity.getUserProfileSettings()?.fields = arrayListOf()
        }
        activity.getUserProfileSettings()?.fields?.add(0, emailField)
    }

    private fun addNameField() {
        val nameField = UserProfileField().apply {
            key = "fname"
            type = "text"
            visible = true
            enabled = true
            label = getString(R.string.your_name)
            value = sessionUtility.getUserInfoByStringKey("fname")
        }

        userObj.put("fname", sessionUtility.getUserInfoByStringKey("fname"))
        if (activity.getUserProfileSettings()?.fields.isNullOrEmpty()) {
            activity.getUserProfileSettings()?.fields = arrayListOf()
        }
        activity.getUserProfileSettings()?.fields?.add(0, nameField)
    }

    /**
     * Adds a phone field only when no visible field has the exact key phone. Index 2 places it
     * directly after name and email. Its type "number" sends it to addPhoneField.
     */
    private fun ensurePhoneField() {
        val phoneField = activity.getUserProfileSettings()?.fields?.filter { it.visible == true }?.find { it.key == "phone" }
        if (phoneField == null) {
            val field = UserProfileField().apply {
                key = "phone"
                type = "number"
                visible = true
                enabled = true
                label = getString(R.string.mobile)
            }
            if (activity.getUserProfileSettings()?.fields.isNullOrEmpty()) {
                activity.getUserProfileSettings()?.fields = arrayListOf()
            }
            activity.getUserProfileSettings()?.fields?.add(2, field)
        }
    }

    /**
     * Only an INR currency code gets the state picker, fed from the state_list array resource.
     */
    private fun addGstStateIfIndia() {
        val currentCurrency = activity.getCurrencyCode()
        if (currentCurrency == "INR") {
            val gstStateField = UserProfileField().apply {
                key = "gstState"
                type = "list"
                options = resources.getStringArray(R.array.state_list).toList()
            }
            addGstStateField(gstStateField)
        }
    }

    /**
     * The picker's entries are the label, when set, followed by the options. It starts on the
     * first entry, and validateAndCollect rejects the form while the text equals the first
     * state_list entry.
     */
    private fun addGstStateField(s: UserProfileField) {
        binding.llGstState.visibility = View.VISIBLE
        val options = mutableListOf<String>()
        s.label?.let { options.add(it) }
        s.options?.let { options.addAll(it) }

        val adapterOptions = ArrayAdapter(
            activity,
            R.layout.item_field_list_item,
            options.toTypedArray()
        )
        binding.actvGstState.setAdapter(adapterOptions)
        binding.actvGstState.setText(options[0], false)

        // A saved state is restored only if it is still one of the entries; an unknown name leaves
        // the first entry shown.
        if (s.key == "gstState" &&
            savedUserObj != null &&
            savedUserObj!!.has("gstState")
        ) {
            val pos = options.indexOf(savedUserObj!!.getString("gstState"))
            if (pos >= 0) {
                val value = options[pos]
                binding.actvGstState.setText(value, false)
            }
        }

        binding.actvGstState.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The restore above happens before this watcher exists, so a restored state reaches
            // userObj only once it is picked again; validateAndCollect checks the view's text
            // instead.
            override fun afterTextChanged(e: Editable?) {
                // Picking the label entry does not clear an earlier choice in userObj.
                if (binding.actvGstState.text.toString() != s.label) {
                    userObj.put(s.key, binding.actvGstState.text.toString())
                }
                e?.let {
                    if (it.isNotEmpty()) {
                        binding.txtGstStateError.visibility = View.GONE
                    }
                }
            }
        })
    }

    /**
     * Inflates one input row, tags its error view with tagPrefix plus the key, and sets the input
     * type from the field type. Example: key "city" gets error tag "tag_city", hint "Enter City*"
     * for a required field, and plain text input.
     */
    private fun addTextField(s: UserProfileField) {
        val fieldView = layoutInflater.inflate(R.layout.item_field_input_layout_billing_details, null)
        fieldView.findViewById<AppCompatTextView>(ViewIds.txt_error).tag = tagPrefix + s.key
        fieldView.findViewById<AppCompatTextView>(ViewIds.txt_title).text = s.label
        fieldView.findViewById<TextInputEditText>(ViewIds.edt).hint = "Enter ${s.label}"
        fieldView.findViewById<TextInputEditText>(ViewIds.edt).setText(s.value)

        if (s.type == "number") {
            fieldView.findViewById<TextInputEditText>(ViewIds.edt).inputType = InputType.TYPE_CLASS_NUMBER
        } else if (s.type == "email") {
            fieldView.findViewById<TextInputEditText>(ViewIds.edt).inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        } else {
            fieldView.findViewById<TextInputEditText>(ViewIds.edt).inputType = InputType.TYPE_CLASS_TEXT
        }

        // A non-empty saved value overrides s.value and is copied into userObj. The enabled flag
        // is applied only in that case, and an unset flag means editable.
        var valueFromPrefs: String? = null
        if (savedUserObj != null) {
            valueFromPrefs = savedUserObj!!.optString(s.key, "")
        }
        if (!valueFromPrefs.isNullOrEmpty()) {
            fieldView.findViewById<TextInputEditText>(ViewIds.edt).setText(valueFromPrefs)
            userObj.put(s.key, valueFromPrefs)
            fieldView.findViewById<TextInputEditText>(ViewIds.edt).isEnabled = s.enabled ?: true
        }


        // The email box is never editable, whatever the saved value or the enabled flag says.
        if (s.key == "userEmail") {
            fieldView.findViewById<TextInputEditText>(ViewIds.edt).isEnabled = false
        }

        fieldView.findViewById<TextInputEditText>(ViewIds.edt).setOnFocusChangeListener { v, hasFocus ->
            onTextFocusChanged(fieldView, v, hasFocus)
        }

        (findCachedView(ViewIds.ll_main) as LinearLayoutCompat).addView(fieldView)
        // Added last, so the setText calls above do not fire it. Every later edit replaces the
        // key's value, and any non-empty text hides the row's error.
        fieldView.findViewById<TextInputEditText>(ViewIds.edt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                userObj.put(s.key, fieldView.findViewById<TextInputEditText>(ViewIds.edt).text.toString())
                if (fieldView.findViewById<TextInputEditText>(ViewIds.edt).text?.isNotEmpty() == true) {
                    fieldView.findViewById<AppCompatTextView>(ViewIds.txt_error).visibility = View.GONE
                }
            }
        })
    }

    private fun onTextFocusChanged(view: View, v: View, hasFocus: Boolean) {
        val colorRes = if (hasFocus) R.color.colorPrimary else R.color.colorNeutral95
        view.findViewById<MaterialCardView>(ViewIds.card_main).strokeColor = ContextCompat.getColor(activity, colorRes)
    }

    /**
     * Builds the country-code and number row. It attaches the row before prefillPhoneNumber runs,
     * which reaches the picker and the box through findCachedView instead of through fieldView.
     */
    private fun addPhoneField(s: UserProfileField) {
        val fieldView = layoutInflater.inflate(R.layout.item_field_phone_number, null)

        (findCachedView(ViewIds.ll_main) as LinearLayoutCompat).addView(fieldView)
        fieldView.findViewById<AppCompatTextView>(ViewIds.txt_title_phone).text = s.label
        fieldView.findViewById<AppCompatTextView>(ViewIds.txt_title_phone).setTextColor(ContextCompat.getColor(activity, R.color.colorNeutral10))
        fieldView.findViewById<MaterialCardView>(ViewIds.card_main).strokeColor = ContextCompat.getColor(activity, R.color.colorNeutral95)
        fieldView.findViewById<AppCompatTextView>(ViewIds.txt_error).tag = tagPrefix + s.key
        fieldView.findViewById<MaterialCardView>(ViewIds.card_main).strokeWidth = FormatUtils.convertDpToPixel(1f).toInt()

        if (isPartnerApp) {
            // maxEms caps the box's width in ems, not the number of digits; digit counts are
            // checked in validatePhone.
            fieldView.findViewById<AppCompatEditText>(ViewIds.edt_phone_number).maxEms = 10
        }
        fieldView.findViewById<AppCompatEditText>(ViewIds.edt_phone_number).setOnFocusChangeListener { v, hasFocus ->
            onPhoneFocusChanged(fieldView, v, hasFocus)
        }
        fieldView.findViewById<AppCompatEditText>(ViewIds.edt_phone_number).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Stores the code and the digits with spaces removed, e.g. "+91" and "98765 43210" →
            // "+919876543210", and resets phoneVerified because the number changed. An empty box
            // stores "", which validation treats as unanswered.
            override fun afterTextChanged(e: Editable?) {
                val txt = fieldView.findViewById<AppCompatEditText>(ViewIds.edt_phone_number).text.toString()
                if (txt.isNotEmpty()) {
                    fieldView.findViewById<AppCompatTextView>(ViewIds.txt_error).visibility = View.GONE
                    val phone = fieldView.findViewById<CountryCodePicker>(ViewIds.ccp).selectedCountryCodeWithPlus + txt
                    userObj.put(s.key, Regex(" ").replace(phone, ""))
                    userObj.put("phoneVerified", false)
                } else {
                    userObj.put(s.key, "")
                }
            }
        })
        prefillPhoneNumber()
    }

    private fun onPhoneFocusChanged(view: View, v: View, hasFocus: Boolean) {
        val colorRes = if (hasFocus) R.color.colorPrimary else R.color.colorNeutral95
        view.findViewById<MaterialCardView>(ViewIds.card_main).strokeColor = ContextCompat.getColor(activity, colorRes)
    }

    /**
     * Dates are kept as yyyy-MM-dd strings. A saved date is shown and seeded into userObj, and
     * tapping the text opens the picker.
     */
    private fun addDateField(s: UserProfileField) {
        val fieldView = layoutInflater.inflate(R.layout.item_field_date, null)
        fieldView.findViewById<AppCompatTextView>(ViewIds.txt_title_date).text = s.label
        fieldView.findViewById<AppCompatTextView>(ViewIds.txt_title_date)
            .setTextColor(ContextCompat.getColor(activity, R.color.colorNeutral10))
        fieldView.findViewById<MaterialCardView>(ViewIds.card_date).strokeColor = ContextCompat.getColor(activity, R.color.colorNeutral95)
        fieldView.findViewById<MaterialCardView>(ViewIds.card_date).strokeWidth = FormatUtils.convertDpToPixel(1f).toInt()
        fieldView.findViewById<AppCompatTextView>(ViewIds.txt_error).tag = tagPrefix + s.key

        var valueFromPrefs: String? = null
        if (savedUserObj != null) {
            valueFromPrefs = savedUserObj!!.optString(s.key, "")
        }
        if (!valueFromPrefs.isNullOrEmpty()) {
            fieldView.findViewById<AppCompatTextView>(ViewIds.txt_date).text = valueFromPrefs
            userObj.put(s.key, valueFromPrefs)
            fieldView.findViewById<AppCompatTextView>(ViewIds.txt_date).isEnabled = s.enabled ?: true
        }
        (findCachedView(ViewIds.ll_main) as LinearLayoutCompat).addView(fieldView)

        fieldView.findViewById<AppCompatTextView>(ViewIds.txt_date).setOnClickListener {
            onDateFieldClicked(fieldView, s, it)
        }
    }

    /**
     * Each tap builds a new picker preset to today, and the chosen day is handled in
     * onDateSelected.
     */
    private fun onDateFieldClicked(fieldView: View, s: UserProfileField, v: View) {
        val datePicker = MaterialDatePicker.Builder.datePicker()
            .setTitleText("Select date")
            .setSelection(MaterialDatePicker.todayInUtcMilliseconds())
            .build()
        datePicker.show(activity.supportFragmentManager, "tag")
        datePicker.addOnPositiveButtonClickListener {
            onDateSelected(fieldView, s, it)
        }
    }

    /**
     * The picker returns UTC midnight of the chosen day, so formatting in UTC keeps that calendar
     * day; a local zone west of UTC would show the day before. Example: 0 → "1970-01-01".
     */
    private fun onDateSelected(fieldView: View, s: UserProfileField, selected: Long?) {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val date = sdf.format(selected)
        fieldView.findViewById<AppCompatTextView>(ViewIds.txt_date).text = date
        userObj.put(s.key, date)
        fieldView.findViewById<AppCompatTextView>(ViewIds.txt_error).visibility = View.GONE
    }

    /**
     * Builds one radio button per option in the row's RadioGroup. A saved value checks the
     * matching button and seeds userObj; a saved value that matches no option leaves every button
     * unchecked and nothing seeded.
     */
    private fun addRadioField(s: UserProfileField) {
        val groupView = layoutInflater.inflate(R.layout.item_field_radio_group, null) as LinearLayoutCompat
        groupView.findViewById<AppCompatTextView>(ViewIds.txt_title_radio).text = s.label
        groupView.findViewById<AppCompatTextView>(ViewIds.txt_title_radio)
            .setTextColor(ContextCompat.getColor(activity, R.color.colorNeutral10))
        groupView.findViewById<AppCompatTextView>(ViewIds.txt_error).tag = tagPrefix + s.key

        val valueFromPrefs: String? = savedUserObj?.optString(s.key, "")

        s.options?.forEachIndexed { index, title ->
            val radioButton = layoutInflater.inflate(R.layout.item_field_radio_button_billing_details, null)
            val rbt = (radioButton as AppCompatRadioButton)
            // RadioGroup tracks its selection by view id, so each inflated button needs a unique
            // one for single choice to work.
            val rbtViewId = View.generateViewId()
            rbt.setTextColor(ContextCompat.getColor(activity, R.color.colorNeutral10))
            rbt.id = rbtViewId
            rbt.text = title
            groupView.findViewById<RadioGroup>(ViewIds.radio_group).addView(rbt)

            // Checked after the button has joined the group, so the group records it as the
            // selection. The listener is attached later, so this restore does not pass through
            // onRadioChecked.
            if (!valueFromPrefs.isNullOrEmpty() && valueFromPrefs == rbt.text.toString()) {
                rbt.isChecked = true
                userObj.put(s.key, valueFromPrefs)
            }

            if (!valueFromPrefs.isNullOrEmpty()) {
                rbt.isEnabled = s.enabled ?: true
            }
            rbt.setOnCheckedChangeListener { v, isChecked -> onRadioChecked(s, rbt, groupView, v, isChecked) }

            // The first matching state spec wins, so the unchecked spec comes first; colours pair
            // with the specs by position.
            val states = arrayOf(
                intArrayOf(-android.R.attr.state_checked), // unchecked
                intArrayOf(android.R.attr.state_checked)  // checked
            )
            val colors = intArrayOf(
                ContextCompat.getColor(activity, R.color.colorNeutral95), // unchecked color
                ContextCompat.getColor(activity, R.color.colorPrimary) // checked color
            )
            rbt.supportButtonTintList = ColorStateList(states, colors)
        }
        (findCachedView(ViewIds.ll_main) as LinearLayoutCompat).addView(groupView)
    }

    private fun onRadioChecked(
        s: UserProfileField,
        rbt: AppCompatRadioButton,
        groupView: LinearLayoutCompat,
        v: CompoundButton,
        isChecked: Boolean
    ) {
        // The button that the group unchecks fires with false and is ignored, so userObj ends with
        // the latest choice.
        if (isChecked) {
            userObj.put(s.key, rbt.text.toString())
            groupView.findViewById<AppCompatTextView>(ViewIds.txt_error).visibility = View.GONE
        }
    }

    /**
     * Fills a drop-down whose first entry is the label. Example: label "Class*" with options
     * ["11", "12"] gives ["Class*", "11", "12"] showing "Class*"; picking "12" stores "12".
     */
    private fun addListField(s: UserProfileField) {
        val fieldView = layoutInflater.inflate(R.layout.item_field_list_picker_billing_details, null)

        (findCachedView(ViewIds.ll_main) as LinearLayoutCompat).addView(fieldView)
        fieldView.findViewById<AppCompatTextView>(ViewIds.txt_error).tag = tagPrefix + s.key

        val options = mutableListOf<String>()
        s.label?.let { options.add(it) }
        s.options?.let { options.addAll(it) }

        val adapterOptions = ArrayAdapter(
            activity,
            R.layout.item_field_list_item,
            options.toTypedArray()
        )
        fieldView.findViewById<AutoCompleteTextView>(ViewIds.actv)?.setAdapter(adapterOptions)
        fieldView.findViewById<AppCompatAutoCompleteTextView>(ViewIds.actv).setText(options[0], false)

        val valueFromPrefs = savedUserObj?.optString(s.key, "")

        // Unlike the state picker, a saved value is shown without checking that it is still one of
        // the entries.
        if (!valueFromPrefs.isNullOrEmpty()) {
            fieldView.findViewById<AppCompatAutoCompleteTextView>(ViewIds.actv).setText(valueFromPrefs, false)
            userObj.put(s.key, valueFromPrefs)
            fieldView.findViewById<AutoCompleteTextView>(ViewIds.actv).isEnabled = s.enabled ?: true
        }
        fieldView.findViewById<AutoCompleteTextView>(ViewIds.actv)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(e: Editable?) {
                // Returning to the label entry keeps the last real choice in userObj, so a
                // required list stays answered.
                if (fieldView.findViewById<AppCompatAutoCompleteTextView>(ViewIds.actv).text.toString() != s.label) {
                    userObj.put(s.key, fieldView.findViewById<AppCompatAutoCompleteTextView>(ViewIds.actv).text.toString())
                }
                e?.let {
                    if (it.isNotEmpty()) {
                        fieldView.findViewById<AppCompatTextView>(ViewIds.txt_error).visibility = View.GONE
                    }
                }
            }
        })
    }

    /**
     * A 24dp gap view that populateFields puts before every configured row.
     */
    private fun addSpacer() {
        val heightVal = Toaster.dpToPx(24)
        val view = View(activity)
        val layoutParams = LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.MATCH_PARENT,
            heightVal
        )
        view.layoutParams = layoutParams
        (findCachedView(ViewIds.ll_main) as LinearLayoutCompat).addView(view)
    }

    private fun addUploadField(s: UserProfileField) {
        // Only one upload field is tracked at a time: the one whose frame was tapped last, so crop
        // results go to the field the picture was chosen for.
        uploadFieldName = s.key

        // Builds the image row: title, add-image icon, neutral frame colour and a tagged error
        // view.
        val fieldView = layoutInflater.inflate(R.layout.item_field_upload_image, null)
        fieldView.findViewById<MaterialCardView>(ViewIds.frame_upload)
            .setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorNeutral95))
        fieldView.findViewById<AppCompatTextView>(ViewIds.txt_error).tag = tagPrefix + s.key
        fieldView.findViewById<AppCompatImageView>(ViewIds.iv_icon).setImageResource(R.drawable.ic_add_image_billing)
        fieldView.findViewById<AppCompatTextView>(ViewIds.txt_title_upload).text = s.label
        fieldView.findViewById<AppCompatTextView>(ViewIds.txt_title_upload)
            .setTextColor(ContextCompat.getColor(activity, R.color.colorNeutral10))

        (findCachedView(ViewIds.ll_main) as LinearLayoutCompat).addView(fieldView)

        val valueFromPrefs = savedUserObj?.optString(s.key, "")
        if (!valueFromPrefs.isNullOrEmpty()) {
            // A saved image disables the frame unless the field's enabled flag says otherwise; an
            // unset flag means disabled here, unlike the other field types.
            fieldView.findViewById<FrameLayout>(ViewIds.frame_upload).isEnabled = s.enabled ?: false

            // Appends session values as query parameters, choosing the separator from the saved
            // name. Example: "abc.png" → "abc.png?authToken=…&userId=…&orgId=…&mobile=mobile",
            // while "abc.png?v=3" continues with "&authToken=…".
            val url = if (valueFromPrefs.contains("?v=")) "$valueFromPrefs&authToken=${applicationLevel.getAuthToken()}&userId=${applicationLevel.getUserId()}&orgId=${applicationLevel.getOrgId()}&mobile=mobile"
            else "$valueFromPrefs?authToken=${applicationLevel.getAuthToken()}&userId=${applicationLevel.getUserId()}&orgId=${applicationLevel.getOrgId()}&mobile=mobile"
            val imageUrl = "https://media-host.example/readerapi/profile/images/" + url
            Log.d(logTag, "addUploadImageField: $valueFromPrefs")

            ImageHelper.loadImage(fieldView.findViewById<AppCompatImageView>(ViewIds.iv_image), imageUrl)
            userObj.put(s.key, valueFromPrefs)
        }

        // Reassigned for every upload row built, so until a frame is tapped, crop results go to
        // the last upload row created.
        uploadPreview = fieldView.findViewById<AppCompatImageView>(ViewIds.iv_image)
        uploadError = fieldView.findViewById<AppCompatTextView>(ViewIds.txt_error)
        fieldView.findViewById<MaterialCardView>(ViewIds.frame_upload).setOnClickListener {
            uploadFieldName = s.key; uploadPreview = fieldView.findViewById(ViewIds.iv_image); uploadError = fieldView.findViewById(ViewIds.txt_error)
            onUploadClicked(it)
        }
    }

    /**
     * Index 0 in the list is Camera, which onImageSourceSelected relies on.
     */
    private fun onUploadClicked(v: View) {
        val options = arrayOf("Camera", "Gallery")
        MaterialAlertDialogBuilder(activity, R.style.ThemeMaterialDialog)
            .setTitle("Select from")
            .setItems(options) { d, i -> onImageSourceSelected(d, i) }
            .show()
    }

    /**
     * Any index other than 0 picks the gallery.
     */
    private fun onImageSourceSelected(d: DialogInterface?, i: Int) {
        val source = if (i == 0) ImageHelper.cameraRequestCode()
        else ImageHelper.galleryRequestCode()
        ImageHelper.startImagePicker(activity, source)
    }

    /**
     * Registered as a property initializer because activity-result launchers must be registered
     * before the fragment reaches the created state; a later registration throws.
     */
    val cropLauncher = registerForActivityResult(CropImageContract()) { result ->
        onCropResult(result)
    }

    /**
     * Failed or cancelled crops are only logged; the preview, the error view and userObj stay
     * unchanged.
     */
    private fun onCropResult(c: CropImageView.CropResult) {
        if (c.isSuccessful) {
            handleCropResult(c)
        } else {
            val error = c.error.toString()
            Log.d(logTag, "Crop Error: $error")
        }
    }


    /**
     * Shows the cropped file in the tracked preview, hides the tracked error and decodes a smaller
     * bitmap from the file. It then uploads that bitmap under uploadFieldName, with the file name
     * taken after the last slash of the path.
     */
    private fun handleCropResult(c: CropImageView.CropResult) {
        val imageUri: Uri? = c.uriContent
        imageUri?.let {
            Log.d(logTag, "onActivityResult: $it")
            val filePath = ImageHelper.getRealPathFromUri(activity, imageUri)
            Log.d(logTag, "onActivityResult: $filePath")
            ImageHelper.loadImage(uploadPreview, filePath)
            uploadError?.visibility = View.GONE

            var fileName: String? = null
            var resized: Bitmap? = null
            if (!filePath.isNullOrEmpty()) {
                fileName = filePath.substring(filePath.lastIndexOf("/") + 1)

                // Two-pass decode: the first pass reads only the dimensions, and the second
                // decodes at a reduced scale. With a sample size capped at 8, a 4000×3000 image
                // decodes at about 500×375.
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(filePath, options)
                var sampleSize = AppUtils.calculateInSampleSize(options, 120, 120)
                if (sampleSize > 8) {
                    sampleSize = 8
                }
                options.inSampleSize = sampleSize
                options.inJustDecodeBounds = false
                resized = BitmapFactory.decodeFile(filePath, options)
            }

            activity.contentResolver.getType(ImageHelper.getCameraUri()!!)

            // Uploads only when a bitmap was decoded, a file name was found and a non-empty target
            // key is set.
            resized?.let { bitmap ->
                if (!fileName.isNullOrEmpty()) {
                    uploadFieldName?.let { name ->
                        if (name.isNotEmpty()) {
                            val imageBytes = AppUtils.bitmapToByteArray(bitmap, 100)
                            uploadImage(name, fileName, "image/png", imageBytes)
                        }
                    }
                }
            }
        }
    }

    /**
     * Uploads the bytes on a background task with the progress bar shown. On success it records
     * the server's file name under the key, and on failure it shows a generic error toast.
     */
    fun uploadImage(key: String, fileName: String, mimeType: String, fileBytes: ByteArray) {
        object : AsyncTask<Void, Void, String?>() {
            private var uploadedFileName: String? = null

            override fun onPreExecute() {
                super.onPreExecute()
                binding.progressBar.visibility = View.VISIBLE
            }

            override fun doInBackground(vararg params: Void?): String? {
                var result = "false"
                try {
                    // The field key goes into the path, e.g. key "idProof" →
                    // /users/idProof/uploadField, and the extra parameter map is empty.
                    val URL = "/users/$key/uploadField"
                    val params = HashMap<String, String>()
                    val response: HttpResponse = HttpClient.uploadFile(URL, params, fileBytes, fileName, mimeType)
                    // Only status 200 with a JSON body holding fileName counts as success; any
                    // exception, including a missing fileName, yields "false".
                    if (response.getStatusCode() == 200) {
                        val responseJson = JSONObject(response.getBody())
                        uploadedFileName = responseJson.getString("fileName")
                        result = "true"
                    }
                    return result
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return "false"
            }

            override fun onPostExecute(res: String?) {
                super.onPostExecute(res)
                binding.progressBar.visibility = View.GONE
                if (!res.equals("true", ignoreCase = true)) {
                    Toaster.show(applicationLevel.getString(R.string.somethingwentwrong, "somethingwentwrong"))
                } else {
                    // The server's name replaces any earlier value under this key, so validation
                    // and the saved object see the uploaded name, not the local path.
                    this@BillingDetailsFragment.userObj.put(key, uploadedFileName)
                    Log.d(logTag, "onPostExecute: $uploadedFileName")
                }
            }
        }.execute(null, null, null)
    }

    /**
     * Empties viewCache; onDestroyView calls it so views from a destroyed layout are not kept.
     */
    override fun clearViewCache() {
        viewCache.clear()
    }

    private fun loadUserSettings() {
        // Throws before any field is built if the stored string is not valid JSON.
        savedUserObj = JSONObject(sessionUtility.getUserObject())
        // forceGst becomes true for the listed gateways or whenever GST is mandatory. A missing
        // gateway is left to validateAndCollect's alert.
        val gateway = activity.getPaymentGateway().orEmpty()
        if (gateway.isNotEmpty() && "payumoney,payubiz,traknpay,sslcommerz,shurjopay".contains(gateway)) {
            forceGst = true
        } else if (activity.isGstMandatory()) {
            if (!forceGst) {
                forceGst = true
            }
        }

        if (resources.getString(R.string.packageName).contains("partnerapp")) {
            isPartnerApp = true
        }

        // The mandatory-GST note follows isGstMandatory on every view creation.
        if (activity.isGstMandatory()) {
            binding.gstMandatoryNote.visibility = View.VISIBLE
        } else {
            binding.gstMandatoryNote.visibility = View.GONE
        }
    }

    /**
     * Runs only when GST support is on and the box is ticked, and toasts the first failure. It
     * checks the GSTIN, company name and company address for emptiness, and the GSTIN format last.
     * Example: a malformed GSTIN with an empty company name gives the company-name alert.
     */
    private fun validateGst(): Boolean {
        if (sessionUtility.getOrganizationFlag("invoiceUserGSTSupport") && binding.cbGst.isChecked) {
            val msg = when {
                binding.edtGstin.text.toString().isEmpty() ->
                    applicationLevel.getString(R.string.valid_gstin_alert, "valid_gstin_alert")
                binding.edtCompanyName.text.toString().isEmpty() ->
                    applicationLevel.getString(R.string.valid_company_name_alert, "valid_company_name_alert")
                binding.edtCompanyAddress.text.toString().isEmpty() ->
                    applicationLevel.getString(R.string.valid_company_address_alert, "valid_company_address_alert")
                !GstValidator.isValidGstin(binding.edtGstin.text.toString()) ->
                    applicationLevel.getString(R.string.valid_gstin_alert, "valid_gstin_alert")
                else -> return true
            }
            Toaster.show(msg)
            return false
        }
        return true
    }

    /**
     * First blocks submission on gateway problems with an alert. It then clears old field errors,
     * marks unanswered required fields and checks the state picker. Every required field is
     * checked, so all errors show together.
     */
    private fun validateAndCollect(): Boolean {
        if (activity.getPaymentGateway().isNullOrEmpty()) {
            AppUtils.showAlertDialog(
                activity,
                applicationLevel.getString(R.string.error, "error"),
                applicationLevel.getString(R.string.pgmissing, "pgmissing")
            )
            return false
        }
        // Recurring payments need either a gateway that supports them or one of the two gateways
        // named in the check.
        if (
            activity.isRecurringPayment()
            && !activity.isRecurringSupported()
            && !activity.getPaymentGateway().equals("razorpay", true)
            && !activity.getPaymentGateway().equals("stripe", true)
        ) {
            AppUtils.showAlertDialog(
                activity,
                applicationLevel.getString(R.string.error, "error"),
                applicationLevel.getFormattedString(R.string.recurring_pg_missing, "recurring_pg_missing", activity.getPaymentGatewayName())
            )
            return false
        }
        var valid = true
        binding.txtGstStateError.visibility = View.GONE
        // Hides every dynamic row's error, found through the tag prefix, so errors from an earlier
        // attempt do not linger.
        binding.llMain.children
            .mapNotNull { it.findViewById<View>(ViewIds.txt_error) }
            .filter { it.tag?.toString()?.startsWith(tagPrefix) == true }
            .forEach { it.visibility = View.GONE }

        activity.getUserProfileSettings()
            ?.fields
            ?.filter { it.visible == true }
            ?.filter { it.required == true }
            ?.forEach {
                // The email and phone checks set their own error text and show it; whether a field
                // counts as answered is decided below from userObj alone.
                validateEmail(it)

                validatePhone(it)

                // Example: key "fname" with value "" shows the view tagged "tag_fname" and fails
                // the form.
                val entry = userObj.has(it.key) && userObj.getString(it.key).isNotEmpty()

                if (!entry) {
                    binding.llMain.findViewWithTag<View>(tagPrefix + it.key)?.visibility = View.VISIBLE
                    valid = false
                }
            }

        // Compared with the first state_list entry, which the picker shows until a state is
        // chosen; this check runs whatever the currency.
        val state = binding.actvGstState.text.toString()
        if (state == resources.getStringArray(R.array.state_list).toList()[0]) {
            binding.txtGstStateError.visibility = View.VISIBLE
            valid = false
        }

        return valid
    }

    /**
     * Reads the value in userObj, which addEmailField seeds from the session, and swaps the row's
     * error text for the email alert.
     */
    private fun validateEmail(it: UserProfileField) {
        if (it.key == "userEmail") {
            val email = if (userObj.has("userEmail")) userObj.getString("userEmail") else ""
            if (!AppUtils.isValidEmail(email)) {
                (binding.llMain.findViewWithTag<View>(tagPrefix + it.key) as AppCompatTextView)
                    .apply {
                        text = applicationLevel.getString(R.string.valid_email_id_alert, "valid_email_id_alert")
                        visibility = View.VISIBLE
                    }
            }
        }
    }

    /**
     * Reads the phone box itself, which holds the number without the picker's code. Only the
     * partner app checks length: "+91" plus 10 digits is 13 characters, and anything else must be
     * exactly 10, so "98765" fails.
     */
    private fun validatePhone(it: UserProfileField) {
        if (it.key == "phone") {
            val phoneValue = (findCachedView(ViewIds.edt_phone_number) as AppCompatEditText).text.toString()
            val invalid = when {
                isPartnerApp && phoneValue.startsWith("+91") -> phoneValue.length != 13
                isPartnerApp && !phoneValue.startsWith("+91") -> phoneValue.length != 10
                else -> false
            }
            if (invalid) {
                (binding.llMain.findViewWithTag<View>(tagPrefix + it.key) as AppCompatTextView)
                    .apply {
                        text = applicationLevel.getString(
                            R.string.valid_10_digit_phone_number_alert,
                            "valid_10_digit_phone_number_alert"
                        )
                        visibility = View.VISIBLE
                    }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        // Inflated through data binding without attaching to group; the fragment manager adds the
        // root view itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_billing_details, group, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity = requireActivity() as BillingDetailsActivity
        // The order matters: activity must be set before loadUserSettings, and that must decide
        // forceGst, isPartnerApp and savedUserObj before the GST section and the field rows read
        // them.
        loadUserSettings()

        setupGstFields()
        populateFields()
        setupButtons()
    }

    /**
     * Sends two analytics events. The app events logger gets the cart item ids as a JSON array
     * string, the currency and the total. AnalyticsTracker gets hasFields, the state text, the
     * subscription, the bundles, the total and the tracked source name.
     */
    private fun trackCheckoutEvent() {
        val contentIds = JSONArray()
        for (entity in ShoppingCartFragment.getInstance().getCartItems()) {
            contentIds.put(entity.itemId)
        }

        val logger = AppEventsLogger.newLogger(activity)
        val params = Bundle()
        params.putString("fb_content_id", contentIds.toString())
        params.putString("fb_content_type", "Product")
        params.putString("fb_currency", activity.getCurrency())
        logger.logEvent("fb_mobile_add_to_wishlist", activity.getTotalAmount(), params)
        AnalyticsTracker.trackCheckout(hasFields,
            binding.actvGstState.text.toString(),
            activity.getSubscription(),
            activity.getCartItemBundles(),
            activity.getTotalAmount().toString(),
            TrackingState.getSourceName())
    }

    /**
     * Set only in populateFields and read only by trackCheckoutEvent.
     */
    private var hasFields = false
}
