/*
 * Shows the user's account screen. It shows profile details from the session, an avatar or
 * initials, and a wallet balance fetched in the background. It also has rows that open other
 * screens or log in and out. onCreateView binds the views, localizes labels and wires each row's
 * click handler, and it must run before onResume and refreshProfile, which use those fields and
 * getView(). onResume copies name, phone and email, starts a wallet fetch when the static
 * shouldRefreshWallet flag is set, and then calls refreshProfile to set each row's visibility from
 * login state and config flags. WalletBalanceTask writes walletBalance on a worker thread, and
 * openWallet and the task's onPostExecute read it.
 */
package app.billing;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import com.mathongo.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.MySubscriptionsActivity;
import com.galridex.reader.activity.MyWishListActivity;
import com.galridex.reader.activity.ProfileActivity;
import com.galridex.reader.activity.PurchaseHistoryActivity;
import com.galridex.reader.activity.RedeemCouponActivity;
import com.galridex.reader.activity.WalletTransactionsActivity;
import com.galridex.reader.fragments.ReferNEarnActivity;
import com.galridex.reader.home.activities.AffiliateActivity;
import com.galridex.reader.home.activities.SettingsActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;

import util.AppUtils;
import util.SessionUtility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.HttpClient;
import network.HttpResponse;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class AccountFragment extends Fragment{

	/**
	 * Fetched in onCreateView and again in refreshProfile; it supplies the login state, user info
	 * and config flags that decide what the screen shows.
	 */
	private SessionUtility session;
	private ApplicationLevel appLevel;
	private ImageView profilePicView;
	public AppCompatTextView affiliateText;
	private TextView nameText, initialsText;
	private TextView emailText;
	private TextView phoneText;
	private TextView walletBalanceText;
	private View affiliateDivider;
	private LinearLayoutCompat userLayout;
	public AppCompatImageButton editButton;
	public AppCompatTextView logoutText, referEarnText,redeemCouponText;
	private LinearLayoutCompat referEarnLayout;
	/**
	 * Static, so shared by every instance. onResume clears shouldRefreshWallet only when the
	 * wallet is enabled, and clears shouldRefreshCart whenever it acts on it, so each set flag
	 * causes one refresh.
	 */
	public static boolean shouldRefreshWallet = false, shouldRefreshCart = false;
	/**
	 * Last balance read by WalletBalanceTask; it stays 0 until a fetch succeeds and keeps its
	 * previous value when a later fetch fails.
	 */
	private long walletBalance = 0l;
	/**
	 * The latest wallet fetch, kept so that starting a new one can cancel it first.
	 */
	private WalletBalanceTask walletTask;

	private void openProfile(View clickedView) {
		Intent profileIntent = new Intent(requireActivity(), ProfileActivity.class);
		profileIntent.putExtra("IS_ZOOM", true);
		startActivity(profileIntent);
	}

	private void openAffiliate(View clickedView) {
		Intent i = new Intent(requireActivity(), AffiliateActivity.class);
		startActivity(i);
	}

	private void openRedeemCoupon(View clickedView){
		Intent redeemCoupons = new Intent(getActivity(), RedeemCouponActivity.class);
		startActivity(redeemCoupons);
	}

	private void openSettings(View v) {
		final Intent settingsIntent = new Intent(getActivity(), SettingsActivity.class);
		getActivity().startActivity(settingsIntent);
	}

	private void openWallet(View v) {
		final Intent walletIntent = new Intent(getActivity(), WalletTransactionsActivity.class);
		// Hands over the balance fetched so far, so the wallet screen gets 0 if no fetch has
		// completed yet.
		walletIntent.putExtra("USER_CREDITS", walletBalance);
		getActivity().startActivity(walletIntent);
	}

	private void openSubscriptions(View clickedView) {
		final Intent subscriptionsIntent = new Intent(getActivity(), MySubscriptionsActivity.class);
		getActivity().startActivity(subscriptionsIntent);
	}

	private void openReferAndEarn(View clickedView) {
		final Intent referAndEarnIntent = new Intent(getActivity(), ReferNEarnActivity.class);
		getActivity().startActivity(referAndEarnIntent);
	}

	private void openPurchaseHistory(View clickedView) {
		final Intent purchaseHistoryIntent = new Intent(getActivity(), PurchaseHistoryActivity.class);
		getActivity().startActivity(purchaseHistoryIntent);
	}

	private void openWishlist(View clickedView) {
		final Intent wishlistIntent = new Intent(getActivity(), MyWishListActivity.class);
		getActivity().startActivity(wishlistIntent);
	}

	/**
	 * Bound to the profile picture so taps on it do nothing; setting any click listener also makes
	 * the view clickable, so the tap is consumed here.
	 */
	private static void ignoreClick(View clickedView) {
		//no-op
	}

	private void logout(View clickedView) {
		AppUtils.logout(requireActivity());
	}

	/**
	 * Bound in place of logout while the session is logged out; IS_CART_READY is passed as the
	 * string "false", not as a boolean.
	 */
	private void login(View v) {
		final Intent loginIntent = new Intent(requireActivity(), LoginActivity.class);
		loginIntent.putExtra("IS_CART_READY", "false");
		loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		loginIntent.putExtra("IS_CART_READY", "false");
		requireActivity().startActivity(loginIntent);
	}

	/**
	 * Reads the current wallet balance from the latest wallet transaction.
	 */
	public class WalletBalanceTask extends AsyncTask<Void, String, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Placeholder with an empty body, kept when the request throws.
			HttpResponse httpResponse = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
			Map<String, String> queryParams = new HashMap<>();
			// Asks for one transaction from the start of the list; the balance stored on that
			// first entry is taken as the current balance.
			queryParams.put("limit", "1");
			queryParams.put("skip", "0");
			try {
				httpResponse = HttpClient.get("users/wallet/transactions/get", queryParams);
			} catch (IllegalStateException | IOException e) {
				e.printStackTrace();
			}

			if (httpResponse.getStatusCode() == 200) {
				try {
					JSONObject respObj = new JSONObject(httpResponse.getBody());
					JSONArray transactionsJsonArray = respObj.getJSONArray("data");
					// An empty data array makes this throw JSONException, which is caught below
					// and leaves walletBalance unchanged; a missing balance key gives 0.
					JSONObject latestTransactionJSON = transactionsJsonArray.getJSONObject(0);
					walletBalance = latestTransactionJSON.optLong("balance", 0l);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Returned on every path, failed requests included, so onPostExecute shows the label
			// with whatever walletBalance holds at that moment.
			return "true";
		}

		@Override
		protected void onPostExecute(final String success) {
			super.onPostExecute(success);
			// Skips touching the views once the fragment is detached from its activity.
			if (getActivity() != null) {
				if (success.equals("true")) {
					// Fills the localized my_credits_label template with the balance and the
					// session's wallet currency.
					walletBalanceText.setText(appLevel.getFormattedLocalizedString(R.string.my_credits_label, "my_credits_label", walletBalance, session.getWalletCurrency()));
					walletBalanceText.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_account, container, false);

		appLevel = ApplicationLevel.getInstance();
		profilePicView = root.findViewById(R.id.my_profile_pic);
		referEarnLayout=   root.findViewById(R.id.ll_refer_n_earn);
		nameText = root.findViewById(R.id.my_profile_name);
		initialsText = root.findViewById(R.id.txt_initials);
		emailText = root.findViewById(R.id.my_profile_email);
		phoneText = root.findViewById(R.id.my_profile_phone);
		walletBalanceText = root.findViewById(R.id.my_wallet_balance);
		affiliateDivider = root.findViewById(R.id.divider_affiliate);
		userLayout = root.findViewById(R.id.ll_user);
		affiliateText = root.findViewById(R.id.txt_affiliate);
		editButton = root.findViewById(R.id.ib_edit);
		logoutText = root.findViewById(R.id.txt_logout);
		AppCompatTextView walletView = root.findViewById(R.id.my_wallet_view);
		AppCompatTextView settingsView = root.findViewById(R.id.txt_settings);
		AppCompatTextView subscriptionView = root.findViewById(R.id.subscription_view);
		referEarnText = root.findViewById(R.id.refer_and_earn_view);
		redeemCouponText = root.findViewById(R.id.redeem_coupon_view);
		AppCompatTextView purchaseHistoryView = root.findViewById(R.id.purchase_history_view);
		AppCompatTextView wishlistView = root.findViewById(R.id.wishlist_container);
		RelativeLayout languageContainer = root.findViewById(R.id.language_view);
		AppCompatSpinner languageChoiceSpinner = root.findViewById(R.id.language_spinner);

		session = SessionUtility.getInstance(getActivity());

		affiliateText.setText(appLevel.getLocalizedString(R.string.affiliate_dashboard, "affiliate_dashboard"));
		settingsView.setText(appLevel.getLocalizedString(R.string.settings, "settings"));
		logoutText.setText(appLevel.getLocalizedString(R.string.logout, "logout"));
		walletView.setText(appLevel.getLocalizedString(R.string.wallet, "wallet"));
		subscriptionView.setText(appLevel.getLocalizedString(R.string.subscriptions, "subscriptions"));
		wishlistView.setText(appLevel.getLocalizedString(R.string.wishlist, "wishlist"));
		redeemCouponText.setText(appLevel.getLocalizedString(R.string.redeem_access_code, "redeem_access_code"));
		referEarnText.setText(appLevel.getLocalizedString(R.string.referearn, "referearn"));
		purchaseHistoryView.setText(appLevel.getLocalizedString(R.string.purchasehistory, "purchasehistory"));

		// The logout row is not wired here, because its handler depends on login state and is set
		// in refreshProfile.
		editButton.setOnClickListener(this::openProfile);
		affiliateText.setOnClickListener(this::openAffiliate);
		redeemCouponText.setOnClickListener(this::openRedeemCoupon);
		settingsView.setOnClickListener(this::openSettings);
		walletView.setOnClickListener(this::openWallet);
		subscriptionView.setOnClickListener(this::openSubscriptions);
		referEarnText.setOnClickListener(v -> openReferAndEarn(v));
		purchaseHistoryView.setOnClickListener(this::openPurchaseHistory);
		wishlistView.setOnClickListener(this::openWishlist);
		profilePicView.setOnClickListener(AccountFragment::ignoreClick);
		return root;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Filled here before refreshProfile runs; refreshProfile then shows each of these fields
		// that has a value and hides any whose value is empty.
		nameText.setText(session.getUserInfo("fname"));
		phoneText.setText(session.getUserInfo("phone"));
		emailText.setText(session.getEmail());
		// The flag is cleared first so later resumes do not refetch; a running fetch is cancelled
		// so its onPostExecute does not run and only the newest task updates the label.
		if (shouldRefreshWallet && session.isWalletEnabled()) {
			shouldRefreshWallet = false;
			if (walletTask != null) {
				walletTask.cancel(true);
			}
			walletTask = new WalletBalanceTask();
			walletTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		// When the wallet is enabled, refreshProfile cancels the fetch just started above and
		// starts its own.
		refreshProfile();
		if (shouldRefreshCart) {
			shouldRefreshCart = false;
			AppUtils.refreshCart(requireActivity());
		}
	}

	/**
	 * Does nothing when logged out, leaving the affiliate row as it was. Otherwise it shows the
	 * row, then hides it unless the user qualifies. With affiliate support on, a "student" needs
	 * the isAffiliate flag and any other role must be "affiliate"; with it off, only "affiliate"
	 * keeps it. E.g. support on, role "student", isAffiliate false: hidden; role "affiliate":
	 * shown.
	 */
	void updateAffiliateVisibility() {
		if (!session.isLoggedIn()) {
			return;
		}
		affiliateText.setVisibility(View.VISIBLE);
		affiliateDivider.setVisibility(View.VISIBLE);

		if (session.isAffiliateEnabled()) {
			if (session.getUserInfo("role"
			).equals("student")) {
				if (!session.getUserBoolean("isAffiliate")) {
					affiliateText.setVisibility(View.GONE);
					affiliateDivider.setVisibility(View.GONE);
				}
			} else if (!session.getUserInfo("role"
			).equals("affiliate")) {
				affiliateText.setVisibility(View.GONE);
				affiliateDivider.setVisibility(View.GONE);
			}
		} else if (!session.getUserInfo("role"
		).equals("affiliate")) {
			affiliateText.setVisibility(View.GONE);
			affiliateDivider.setVisibility(View.GONE);
		}
	}

	public static AccountFragment newInstance() {
		Bundle args = new Bundle();
		AccountFragment fragment = new AccountFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Needs the fragment attached and its view created: requireContext throws otherwise, and the
	 * getView() lookups below need the inflated layout. Each text row is shown only when its
	 * session value is non-empty.
	 */
	void refreshProfile() {
		session = SessionUtility.getInstance(requireContext());

		if (session.getUserInfo("fname").length() > 0) {
			nameText.setText(session.getUserInfo("fname"));
			nameText.setVisibility(View.VISIBLE);
		} else {
			nameText.setVisibility(View.GONE);
		}

		if (session.getUserInfo("phone").length() > 0) {
			phoneText.setText(session.getUserInfo("phone"));
			phoneText.setVisibility(View.VISIBLE);
		} else {
			phoneText.setVisibility(View.GONE);
		}

		if (session.getEmail().length() > 0) {
			emailText.setText(session.getEmail());
			emailText.setVisibility(View.VISIBLE);
		} else {
			emailText.setVisibility(View.GONE);
		}

		String imageUrl = "";
		if ((session.getUserInfo("profilePicVersion"
		)).isEmpty()) {
			profilePicView.setVisibility(View.GONE);
			initialsText.setVisibility(View.VISIBLE);

			try {
				// Initials are the first letters of the first two space-separated words: "Ada
				// Lovelace" gives "AL", "Ada" gives "A". An empty name or a leading space leaves
				// an empty first word, so charAt(0) throws and the catch sets "NA".
				String[] names = session.getUserInfo("fname").split(" ");
				if (names.length == 1) {
					initialsText.setText(names[0].charAt(0) + "");
				} else {
					initialsText.setText(names[0].charAt(0) + "" + names[1].charAt(0));
				}
			} catch (Exception e) {
				initialsText.setText("NA");
				e.printStackTrace();
			}
		} else {
			profilePicView.setVisibility(View.VISIBLE);
			initialsText.setVisibility(View.GONE);
			// The profilePicVersion value is part of the URL, so a new version yields a new URL
			// and Glide loads it instead of reusing the image cached under the old one.
			imageUrl = "https://media-host.example/readerapi/profile/" + appLevel.getUserId() + "/thumb?&v=" + session.getUserInfo("profilePicVersion");

			// Glide.with needs a live activity; if loading fails, the avatar drawable is shown.
			if ((getActivity() != null)) {
				com.bumptech.glide.Glide.with(getActivity())
						.load(imageUrl)
						.transition(DrawableTransitionOptions.withCrossFade())
						.error(R.drawable.avatar).into(profilePicView);
			}
		}
		// When the wallet is enabled, the balance is fetched again on every refresh, cancelling
		// any fetch still running.
		if (session.isWalletEnabled()) {
			getView().findViewById(R.id.rl_wallet).setVisibility(View.VISIBLE);

			if (walletTask != null) {
				walletTask.cancel(true);
			}

			walletTask = new WalletBalanceTask();
			walletTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			getView().findViewById(R.id.rl_wallet).setVisibility(View.GONE);
		}

		// Both config flags default to true, so a missing key shows the redeem row with its
		// divider, and the wishlist row.
		if(session.getConfigBoolean("accessCodeSupport", true)){
			redeemCouponText.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.divider_redeem_access_code).setVisibility(View.VISIBLE);
		}
		else{
			redeemCouponText.setVisibility(View.GONE);
			getView().findViewById(R.id.divider_redeem_access_code).setVisibility(View.GONE);
		}

		if(session.getConfigBoolean("wishlistSupport", true)) {
			getView().findViewById(R.id.ll_wishlist).setVisibility(View.VISIBLE);
		} else {
			getView().findViewById(R.id.ll_wishlist).setVisibility(View.GONE);
		}

		updateAffiliateVisibility();
		// For Refer & earn section show/hide
		if (session.isReferAndEarnEnabled() && session.isLoggedIn()) {
			referEarnLayout.setVisibility(View.VISIBLE);
		}else {
			referEarnLayout.setVisibility(View.GONE);
		}

		// One text view serves as either logout or login: its label, icons and click handler are
		// swapped together with the user block and the edit button.
		if (session.isLoggedIn()) {
			logoutText.setText(appLevel.getLocalizedString(R.string.logout, "logout"));
			logoutText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_logout_new, 0, R.drawable.ic_arrow_right_new, 0);
			userLayout.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.VISIBLE);
			logoutText.setOnClickListener(this::logout);
		} else {
			logoutText.setText(appLevel.getLocalizedString(R.string.login, "login"));
			logoutText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_login_new, 0, R.drawable.ic_arrow_right_new, 0);
			userLayout.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
			logoutText.setOnClickListener(this::login);
		}
	}
}
