/*
 * Collects the buyer's name, email, phone and, for INR pricing, a state, before checkout in
 * OrderDetailsActivity. onViewCreated fills each field from the session and locks the ones already
 * known. Every field's text watcher re-runs updateSubmitButtonState, which enables the activity's
 * checkout button once the required fields are non-empty. On checkout, updateCheckoutDetails
 * copies the field values into the activity, the cached profile and updatedUserData. A logged-in
 * user's profile is then posted by UpdateProfileTask before checkout continues; a guest continues
 * at once.
 */
package app.billing

import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import app.coursepage.BillingDetailsCheckoutBinding
import network.HttpClient
import network.HttpResponse
import app.resources.ViewIds
import com.galridex.applicationlevel.ApplicationLevel
import util.AppUtils
import app.utils.LoaderUtils
import util.SessionUtility
import com.mathongo.courses.R
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import com.galridex.reader.activity.OrderDetailsActivity
import org.json.JSONException
import org.json.JSONObject

class BillingDetailsCheckoutFragment : Fragment() {

    /**
     * Tag for the status and body logged in doInBackground after the profile request.
     */
    private val logTag = "BillingDetailsFragment"
    /**
     * Fields to send to the server. The same object is reused, so each updateCheckoutDetails call
     * overwrites its keys rather than adding new ones.
     */
    private val updatedUserData = JSONObject()

    /**
     * Read from the session in onViewCreated; the state section is shown only when this equals
     * "INR".
     */
    private var currencyCode: String? = null
    /**
     * Inserted at position 1 of the state dropdown, and getStateIndex maps it to 1, so picking it
     * passes state validation.
     */
    private var defaultState: String = "Outside India"
    /**
     * Stays null for a guest, so every profileData?.put below is skipped and nothing is saved back
     * to the session.
     */
    private var profileData: JSONObject? = null

    /**
     * Assigned in onViewCreated; the setup methods and onCheckoutClicked read it, so they must not
     * run earlier.
     */
    private lateinit var sessionUtility: SessionUtility

    /**
     * Set in onCreateView; the other methods look up views by id through requireView() rather than
     * through this binding.
     */
    lateinit var binding: BillingDetailsCheckoutBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ((activity as OrderDetailsActivity).findCachedViewById(ViewIds.progress_billing) as ProgressBar).visibility = View.GONE
        //init the session utility
        sessionUtility = SessionUtility.getInstance(requireActivity());

        // Read before the setup calls because setupStateField branches on it.
        currencyCode = sessionUtility.getCurrency()
        if (sessionUtility.isLoggedIn()) {
            profileData = JSONObject(sessionUtility.getUserInfo())
        }

        // Setting prefilled text fires the watchers, which run updateSubmitButtonState while
        // ll_state may not be shown yet; the call at the end settles the button once all fields
        // and the state section are set.
        setupNameField()
        setupEmailField()
        setupStateField()
        setupPhoneField()

        // Runs once after every field is filled so the button reflects the prefilled values and
        // whether the state section is visible.
        updateSubmitButtonState()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false: the fragment returns binding.root and leaves adding it to the
        // container to the framework.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_billing_details_checkout_v2, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * The arguments bundle is empty; no code here reads it.
         */
        fun newInstance() = BillingDetailsCheckoutFragment().apply { arguments = Bundle() }
    }

    /**
     * Returns 1 for "Outside India", otherwise the first case-insensitive match in the raw
     * state_list array, or 0 when nothing matches. The array has no inserted entry, so positions
     * differ from the dropdown list; validateInputs only checks whether the result is 0, which
     * fails both an unknown state and state_list's first entry.
     */
    private fun getStateIndex(state: String): Int {
        val states = resources.getStringArray(R.array.state_list)
        if (state == defaultState) {
            return 1
        }
        for (i in states.indices) {
            if (states[i].equals(state, true)) {
                return i
            }
        }
        return 0
    }

    /**
     * Hooks the email field to the button check, sets its localized hint, and fills and locks it
     * when the session has an email.
     */
    private fun setupEmailField() {
        (requireView().findViewById(ViewIds.edt_email) as AppCompatEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateSubmitButtonState()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        (requireView().findViewById(ViewIds.edt_email) as AppCompatEditText).hint = ApplicationLevel.getInstance().getLocalizedString(
            R.string.enter_email, "enter_email"
        )
        // Only a non-null, non-empty email is filled in and disables the field; otherwise the user
        // types it.
        val email = sessionUtility.getEmail()
        if (email != null) {
            if (email.isNotEmpty()) {
                (requireView().findViewById(ViewIds.edt_email) as AppCompatEditText).setText(email)
                (requireView().findViewById(ViewIds.edt_email) as AppCompatEditText).isEnabled = false
            }
        }
    }

    /**
     * Same pattern as the email field, using the session user info key "fname".
     */
    private fun setupNameField() {
        (requireView().findViewById(ViewIds.edt_name) as AppCompatEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateSubmitButtonState()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        (requireView().findViewById(ViewIds.edt_name) as AppCompatEditText).hint = ApplicationLevel.getInstance().getLocalizedString(
            R.string.enter_name, "enter_name"
        )
        val name = sessionUtility.getUserInfoByStringKey("fname")
        if (name != null) {
            if (name.isNotEmpty()) {
                (requireView().findViewById(ViewIds.edt_name) as AppCompatEditText).setText(name)
                (requireView().findViewById(ViewIds.edt_name) as AppCompatEditText).isEnabled = false
            }
        }
    }

    /**
     * Links the phone field to the country code picker, defaults the picker from
     * AppUtils.getCountryCode, and fills and locks both when the session has a phone.
     */
    private fun setupPhoneField() {
        (requireView().findViewById(ViewIds.ccp) as CountryCodePicker).registerPhoneNumberTextView(requireView().findViewById(ViewIds.edt_phone_number) as AppCompatEditText)
        (requireView().findViewById(ViewIds.ccp) as CountryCodePicker).setDefaultCountryUsingNameCodeAndApply(AppUtils.getCountryCode(requireActivity()))
        (requireView().findViewById(ViewIds.edt_phone_number) as AppCompatEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateSubmitButtonState()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // phone is used without a null check, so getUserInfoByStringKey must return a non-null
        // String here.
        val phone = sessionUtility.getUserInfoByStringKey("phone")
        // Read after the default country is applied above, so it holds that country's code with a
        // plus sign.
        val countryCode = (requireView().findViewById(ViewIds.ccp) as CountryCodePicker).selectedCountryCodeWithPlus
        // When no phone is stored, this whole block is skipped: the field stays editable and this
        // localized hint is not applied.
        if (phone.isNotEmpty()) {
            // replace removes every occurrence of the code, not just the prefix; for example, a
            // code of "+91" and a phone of "+919876543210" give "9876543210".
            val finalPhone: String =
                if (phone.startsWith(countryCode)) phone.replace(countryCode, "") else phone

            (requireView().findViewById(ViewIds.edt_phone_number) as AppCompatEditText).hint =
                ApplicationLevel.getInstance().getLocalizedString(
                    R.string.enter_phone_number, "enter_phone_number")
            (requireView().findViewById(ViewIds.edt_phone_number) as AppCompatEditText).setText(
                finalPhone
            )
            (requireView().findViewById(ViewIds.edt_phone_number) as AppCompatEditText).isEnabled =
                false
            (requireView().findViewById(ViewIds.ccp) as CountryCodePicker).isEnabled = false
        }
    }

    /**
     * Shows the state section only for INR pricing, fills its dropdown, and prefills and locks it
     * from a saved gstState; for any other currency the section is hidden and the state is never
     * required.
     */
    @Throws(JSONException::class)
    private fun setupStateField() {
        if (currencyCode == "INR") {
            (requireView().findViewById(ViewIds.ll_state) as LinearLayoutCompat).visibility = View.VISIBLE
            val stateList = ArrayList<String>()
            val stateArray = resources.getStringArray(R.array.state_list)
            stateList.addAll(stateArray)
            // For an array [s0, s1, s2], the dropdown becomes [s0, "Outside India", s1, s2].
            stateList.add(1, defaultState)
            val stateAdapter = ArrayAdapter(requireActivity(), R.layout.item_field_list_item, stateList.toTypedArray())
            requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.state_actv)?.setAdapter(
                stateAdapter
            )
            requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.state_actv)
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        updateSubmitButtonState()
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }
                })
            // filter = false writes the first entry without filtering the list or opening the
            // dropdown.
            requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.state_actv)
                .setText(stateList[0], false)

            // A non-empty gstState from the profile replaces that first entry and disables the
            // field so the saved state cannot be changed here.
            if (profileData != null && profileData!!.has("gstState")) {
                if (profileData?.getString("gstState")?.isNotEmpty() == true) {
                    requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.state_actv)
                        .setText(
                            profileData!!.getString("gstState")
                        )
                    requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.state_actv)
                        .isEnabled = false
                }
            }


        } else {
            (requireView().findViewById(ViewIds.ll_state) as LinearLayoutCompat).visibility = View.GONE
        }
    }

    /**
     * Copies the current field values into the activity, the cached profileData and
     * updatedUserData. It runs in onCheckoutClicked and again in UpdateProfileTask.doInBackground,
     * so the request uses the field values read just before sending.
     */
    private fun updateCheckoutDetails() {
        // The full number joins the picker's code and the typed digits, for example "+91" +
        // "9876543210" = "+919876543210".
        val phone = (requireView().findViewById(ViewIds.ccp) as CountryCodePicker).selectedCountryCodeWithPlus +
                (requireView().findViewById(ViewIds.edt_phone_number) as AppCompatEditText).text.toString()

        (requireActivity() as OrderDetailsActivity).setPhoneNumber(phone)
        profileData?.put("phone", phone)
        updatedUserData.put("phone", phone)

        profileData?.put("fname", (requireView().findViewById(ViewIds.edt_name) as AppCompatEditText).text.toString())
        updatedUserData.put("fname", (requireView().findViewById(ViewIds.edt_name) as AppCompatEditText).text.toString())

        (requireActivity() as OrderDetailsActivity).setName(
            (requireView().findViewById(ViewIds.edt_name) as AppCompatEditText).text.toString()
        )
        (requireActivity() as OrderDetailsActivity).setEmail(
            (requireView().findViewById(ViewIds.edt_email) as AppCompatEditText).text.toString()
        )
        (requireActivity() as OrderDetailsActivity).setGstState(requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.state_actv).text.toString())
        // gstState is stored only when the activity's value is non-empty, so an empty state field
        // adds no gstState key.
        if (!(requireActivity() as OrderDetailsActivity).getGstState().isNullOrEmpty()) {
            updatedUserData.put("gstState", (requireActivity() as OrderDetailsActivity).getGstState())
            profileData?.put("gstState", (requireActivity() as OrderDetailsActivity).getGstState())
        }

        // Always set, so every profile update sent from this screen carries checkout = true.
        updatedUserData.put("checkout", true)
    }

    /**
     * A logged-in user's edited profile is saved to the session first, then posted, and checkout
     * continues only after the task gets status 200; a guest goes straight to continueCheckout. No
     * validation runs here; validateInputs is a separate public call.
     */
    fun onCheckoutClicked() {
        updateCheckoutDetails()

        if (sessionUtility.isLoggedIn()) {
            sessionUtility.setUserInfo(profileData.toString())
            // Call update user profile
            UpdateProfileTask().execute()
        } else {
            (requireActivity() as OrderDetailsActivity).continueCheckout()
        }
    }

    /**
     * Enables checkout only when name and phone are non-empty and, when the state section is
     * visible, the state text too. Checks go in that order and the first empty field disables the
     * button and returns. Email is not checked here, and neither is the format of any value.
     */
    fun updateSubmitButtonState() {
        val isState =
            (requireView().findViewById(ViewIds.ll_state) as LinearLayoutCompat).visibility == View.VISIBLE
        //name
        if (isState) {
            // Here the activity is cast with as, while the branch below uses as?, which skips the
            // call when the fragment has no activity.
            if (((requireView().findViewById(ViewIds.edt_name) as AppCompatEditText).text).toString()
                    .isEmpty()
            ) {
                (activity as OrderDetailsActivity).setCheckoutEnabled(false)
                return
            }
            //phone
            if (((requireView().findViewById(ViewIds.edt_phone_number) as AppCompatEditText).text).toString()
                    .isEmpty() ||
                ((requireView().findViewById(ViewIds.edt_phone_number) as AppCompatEditText).text).toString() == ""
            ) {
                (activity as OrderDetailsActivity).setCheckoutEnabled(false)
                return
            }
            //state
            if ((requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.state_actv).text).toString()
                    .isEmpty()
            ) {
                (activity as OrderDetailsActivity).setCheckoutEnabled(false)
                return
            }
        } else {
            //name
            if (((requireView().findViewById(ViewIds.edt_name) as AppCompatEditText).text).toString()
                    .isEmpty()
            ) {
                (activity as? OrderDetailsActivity)?.setCheckoutEnabled(false)
                return
            }
            //phone
            if (((requireView().findViewById(ViewIds.edt_phone_number) as AppCompatEditText).text).toString()
                    .isEmpty() ||
                ((requireView().findViewById(ViewIds.edt_phone_number) as AppCompatEditText).text).toString() == ""
            ) {
                (activity as? OrderDetailsActivity)?.setCheckoutEnabled(false)
                return
            }
        }
        (activity as OrderDetailsActivity).setCheckoutEnabled(true)
    }

    /**
     * Stops at the first failing check, shows one localized alert for it, and returns false;
     * returns true only when email, phone and, if shown, state all pass.
     */
    fun validateInputs(): Boolean {
        //email validation
        val emailId = (requireView().findViewById(ViewIds.edt_email) as AppCompatEditText).text.toString()
        if (!AppUtils.isValidEmail(emailId)) {
            AppUtils.showAlertDialog(
                requireActivity(),
                ApplicationLevel.getInstance().getLocalizedString(R.string.error, "error"),
                ApplicationLevel.getInstance().getLocalizedString(
                    (R.string.valid_email_id_alert), "valid_email_id_alert")
            )
            return false
        }

        //phone number validation
        val phoneNumber = (requireView().findViewById(ViewIds.edt_phone_number) as AppCompatEditText).text.toString()
        // trim with it <= ' ' strips spaces and control characters, so a number of only blanks,
        // such as "   ", is rejected.
        if (phoneNumber.trim { it <= ' ' } == "") {
            AppUtils.showAlertDialog(
                requireActivity(),
                ApplicationLevel.getInstance().getLocalizedString(R.string.error, "error"),
                ApplicationLevel.getInstance().getLocalizedString(
                    R.string.valid_phone_number_alert, "valid_phone_number_alert")
            )
            return false
        }

        // =============================== State Validation ===============================
        val isState =
            (requireView().findViewById(ViewIds.ll_state) as LinearLayoutCompat).visibility == View.VISIBLE

        // State is checked only when ll_state is visible, which is only for INR pricing.
        if (isState) {
            // Fails when the text is empty or getStateIndex gives 0; for example, state_list's
            // first entry, set as the initial text, gives 0 and is rejected.
            if (requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.state_actv).text.toString().isEmpty() ||
                getStateIndex(
                    requireView().findViewById<AppCompatAutoCompleteTextView>(
                        ViewIds.state_actv
                    ).text.toString()
                ) == 0
            ) {
                val error = ApplicationLevel.getInstance()
                    .getLocalizedString(R.string.error, "error")
                val message = ApplicationLevel.getInstance().getLocalizedString(
                    (R.string.valid_state_alert), "valid_state_alert")
                AppUtils.showAlertDialog(requireActivity(), error, message)
                return false
            }
        }
        return true
    }

    /**
     * Inner, so it reads the fragment's updatedUserData, activity and logTag; it posts the profile
     * and reports success to onPostExecute as the string "true" or "false".
     */
    inner class UpdateProfileTask : AsyncTask<Void?, Void?, String>() {
        /**
         * Starts with AppUtils.DEFAULT_RESPONSE_CODE. If HttpClient.post throws, that value is checked
         * below, and the result is "true" only for status 200.
         */
        private var response: HttpResponse? = HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE)

        override fun doInBackground(vararg params: Void?): String? {
            try {
                // The request carries one parameter, "userData", holding updatedUserData
                // serialized as JSON.
                val queryParams: HashMap<String, String> = HashMap<String, String>()
                updateCheckoutDetails()

                queryParams["userData"] = updatedUserData.toString()

                // The path is built from the current user id, as /users/<id>/profile.
                response = HttpClient.post("/users/" + ApplicationLevel.getInstance().getUserId() + "/profile", queryParams)
                Log.d(logTag, "UpdateUserProfile: ".plus(response?.getStatusCode()?.toString()).plus(" : ").plus(response?.getBody()))
            } catch (e: java.lang.Exception) {
                // On an exception the response keeps its value from before the call, which is the
                // default code unless the post had already returned.
                e.printStackTrace()
            }
            // Only status 200 gives "true"; any other code, including the default after an
            // exception, gives "false".
            return if (response!!.getStatusCode() == 200) {
                "true"
            } else {
                "false"
            }
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // The loader is hidden on both outcomes. On "false" checkout does not continue and
            // nothing is shown to the user; nor does it once the screen has gone.
            LoaderUtils.hideLoader()
            if (result == "true") {
                (activity as OrderDetailsActivity?)?.continueCheckout()
            }
        }
    }
}
