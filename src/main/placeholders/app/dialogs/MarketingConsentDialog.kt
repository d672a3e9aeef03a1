package app.dialogs

import androidx.fragment.app.DialogFragment

/** Placeholder for the first commit's MarketingConsentDialog (the account issue brings it in) while it is pending. */
class MarketingConsentDialog(private var userId: String?, private var userName: String?) : DialogFragment()
