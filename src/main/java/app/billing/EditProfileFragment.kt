/*
 * Lets a signed-in user view and edit their profile. It covers the name, a read-only email, a
 * phone number with a country-code picker, a GST state picker shown only for INR, and extra rows
 * built at runtime from the org config's userProfileFields (text, number, date, list, radio and
 * file upload). populateProfileFields builds the rows and sets the flags that setupFields then
 * reads. Saving goes from onSaveClicked through submitProfile, which finds each row by its key
 * tag, to saveProfile. Picked images come back through onActivityResult, which routes them by
 * request code to the picture or field upload task; these tasks share progressDialog, fieldValues
 * and the pending image slots.
 */
package app.billing

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.InputFilter
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.HomeScreenActivity
import util.AppUtils
import utils.LoginGate
import util.SessionUtility
import util.FormatUtils
import com.mathongo.courses.R
import java.io.IOException
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject
import network.HttpClient
import network.HttpResponse

/**
 * A Fragment holding all form state in fields; the dynamic rows are found again by their view
 * tags, which are set to the field keys from the config.
 */
class EditProfileFragment : Fragment() {

    private lateinit var   app: ApplicationLevel
    /**
     * Raw text of the phone box, copied in onSaveClicked before validation; spaces are still in it
     * at that point.
     */
    private var  phoneValue: String = ""
    private var phoneLabel: TextView ?= null
    private lateinit var   phoneEdit: EditText
    private lateinit var  countryCodePicker: com.rilixtech.widget.countrycodepicker.CountryCodePicker
    /**
     * displayName of the phone entry in userProfileFields; setupFields uses it as the hint when no
     * phone is stored.
     */
    private var    phoneLabelText: String=""
    private lateinit var  phoneContainer: LinearLayout
    private lateinit var  session: SessionUtility
    /**
     * Set to true in populateProfileFields for every config entry, so any non-empty
     * userProfileFields array turns on the first-name row and the "fname" value on save.
     */
    private var  hasFirstNameField: Boolean =  false
    /**
     * True only when userProfileFields has an entry whose key is "phone", ignoring case; without
     * it the phone row is hidden and no phone is sent.
     */
    private var hasPhoneField: Boolean =  false
    /**
     * The phone entry's isEditable flag; setupFields still unlocks the box when no phone is
     * stored.
     */
    private var  phoneEditable: Boolean =  false
    private lateinit var  firstNameEdit: EditText
    private lateinit var  firstNameLabel: TextView
    private lateinit var  emailEdit: EditText
    private lateinit var  dummyView: EditText
    private lateinit var  saveButton: Button
    private var    firstNameValue: String=""
    /**
     * True once userProfileFields has at least one entry; submitProfile only walks the dynamic
     * rows and checks required ones when it is set.
     */
    private  var   hasProfileFields: Boolean=false
    /**
     * When set, the phone box accepts at most 10 characters and onSaveClicked rejects any length
     * other than exactly 10.
     */
    private var tenDigitPhoneOnly: Boolean =  false
    private var emailLabel: TextView? =   null
    private var stateLabel: TextView? =   null
    private lateinit var  statesSpinner:Spinner
    private lateinit var  stateLayout: LinearLayout
    private lateinit var  inner_container: LinearLayout
    private var  glide: com.bumptech.glide.RequestManager? = null
    private lateinit var  zoomOutImage: ImageView
    private lateinit var  zoomInImage: ImageView
    private lateinit var  cameraIcon: ImageView

    private var  container_1: LinearLayout? = null
    private var  frameZoomOut: FrameLayout? = null
    private var  frameZoomIn: FrameLayout? = null

    /**
     * Final editability of the phone box as worked out in setupFields; the phone is read and sent
     * only while this is true.
     */
    private var  phoneEnabled: Boolean =  true
    /**
     * One dialog shared by the save and both upload tasks; each onPreExecute creates it only if it
     * is null and shows it only if it is hidden.
     */
    var  progressDialog: ProgressDialog ? =  null
    private  var   uploadButton: ImageView? =  null
    /**
     * Key of the file field whose image picker is open; set by selectImageForField and read in
     * onActivityResult for request code 1.
     */
    private var   pendingImageKey: String ? =   null
    /**
     * Image view of the file row being filled; uploadProfileField loads the uploaded image into it
     * and stops early when it is null.
     */
    private var   pendingImageView: ImageView ?= null
    /**
     * Maps each file field key to the stored server file name, without the auth query. It is
     * filled from saved data or after an upload, and submitProfile sends these values.
     */
    private val   fieldValues: HashMap<String, String?> =  HashMap<String, String?>()
    private var shortAnimDuration: Int =  0
    private var   closeImage: ImageView ? =  null



    /**
     * Appends an asterisk to a label when the field is marked required, e.g. "City" becomes
     * "City*".
     */
    private fun requiredSuffix(required: Boolean): String { return if (required) "*" else ""  }

    companion object {

        /**
         * hide the keyboard
         * @param activity
         */
        fun hideKeyboard(activity: Activity?,view: View )
        {

            // activity must not be null here, or the !! throws before the keyboard is touched.
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            // Uses the view's window token, so any view in the same window works; flags 0 asks for
            // a plain hide.
            imm.hideSoftInputFromWindow(view.applicationWindowToken, 0)
        }

    }


    /**
     * Binds every view and loads the avatar; no field is filled here, because the flags that drive
     * filling are set later in onViewCreated.
     */
    override fun onCreateView(

        inflater: LayoutInflater,
        container: ViewGroup?,

        savedInstanceState: Bundle?
    ): View {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view: View = inflater.inflate(R.layout.edit_profile_fragment,  container,
            false)

            frameZoomOut = view.findViewById(R.id.frame_zoom_out)
            frameZoomIn = view.findViewById(R.id.frame_zoom_in)
            container_1 = view.findViewById(R.id.container_1)
            cameraIcon = view.findViewById(R.id.icon_image_view)
            zoomOutImage = view.findViewById(R.id.zoom_out_image)
            zoomInImage = view.findViewById(R.id.zoom_in_image)
            closeImage = view.findViewById(R.id.img_close)

            countryCodePicker = view.findViewById(R.id.ccp)
            phoneContainer = view.findViewById(R.id.phone_number_container)
            stateLayout = view.findViewById(R.id.states_list_container)
            statesSpinner = view.findViewById(R.id.state_spinner)
            emailLabel = view.findViewById(R.id.tv_profile_email)
            phoneLabel = view.findViewById(R.id.tv_profile_phone)
            stateLabel = view.findViewById(R.id.tv_state)

            app = ApplicationLevel.getInstance()


            shortAnimDuration = resources.getInteger(android.R.integer.config_shortAnimTime)
            // tenDigitPhoneOnly is set only when the packageName string resource contains this
            // fixed substring.
            val str = "northfield"
            val packageName = resources.getString(R.string.packageName)
            if (packageName.contains(str)) {
                tenDigitPhoneOnly = true
            }
            session = SessionUtility.getInstance(activity)
            // Glide is tied to the host activity, which must be attached here or the !! throws.
            glide = com.bumptech.glide.Glide.with(activity!!)
            // The URL carries the user id and the stored profilePicVersion, so a changed version
            // gives a new URL and Glide fetches again instead of reusing the image cached under
            // the old key.
            var imageUrl =
                "https://media.example/readerapi/profile/" + app.getUserId() + "/thumb?&v=" + session.getUserValue("profilePicVersion")
            // The same picture goes into both the zoomed-out and the zoomed-in views, each cropped
            // to a circle, with the avatar drawable shown if loading fails.
            glide!!.asBitmap().load(imageUrl).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                .error(R.drawable.avatar).into(zoomOutImage)
            glide!!.asBitmap().load(imageUrl)
                .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).error(R.drawable.avatar).into(zoomInImage)


            // Tapping the camera icon starts the picker with request code 0, which
            // onActivityResult treats as a profile-picture change.
            cameraIcon.setOnClickListener { v: View -> onCameraClick(v) }

            inner_container = view.findViewById(R.id.inner_container)

            firstNameEdit = view.findViewById(R.id.first_name)
            firstNameLabel = view.findViewById(R.id.tv_first_name)
            emailEdit = view.findViewById(R.id.edit_profile_email)
            saveButton = view.findViewById(R.id.save_button)
            phoneEdit = view.findViewById(R.id.edit_profile_phone)
            dummyView = view.findViewById(R.id.dummy_view)


            // Hints and the button label come from app.getSpString, which is given the resource id
            // and a key string.
            firstNameEdit.hint = app.getSpString(R.string.name, "name")
            emailEdit.hint = app.getSpString(R.string.email, "email")
            phoneEdit.hint = app.getSpString(R.string.phone, "phone")
            saveButton.text = app.getSpString(R.string.save, "save")


      return view
    }
    /**
     * The order matters: populateProfileFields sets hasPhoneField, hasFirstNameField,
     * phoneEditable and phoneLabelText, and setupFields reads them, so swapping the two calls
     * would leave the phone and name rows unset.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCloseButton()
        populateProfileFields()
        setupFields()
    }
    /**
     * Request code 0 marks the profile picture; file fields use 1 through selectImageForField.
     */
    private fun onCameraClick(view: View) { openImagePicker(0) }
    private fun setupCloseButton() { closeImage?.setOnClickListener(View.OnClickListener { v: View -> onCloseClicked(this@EditProfileFragment,v) }) }
    /**
     * Closing acts like the system back button on the host activity and does nothing once the
     * fragment is detached.
     */
    private fun onCloseClicked(owner: EditProfileFragment, v: View) { owner.activity?.onBackPressed() }

    /**
     * Fills the static rows from the session and wires the save button; it relies on flags set in
     * populateProfileFields.
     */
    private fun setupFields() {
            if (hasPhoneField) {
                // Registering the phone box lets the picker treat its text as the national part of
                // the number.
                countryCodePicker.registerPhoneNumberTextView(phoneEdit)
                countryCodePicker.setDefaultCountryUsingNameCodeAndApply(AppUtils.getCountryCode(activity))
                // The stored phone carries the country code; it is stripped so the box shows only
                // the local part. With the code "+91", "+919876543210" shows as "9876543210".
                var phone: String = session.getUserValue("phone")
                if (phone.isNotEmpty()) {
                    val code: String = countryCodePicker.selectedCountryCodeWithPlus
                    if (phone.startsWith(code)) {
                        phone = phone.replace(code, "")
                    }
                    phoneEdit.setText(phone)
                } else {
                    phoneEdit.hint = phoneLabelText
                }
                phoneContainer.setVisibility(View.VISIBLE)
                if (tenDigitPhoneOnly) {
                    limitPhoneLength()
                }
                // an empty phone number can always be filled in
                val editable: Boolean = phoneEditable || phoneEdit.text.toString().isEmpty()
                // The phone box and the country picker are locked or unlocked together, so a
                // locked number cannot be changed by picking another country.
                phoneEdit.isEnabled = editable
                countryCodePicker.isClickable = editable
                // onSaveClicked and submitProfile read this flag, so a locked phone is neither
                // checked nor sent.
                phoneEnabled = editable
            } else {
                phoneContainer.setVisibility(View.GONE)
            }
            if (hasFirstNameField) {
                firstNameEdit.setText(session.getUserValue("fname"))
            }
            // Email is always filled from the session whatever the config says.
            emailEdit.setText(session.getEmail())
            saveButton.setOnClickListener(View.OnClickListener { v: View ->
                onSaveClicked(this@EditProfileFragment, v)
            })

        }
    /**
     * Reads the name and phone, checks the phone, then calls submitProfile with the full number,
     * or with an empty string when there is no editable phone.
     */
    private fun onSaveClicked(owner: EditProfileFragment, v: View) {
        if (owner.hasFirstNameField) {
            owner.firstNameValue = owner.firstNameEdit.text.toString()
        }
        if (owner.hasPhoneField && owner.phoneEnabled) {
            owner.phoneValue = owner.phoneEdit.text.toString()
            // The length check runs before the empty check, so in ten-digit mode an empty box also
            // gets this toast, and the early return skips the focus and keyboard steps.
            if (owner.tenDigitPhoneOnly && owner.phoneValue.length != 10) {
                Toast.makeText(
                    owner.activity,
                    owner.app.getSpString(R.string.valid_10_digit_phone_number_alert, "valid_10_digit_phone_number_alert"),
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
            if (owner.phoneValue.isNotEmpty()) {
                // Spaces are removed and the selected code is prepended, e.g. "+91" and "98765
                // 43210" give "+919876543210".
                val phone: String = owner.countryCodePicker.getSelectedCountryCodeWithPlus() + Regex(" ").replace(owner.phoneValue, "")
                owner.submitProfile(phone)
            } else {
                // An editable but empty phone shows an error dialog and nothing is submitted.
                AppUtils.showAlertDialog(
                    owner.activity, owner.app.getSpString(R.string.error, "error"),
                    owner.app.getSpString(R.string.valid_phone_number_alert, "valid_phone_number_alert")
                )
            }
        } else {
            // Without an editable phone the empty string is passed, and submitProfile leaves out
            // the "phone" key for the same flags.
            owner.submitProfile("")
        }
        // Moving focus to the hidden dummy view takes it off the edit boxes before the keyboard is
        // closed.
        owner.dummyView.requestFocus()
        hideKeyboard(owner.activity,v)

    }

    /**
     * Replaces any filters already on the phone box with a single 10-character limit.
     */
    fun limitPhoneLength() { phoneEdit.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10)) }

    /**
     * Reads the stored user data and org config, shows the GST state row for INR, then turns each
     * userProfileFields entry into a row in inner_container, tagged with its key. A JSONException
     * is printed and stops building the rest of the rows.
     */
    private fun populateProfileFields() {
        try {
        val orgConfig = session.getOrgConfig()
        val billingInfo = JSONObject(session.getUserData())
        val currency = session.getCurrency()
        if (currency == "INR") {
            stateLayout.visibility = View.VISIBLE
            if (billingInfo.has("gstState")) {
                // Preselects the saved GST state; findStateIndex falls back to the first entry
                // when the name is not in the list.
                statesSpinner.setSelection(findStateIndex(billingInfo.getString("gstState")))
            }
        } else {
            stateLayout.visibility = View.GONE
        }
        if (orgConfig.has("userProfileFields")) {
            val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val fields = orgConfig.getJSONArray("userProfileFields")
            val width = AppUtils.convertDpToPixel(activity, resources.getInteger(R.integer.login_screen_editbox_width))
            val height = AppUtils.convertDpToPixel(activity, 40)
            val params = LinearLayout.LayoutParams(width, height)
            params.setMargins(0, LoginGate.dpToPx(10.0f), 0, LoginGate.dpToPx(10.0f))
            for (i in 0 until fields.length()) {
                hasProfileFields = true
                hasFirstNameField = true
                firstNameEdit.visibility = View.VISIBLE
                firstNameLabel.visibility = View.VISIBLE
                val field = fields.getJSONObject(i)
                val fieldKey = field.getString("key")
                // isEditable and isRequired both default to true when the entry leaves them out.
                val editable = field.optBoolean("isEditable", true)
                val required = field.optBoolean("isRequired", true)
                // Phone gets no dynamic row; it only sets the flags and label that setupFields
                // applies to the fixed phone row.
                if (fieldKey.equals("phone", ignoreCase = true)) {
                    hasPhoneField = true
                    phoneLabelText = field.getString("displayName")
                    phoneLabel?.text = field.getString("displayName") + requiredSuffix(required)
                    phoneEditable = editable
                } else if (field.has("type") && field.getString("type").equals("list", ignoreCase = true)) {
                    val rowView = inflater.inflate(R.layout.new_dynamic_spinner, null) as LinearLayout
                    (rowView.findViewById<View>(R.id.state_spinner) as Spinner).also {
                        (rowView.findViewById<View>(R.id.tv_state) as TextView).text = field.getString("displayName") + requiredSuffix(required)
                        it.tag = fieldKey
                        // AppUtils.buildSpinnerList gets the displayName and listValues;
                        // submitProfile treats a selection equal to displayName as nothing chosen.
                        val stateList: List<String> = AppUtils.buildSpinnerList(field.getString("displayName"), field.getJSONArray("listValues"))
                        val adapter = ArrayAdapter(activity!!, android.R.layout.simple_spinner_item, stateList)
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        it.adapter = adapter
                        // The saved value is selected and the lock applied only when the user data
                        // has this key, so a field never filled in stays editable.
                        if (billingInfo.has(fieldKey)) {
                            it.setSelection(AppUtils.findItemIndex(billingInfo.getString(fieldKey), stateList))
                            it.isEnabled = editable
                        }
                    }
                    inner_container.addView(rowView)
                } else if (field.has("type") && field.getString("type").equals("radio", ignoreCase = true)) {
                    val radioLayout = inflater.inflate(R.layout.new_dynamic_radio_button_container, null) as LinearLayout
                    val hasValue = billingInfo.has(fieldKey)
                    val radioParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    radioParams.setMargins(5, 0, 0, 0)
                    radioLayout.layoutParams = radioParams
                    (radioLayout.findViewById<View>(R.id.radio_button_label) as TextView).text = field.getString("displayName") + requiredSuffix(required)
                    (radioLayout.findViewById<View>(R.id.radio_group) as RadioGroup).also {
                        it.tag = fieldKey
                        val options = field.getJSONArray("listValues")
                        for (j in 0 until options.length()) {
                            val radio = RadioButton(activity).apply{
                                typeface = androidx.core.content.res.ResourcesCompat.getFont(requireContext(), R.font.inter_regular_400)
                                setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral30))
                                // Each button needs its own id, because submitProfile finds the
                                // checked button through checkedRadioButtonId.
                                id = View.generateViewId()
                                text = options.getString(j)
                                // The saved value is matched ignoring case, so "male" checks the
                                // button labelled "Male".
                                if (hasValue && options.getString(j).equals(billingInfo.getString(fieldKey), ignoreCase = true)) {
                                    isChecked = true
                                }
                                // As with the group below, a button is locked only when a value is
                                // saved; with no saved value every button stays enabled.
                                if (hasValue) {
                                    isEnabled = editable
                                }
                            }
                            it.addView(radio)

                        }
                        if (hasValue) {
                            it.isEnabled = editable
                        }
                    }
                    inner_container.addView(radioLayout)
                } else if (!field.has("type") || !field.getString("type").equals("file", ignoreCase = true)) {
                    val fieldView = inflater.inflate(R.layout.new_dynamic_edit_text, null)
                    val editText = fieldView.findViewById<EditText>(R.id.edit_text_view)
                    val textView = fieldView.findViewById<TextView>(R.id.tv_profile_label)
                    editText.hint = field.getString("displayName")
                    textView.text = field.getString("displayName") + requiredSuffix(required)
                    val editTextParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    editTextParams.setMargins(0, LoginGate.dpToPx(6.0f), 0, LoginGate.dpToPx(6.0f))
                    editTextParams.gravity = Gravity.CENTER_HORIZONTAL
                    editText.layoutParams = editTextParams
                    editText.tag = fieldKey
                    // Only "number" gets a numeric keyboard; every other type, "date" included,
                    // uses plain text input.
                    if (field.optString("type").equals("number", ignoreCase = true)) {
                        editText.inputType = InputType.TYPE_CLASS_NUMBER
                    } else {
                        editText.inputType = InputType.TYPE_CLASS_TEXT
                    }
                    // A date box is not focusable, so a tap opens the date picker instead of the
                    // keyboard, and the value is always written by onDateSelected.
                    if (field.optString("type").equals("date", ignoreCase = true)) {
                        editText.isFocusable = false
                        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(requireContext(), R.drawable.ic_date_new), null)
                        FormatUtils.tintCompoundDrawables(editText, R.color.colorNeutral50)
                        editText.setOnClickListener { v: View -> showDatePicker(this@EditProfileFragment, editText, v) }
                    }
                    if (billingInfo.has(fieldKey) && billingInfo.getString(fieldKey).isNotEmpty()) {
                        editText.setText(billingInfo.getString(fieldKey))
                    }
                   // The box is locked only when it holds text, so an empty non-editable field can
                   // still be filled once.
                   val hasText = editText.text.toString().isNotEmpty()
                    if (hasText) {
                        editText.isEnabled = editable
                    }
                    inner_container.addView(fieldView)
                } else {
                    val hasAttachment = billingInfo.has(fieldKey)
                    val fileRow = inflater.inflate(R.layout.new_dynamic_file_upload_container, null) as LinearLayout
                    val imageView = fileRow.findViewById<ImageView>(R.id.img_file)
                    val labelView = fileRow.findViewById<TextView>(R.id.tv_profile_label)
                    uploadButton = fileRow.findViewById(R.id.dynamic_upload_button)
                    labelView.text = field.getString("displayName") + requiredSuffix(required)
                    labelView.tag = fieldKey
                    if (hasAttachment) {
                        uploadButton?.visibility = View.GONE
                        var attachment = billingInfo.getString(fieldKey)
                        println("imagName $attachment")
                        // fieldValues keeps the name without the query, so submitProfile sends
                        // back the name exactly as stored.
                        fieldValues[fieldKey] = attachment
                        // Auth parameters are joined with "&" when the name already has a "?v="
                        // query, otherwise with "?". "a.png?v=2" becomes "a.png?v=2&authToken=…",
                        // while "a.png" becomes "a.png?authToken=…".
                        attachment = if (attachment.contains("?v=")) {
                            attachment + "&authToken=" + app.getAuthToken() + "&userId=" + app.getUserId() + "&orgId=" + app.getOrgId() + "&mobile=mobile"
                        } else {
                            "$attachment?authToken=${app.getAuthToken()}&userId=${app.getUserId()}&orgId=${app.getOrgId()}&mobile=mobile"
                        }
                        val fileUrl = "https://media.example/readerapi/profile/" + "images/" + attachment
                        if (attachment.isNotEmpty()) {
                            uploadButton?.visibility = View.GONE
                        }
                        imageView.visibility = View.VISIBLE
                        // Int.MIN_VALUE is Glide's original-size value, so the image is loaded
                        // without resizing to the view.
                        glide?.load(fileUrl)?.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                            ?.override(Int.MIN_VALUE)?.into(imageView)
                        // A non-editable upload button is disabled and dimmed to 0.4 alpha; the
                        // tap handlers below also ignore taps when not editable.
                        uploadButton?.isEnabled = editable
                        if (editable) {
                            uploadButton?.alpha = 1.0f
                        } else {
                            uploadButton?.alpha = 0.4f
                        }
                    } else {
                        uploadButton?.visibility = View.VISIBLE
                    }
                    // Both the button and the preview open the picker for this key and view.
                    uploadButton?.setOnClickListener { v: View -> onUploadClick(editable, this@EditProfileFragment, fieldKey, imageView, v) }
                    imageView.setOnClickListener { v: View -> onFileImageClick(editable, this@EditProfileFragment, fieldKey, imageView, v) }
                    inner_container.addView(fileRow)
                }
            }
        }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    /**
     * Case-insensitive linear search of the state_list array; returns 0 when nothing matches, so
     * the first entry is selected.
     */
    private fun findStateIndex(target: String): Int {
        val stateArray = resources.getStringArray(R.array.state_list)
        for (i in stateArray.indices) {
            if (stateArray[i].equals(target, ignoreCase = true)) {
                return i
            }
        }
        return 0
    }
    private fun onUploadClick(editable: Boolean, owner: EditProfileFragment, fieldKey: String, imageView: ImageView, v: View) { if (editable) owner.selectImageForField(fieldKey, imageView) }
    private fun onFileImageClick(editable: Boolean,owner: EditProfileFragment, fieldKey: String, imageView: ImageView, v: View) { if (editable) owner.selectImageForField(fieldKey, imageView) }
    /**
     * Opens a date picker set to today's date; the chosen date goes to onDateSelected for this
     * edit box.
     */
    private fun showDatePicker( owner: EditProfileFragment,  editText: EditText,  v: View) { val cal: Calendar = java.util.Calendar.getInstance()
            val year: Int = cal.get(Calendar.YEAR)
            val month: Int = cal.get(Calendar.MONTH)
            val day: Int = cal.get(Calendar.DAY_OF_MONTH)
            DatePickerDialog(
                owner.activity!!,
                { picker: DatePicker, y: Int, m: Int, d: Int -> onDateSelected(editText, picker, y, m, d) },
                year,
                month,
                day
            ).show()

    }

    /**
     * Writes the date as year-month-day with a two-digit month and day; m is zero-based, so m = 2
     * and day = 5 give "-03-05" after the year.
     */
    private fun onDateSelected(editText: EditText, v: DatePicker, year: Int, m: Int, day: Int) {
        val month: Int = m + 1
        val dateText = StringBuilder()
        if (month < 10) {
            dateText.append('0')
        } else {
            dateText.append("")
        }
        dateText.append(month)
        if (day < 10) {
            dateText.append("-0$day")
        } else {
            dateText.append("-$day")
        }
        // The year and a dash go in front last, after the month and day parts are built.
        dateText.insert(0, "$year-")
        editText.setText(dateText.toString())
    }



    /**
     * Builds the userData JSON from the fixed rows and every dynamic row, collects the display
     * names of empty required fields, and calls saveProfile only when none are missing.
     */
    private fun submitProfile(phone: String) {
        val userInfo = JSONObject()
        try {
            // gstState is sent whenever the spinner shows anything but the "*Select State"
            // placeholder, whether or not the state row is visible.
            if (!statesSpinner.selectedItem.toString().equals("*Select State", ignoreCase = true)) {
                userInfo.put("gstState", statesSpinner.selectedItem.toString())
            }
            if (hasFirstNameField) { userInfo.put("fname", firstNameValue) }
            if (hasPhoneField && phoneEnabled) { userInfo.put("phone", phone) }
            // Only this branch checks required fields; when no profile fields are configured, the
            // name, phone and state are sent as they are.
            if (hasProfileFields) { var missingFields = ""
                val fields = session.getOrgConfig().getJSONArray("userProfileFields")

                for (i in 0 until fields.length()) {
                    val field = fields.getJSONObject(i)
                    // Here isRequired defaults to false when the entry leaves it out.
                    val required = field.optBoolean("isRequired", false)
                    val fieldKey = field.getString("key")

                    // fname and phone are skipped because they were added above from their fixed
                    // rows.
                    if (fieldKey.equals("fname", ignoreCase = true) || fieldKey.equals("phone", ignoreCase = true)
                    ) { continue }

                    // The row is found by the same key tag set in populateProfileFields; the
                    // view's type decides how its value is read.
                    val view = inner_container.findViewWithTag<View>(field.getString("key"))
                    // File fields are read from fieldValues, which holds the saved or newly
                    // uploaded name, not from a view.
                    if (field.has("type") && field.getString("type").equals("file", ignoreCase = true)
                    ) { if (fieldValues.containsKey(fieldKey) && !fieldValues[fieldKey].isNullOrEmpty()) {
                        userInfo.put(fieldKey, fieldValues[fieldKey]) } else if (required) {
                        missingFields = "$missingFields, ${field.getString("displayName")}"

                    } } else if (view is EditText) {
                        if (view.text.isNotEmpty()) {
                            userInfo.put(fieldKey, view.text)
                        } else if (required) {
                            missingFields = "$missingFields, ${field.getString("displayName")}"

                        }
                    } else if (view is Spinner) {
                        // the first spinner entry is the field's display name and means nothing is selected
                        if (required && view.selectedItem.toString().equals(field.getString("displayName"), ignoreCase = true)
                        ) { missingFields = "$missingFields, ${field.getString("displayName")}"
                        } else {  userInfo.put(fieldKey, view.selectedItem.toString()) }
                    } else if (view is RadioGroup) {
                        // With nothing checked, checkedRadioButtonId is -1, findViewById gives
                        // null, and the field counts as missing if required.
                        val selected = view.findViewById<RadioButton>(view.checkedRadioButtonId)
                        if (selected != null) { userInfo.put(fieldKey, selected.text.toString()
                        ) } else if (required) {
                            missingFields = "$missingFields, ${field.getString("displayName")}"}
                    } }
                // Each name was added as ", Name", so substring(1) drops only the leading comma:
                // ", City, Gender" becomes " City, Gender".
                if (missingFields.isNotEmpty()) {
                    val alertMessage = app.getSpString(
                        R.string.please_enter_post_parameter, "please_enter_post_parameter",missingFields.substring(1))
                    AppUtils.showAlertDialog(activity,app.getSpString(R.string.error, "error"), alertMessage)
                    // Returning here means nothing is posted until every required field has a
                    // value.
                    return
                } }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        saveProfile(userInfo.toString())
    }





    /**
     * Opens an image chooser whose result comes back to onActivityResult with the same
     * requestCode.
     */
    private fun openImagePicker(requestCode: Int) {

        val getIntent: Intent
        // From API 23 the storage permission is asked for at runtime; when it is not granted yet
        // the request is made and the picker is not opened on this tap. From API 33 the
        // permission is never granted and the picker needs none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {


            val accessStore = arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE)

            val checked = AppUtils.hasPermissions(activity, *accessStore)
            if (!checked) {
                // Permission request code 1 is sent to the host activity, and this tap ends
                // without opening the picker.
                ActivityCompat.requestPermissions(
                    activity!!,
                    accessStore,
                    1
                )
                return
            }
            getIntent = Intent()
            getIntent.type = "image/*"
            getIntent.action = Intent.ACTION_PICK
        } else {

            getIntent = Intent()
            getIntent.type = "image/*"
            getIntent.action = Intent.ACTION_PICK

        }


        // The chooser title comes from app.getSpString; requestCode 0 or 1 decides what
        // onActivityResult does with the picked image.
        startActivityForResult(
            Intent.createChooser(
                getIntent, app.getSpString(R.string.select_image, "select_image")
            ), requestCode
        )
    }

    /**
     * Posts userData in the background and shows the result. Only a 200 response updates the
     * session copy.
     */
    private fun saveProfile(userData: String) {
        object : AsyncTask<Void, Void, String>() {

            override fun onPreExecute() {
                super.onPreExecute()
                // The dialog is made once and then reused, so its message stays the one set by
                // whichever task created it.
                if (progressDialog == null) {
                    progressDialog = ProgressDialog(activity)
                    progressDialog!!.setCancelable(false)
                    progressDialog!!.setCanceledOnTouchOutside(false)
                    progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                    progressDialog!!.setMessage(app.getSpString(R.string.saving, "saving"))
                }
                if (!progressDialog!!.isShowing()) {
                    progressDialog!!.show()
                }


            }

            override fun doInBackground(vararg arg0: Void?): String {

                // If the post throws, response keeps its default status code and the mapping below
                // decides from that.
                var msg: String? = ""
                var response =
                    HttpResponse(msg, AppUtils.DEFAULT_RESPONSE_CODE)

                val nameValuePairs: MutableMap<String, String> =
                    java.util.HashMap<String, String>()
                nameValuePairs["userData"] = userData

                try {

                    // The JSON is sent as one form value named "userData" to the user's profile
                    // path.
                    response = HttpClient.post(   "/users/" + app.getUserId() + "/profile",
                        nameValuePairs)

                } catch (ex:IllegalStateException ) {
                    ex.printStackTrace()
                }catch (ex:IOException ){

                    ex.printStackTrace()
                }

                // The task result is encoded as text: 200 gives "true", 400 passes the server's
                // body on to be shown, and any other code gives "false".
                if (response.statusCode == 200) {
                    msg = "true"
                } else if (response.statusCode == 400) {
                    msg = response.response
                }else
                {
                    msg="false"
                }
                return msg!!
            }
            /**
             * The dialog is dismissed but kept, so the next save reuses the same instance.
             */
            override fun onPostExecute(result: String) {
                if (progressDialog != null) {
                    if (progressDialog!!.isShowing()) {
                        progressDialog!!.dismiss()
                    }
                }

                if (result == "true") {

                    Toast.makeText(
                        activity, app.getSpString(R.string.profile_updated_msg, "profile_updated_msg"),
                        Toast.LENGTH_LONG
                    ).show()

                    try {

                        // On success the session stores the exact JSON that was sent.
                        session.setUserData(userData)



                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } else if (result == "false") {

                    Toast.makeText(
                        activity,
                        app.getSpString(R.string.somethingwentwrong, "somethingwentwrong"),
                        Toast.LENGTH_LONG
                    ).show()
                } else {

                    // A 400 body is shown to the user as it came from the server.
                    Toast.makeText(activity, result, Toast.LENGTH_LONG).show()
                }
            }
        }.execute(null, null, null)

    }


    /**
     * Records which field and preview the next pick belongs to before opening the picker with code
     * 1; onActivityResult and uploadProfileField read both.
     */
    private fun selectImageForField(key: String, imageView: ImageView) {
        pendingImageKey = key
        pendingImageView = imageView
        openImagePicker(1)
    }

    /**
     * Runs uploadPicture in the background. On success it calls session.updateProfilePicVersion,
     * the value onCreateView puts into the avatar URL; on failure it shows a toast.
     */
    fun uploadProfilePicture(contentType: String?, picData: ByteArray?) {
        object : AsyncTask<Void, Void, String>() {

            override fun doInBackground(vararg arg0: Void?): String {
                return uploadPicture(contentType, picData)
            }

            override fun onPostExecute(success: String) {
                super.onPostExecute(success)
                // Unlike saveProfile, this clears progressDialog after dismissing it, so the next
                // task builds a fresh one with its own message.
                if (progressDialog != null) {
                    if (progressDialog!!.isShowing) {
                        progressDialog!!.dismiss()
                        progressDialog = null
                    }
                }

                if (success.equals("true", ignoreCase = true)) {
                    session.updateProfilePicVersion()
                } else {

                    Toast.makeText(
                        activity, app.getSpString(R.string.somethingwentwrong,
                            "somethingwentwrong"), Toast.LENGTH_LONG).show()
                }

            }

            override fun onPreExecute() {
                super.onPreExecute()
                if (progressDialog == null) {
                    progressDialog = ProgressDialog(activity)
                    progressDialog!!.setCancelable(false)
                    progressDialog!!.setCanceledOnTouchOutside(false)
                    progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                    progressDialog!!.setMessage(app.getSpString(R.string.updating, "updating"))
                }
                if (!progressDialog!!.isShowing()) {
                    progressDialog!!.show()
                }
            }
        }.execute(null, null, null)
    }

    /**
     * Blocking upload of the profile picture; it is called from doInBackground and returns "true"
     * only on HTTP 200.
     */
    fun uploadPicture(contentType: String?, picData: ByteArray?): String {
        var msg = "false"

        try {
            val endpoint = StringBuilder()
            endpoint.append("/users/")
                .append(app.getUserId())
                .append("/uploadpic")

            val itemParams = HashMap<String, String>()
            // The file name is always "profile_<current millis>.png", whatever contentType the
            // image has.
            val filename = String.format("profile_%d.png", Date().time)

            val response = HttpClient.uploadFile(endpoint.toString(), itemParams, picData, filename, contentType)


            if (response.statusCode == 200) {
                msg = "true"
                // This static flag on HomeScreenActivity is set only after a successful upload.
                HomeScreenActivity.profilePicUpdated = true
            } else {
                msg = "false"
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return msg

    }


    /**
     * Uploads a picked image for one file field and stores the returned server name in
     * fieldValues, so the next save sends it; it also shows the image in the pending preview.
     */
    fun uploadProfileField(fieldKey: String, imageName: String?, contentType: String?, picData: ByteArray?) {
         object : AsyncTask<Void?, Void?, String>() {

                private var fileName: String? = null

                override fun doInBackground(vararg params: Void?): String {
                    return try {
                        // The field key is put into the path where other calls put the user id.
                        val endPoint = "/users/$fieldKey/uploadField"
                        val response = HttpClient.uploadFile(
                            endPoint,
                            HashMap(),
                            picData,
                            imageName,
                            contentType
                        )
                        if (response.statusCode == 200) {
                            val jsonResponse = JSONObject(response.response)
                            // The server's file name for the upload is read from the 200
                            // response's "fileName"; a missing key throws and the result becomes
                            // "false".
                            fileName = jsonResponse.getString("fileName")
                            "true"
                        } else {
                            "false"
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        "false"
                    }
                }

                override fun onPostExecute(success: String?) {
                    super.onPostExecute(success)
                    progressDialog?.takeIf { it.isShowing }?.run {
                        dismiss()
                        progressDialog = null
                    }

                    if (success.equals("true", ignoreCase = true)) {
                        println("fileName-->> $fileName")
                        fieldValues[fieldKey] = fileName
                        // The label row tagged with this key shows the local file name that was
                        // picked.
                        inner_container.findViewWithTag<TextView>(fieldKey).text = imageName
                        // Without a pending preview view, the name is stored and the label
                        // updated, but nothing is loaded.
                        if (pendingImageView == null) return

                        // Adds the auth parameters the same way as populateProfileFields, with "&"
                        // after an existing "?v=" query and "?" otherwise.
                        fileName!!.let { name ->
                            fileName = buildString {
                                append(name)
                                if (name.contains("?v=")) {
                                    append("&authToken=").append(app.getAuthToken())
                                    append("&userId=").append(app.getUserId())
                                    append("&orgId=")
                                } else {

                                    append("?authToken=").append(app.getAuthToken())
                                    append("&userId=").append(app.getUserId())
                                    append("&orgId=")}
                                append( app.getOrgId())
                                append("&mobile=mobile")
                            }
                        }

                        val finalImageUrl = "https://media.example/readerapi/profile/" + "images/" + fileName
                        glide!!.load(finalImageUrl)
                            .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                            .override(Int.MIN_VALUE)
                            .into(pendingImageView!!)
                        Log.e("URL_1", "image loaded for $fieldKey")
                        // The preview is made visible only after the load has been started.
                        pendingImageView!!.setVisibility(View.VISIBLE)

                    } else {
                        Toast.makeText(
                            activity,
                            app.getSpString(
                                R.string.somethingwentwrong,
                                "somethingwentwrong"
                            ),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onPreExecute() {
                    super.onPreExecute()
                    if (progressDialog == null) {
                        progressDialog = ProgressDialog(activity).apply {
                            setCancelable(false)
                            setCanceledOnTouchOutside(false)
                            setProgressStyle(ProgressDialog.STYLE_SPINNER)
                            setMessage(app.getSpString(R.string.updating, "updating"))
                        }
                    }
                    if (!progressDialog!!.isShowing) {
                        progressDialog!!.show()
                    }
                }
            }.execute(null, null, null)
        }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Handles both picker results: decodes the picked image, downsamples it, and sends code 0 to
     * the profile-picture upload and code 1 to the pending field upload. It shows a toast when no
     * bitmap could be decoded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            var bitmap: Bitmap? = null
            var selectedFilePath = ""
            // With no URI in the result, bitmap stays null and only the unsupported-file toast
            // appears.
            if (data!!.data != null) {
                // For the profile picture, the picked image is shown at once in both avatar views
                // before the upload finishes.
                if(requestCode==0) {
                    glide!!.asBitmap().load(data.data).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                        .error(R.drawable.avatar).into(zoomOutImage)
                    glide!!.asBitmap().load(data.data).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                        .error(R.drawable.avatar).into(zoomInImage)
                }
                // The file path is read from the media DATA column; a null or empty path gives the
                // error toast and leaves bitmap null.
                val projection = arrayOf(MediaStore.Images.Media.DATA)
                val cursor = activity!!.contentResolver.query(data.data!!, projection, null, null, null)

                if (cursor != null) {
                    val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    cursor.moveToFirst()
                    val filePath: String? = cursor.getString(columnIndex)
                    cursor.close()
                    if (filePath != null && filePath.isNotEmpty()) {
                        // Only the last path segment is kept, e.g. "/storage/DCIM/a.jpg" gives
                        // "a.jpg", which is used as the upload name for fields.
                        selectedFilePath = filePath.substring(filePath.lastIndexOf("/") + 1)
                        val options = BitmapFactory.Options()
                        // The first decode reads only the size, so AppUtils.calculateInSampleSize
                        // can pick a sample size for a 120×120 target before the real decode.
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(filePath, options)
                        var scale = AppUtils.calculateInSampleSize(options, 120, 120)
                        // Field images cap the sample size at 8, so they are never reduced by more
                        // than a factor of 8 in each dimension.
                        if (requestCode == 1 && scale > 8) {
                            scale = 8
                        }
                        options.inSampleSize = scale
                        options.inJustDecodeBounds = false
                        bitmap = BitmapFactory.decodeFile(filePath, options)
                    } else {
                        Toast.makeText(activity, app.getSpString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show()
                    }
                }

                // The MIME type from the content resolver goes with the upload; it may be null.
                val contentType = activity!!.contentResolver.getType(data.data!!)

                if (requestCode == 0 && bitmap != null) {
                    // The profile picture is compressed at quality 80, while field images use 100.
                    uploadProfilePicture(contentType, AppUtils.bitmapToByteArray(bitmap, 80))
                } else if (requestCode == 1 && bitmap != null && selectedFilePath.isNotEmpty()) {
                    pendingImageKey?.let {
                        if (it.isNotEmpty()) {
                            (pendingImageView?.parent as View?)?.findViewById<View>(R.id.dynamic_upload_button)?.visibility = View.GONE
                            uploadProfileField(pendingImageKey.toString(), selectedFilePath, contentType, AppUtils.bitmapToByteArray(bitmap, 100))
                        }
                    }
                }
            }

            // This covers every RESULT_OK path without a bitmap, including a failed path lookup,
            // which therefore shows two toasts.
            if (bitmap == null) {
                Toast.makeText(activity, app.getSpString(R.string.unsupported_file_alert,"unsupported_file_alert"), Toast.LENGTH_LONG).show()
            }
        }
    }


    }
