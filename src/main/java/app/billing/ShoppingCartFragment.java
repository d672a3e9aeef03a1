/*
 * Presents the shopping cart as a full-screen dialog with a transparent background: it reads the
 * cart orders from the session store, lists them with thumbnails and prices, shows the sum on the
 * checkout button, and lets the user remove items or go on to pay. cartItems holds the list taken
 * from the session store when the view is created, and each removal is applied to both the store
 * and that list. Checkout sends logged-in users to billing details and others to login with cart
 * details attached. Closing, checking out and emptying the cart all run a slide-out animation
 * whose end dismisses the dialog, after which a HomeActivity host refreshes its cart footer.
 */
package app.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.button.MaterialButton;
import com.mathongo.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.BillingDetailsActivity;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.ShoppingCartOrderEntity;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;

import utils.AnalyticsEventLogger;
import app.utils.AnalyticsTracker;
import util.AppUtils;
import util.SessionUtility;


import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

public class ShoppingCartFragment extends DialogFragment {

    /**
     * Built anew in every onCreateView and bound to the list view there.
     */
    public CartAdapter cartAdapter;
    private LayoutInflater inflater;
    private ListView listView;
    private MaterialButton checkoutButton;
    /**
     * Replaced in onCreateView by the session store's list; the adapter rows, the total and the
     * title count all read from this field.
     */
    private ArrayList<ShoppingCartOrderEntity> cartItems = new ArrayList<ShoppingCartOrderEntity>();
    private Context context;
    private TextView titleView;
    private RelativeLayout mainLayout;
    private RequestManager imageLoader;
    /**
     * Set by getInstance when empty and overwritten in onAttach, so it refers to the most recently
     * attached fragment.
     */
    private static ShoppingCartFragment instance;
    private Activity activity;
    /**
     * Prefixed to every price in rows and on the checkout button; an empty value from the session
     * store is replaced by a string resource.
     */
    private String currencySymbol = "";
    private ApplicationLevel appLevel;
    private boolean isPartnerBrand = true;
    private NumberFormat numberFormat;

    /**
     * Creates a fragment only when no instance is held; synchronized so concurrent first calls
     * cannot each build one.
     */
    public static synchronized ShoppingCartFragment getInstance() {
        if (instance == null) {
            instance = new ShoppingCartFragment();
        }
        return instance;
    }


    /**
     * The slide-out starts first and the dialog dismisses when it ends, while the next activity is
     * launched right away without waiting for it.
     */
    private void onCheckoutClick(View view) {
        animateOut();

        if (SessionUtility.getInstance(ApplicationLevel.getInstance()).isLoggedIn()) {
            // The dialog was built with the host activity as its context, which makes that
            // activity its owner, so the billing screen is started from it.
            Intent intent = new Intent(getDialog().getOwnerActivity(), BillingDetailsActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(context, appLevel.getLocalizedString(R.string.login_alert_on_checkout, "login_alert_on_checkout"), Toast.LENGTH_LONG).show();
            Intent loginIntent = new Intent(context, LoginActivity.class);

            // For a guest, login gets IS_CART_READY as the string "true" and, when the cart has
            // items, the first item's id as sourceId with source "course"; a static flag in
            // AppUtils records that login was opened from the cart.
            loginIntent.putExtra("IS_CART_READY", "true");
            if (cartItems.size() > 0) {
                loginIntent.putExtra("sourceId", cartItems.get(0).getItemId());
                loginIntent.putExtra("source", "course");
            }
            AppUtils.openedFromCart = true;
            context.startActivity(loginIntent);
        }
    }

    private void onCloseClick(View view) {
        animateOut();
    }

    /**
     * Builds one analytics item with quantity 1 and the subtotal as price, and reports it twice:
     * through AnalyticsTracker with the value as a string and through AnalyticsEventLogger as
     * "remove_from_cart" with the value as a double. The subtotal must parse as a double; a
     * non-numeric one throws NumberFormatException before anything is logged.
     */
    private void logRemoveFromCart(ShoppingCartOrderEntity itemInTheCart) {
        // A null item logs nothing.
        if (itemInTheCart == null) return;

        String currency = SessionUtility.getInstance(ApplicationLevel.getInstance()).getCurrencyCode();

        Bundle item = new Bundle();
        item.putString("item_id", itemInTheCart.getItemId());
        item.putString("item_name", itemInTheCart.getItemName());
        item.putString("item_category", itemInTheCart.getCategory());
        item.putDouble("price", Double.parseDouble(itemInTheCart.getSubTotal()));
        item.putString("currency", currency);
        item.putInt("quantity", 1);

        Bundle[] itemsBundle = {item};

        // The value goes through Double then String, so a subtotal of "499" is sent as "499.0".
        AnalyticsTracker.Companion.logCartEvent(itemsBundle, currency, String.valueOf(Double.parseDouble(itemInTheCart.getSubTotal())), null, null, AnalyticsTracker.EventConstants.INSTANCE.getRemoveFromCartEvent());

        Bundle params = new Bundle();
        params.putString("currency", currency);
        params.putParcelableArray("items", itemsBundle);
        params.putDouble("value", Double.parseDouble(itemInTheCart.getSubTotal()));

        AnalyticsEventLogger.logEvent(context, params, "remove_from_cart");

    }

    /**
     * Always gives two decimals and at least one integer digit, with separators from the device's
     * default locale: "499" becomes "499.00" and ".5" becomes "0.50". The input must parse as a
     * double.
     */
    private String formatPrice(String value) {
        double priceInDouble = Double.parseDouble(value);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(priceInDouble);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Overwriting the static instance here keeps getInstance pointing at the fragment the
        // system actually attached, including one recreated by the framework.
        instance = this;
        this.activity = activity;
        appLevel = ApplicationLevel.getInstance();
        numberFormat = NumberFormat.getInstance();
        Log.d("ShoppingCartFragment","onAttach: ");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with no title and a transparent window background, so only the layout's
        // own views show; full-screen sizing is applied here and again in onStart.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ShoppingCartFragment","onCreateView: ");
        // The inflater comes from the attached activity and is kept in a field because the adapter
        // inflates its rows with it.
        this.inflater = LayoutInflater.from(activity);
        View view = this.inflater.inflate(R.layout.shoppinng_cart_fragment, container, false);
        context = activity;
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        // The dialog shows whatever the session store holds at the moment the view is created.
        cartItems = SessionUtility.getInstance(ApplicationLevel.getInstance()).getCartOrders();

        String packageName = getResources().getString(R.string.packageName);

        // True when the session marks a partner app or the package name resource contains a fixed
        // marker string.
        isPartnerBrand = SessionUtility.getInstance(ApplicationLevel.getInstance()).isPartnerApp() || packageName.contains("suraasa");

        currencySymbol = SessionUtility.getInstance(ApplicationLevel.getInstance()).getCurrencySymbol();

        // The string resource is the fallback when the session has no currency symbol.
        if (currencySymbol.isEmpty()) {
            currencySymbol = context.getResources().getString(R.string.currency_symbol);
        }

        // Glide bound to the activity context, so image loads for the rows follow that activity's
        // lifecycle.
        imageLoader = Glide.with(context);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        AppCompatImageButton closeButton = view.findViewById(R.id.ib_close);
        mainLayout = view.findViewById(R.id.rl_main);
        listView = view.findViewById(R.id.shopping_cart_orders_listview);
        checkoutButton = view.findViewById(R.id.btn_checkout);
        titleView = view.findViewById(R.id.txt_title);

        // Localized checkout text is set first, but updateTotal below replaces it with the pay
        // amount.
        checkoutButton.setText(ApplicationLevel.getInstance().getLocalizedString(R.string.checkout, "checkout"));

        cartAdapter = new CartAdapter();
        listView.setAdapter(cartAdapter);

        // The title carries the item count, e.g. "Checkout(3)"; removeItem rewrites it in the same
        // form after each removal.
        titleView.setText("Checkout(" + cartItems.size() + ")");

        checkoutButton.setOnClickListener(this::onCheckoutClick);
        closeButton.setOnClickListener(this::onCloseClick);

        // Must run after checkoutButton is bound, since it writes the total into that button.
        updateTotal();

        animateIn();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ShoppingCartFragment","onDestroy: ");
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after every dismissal, whether from close, checkout or emptying the cart, so a
        // HomeActivity host can show the cart's new state in its footer.
        if (requireActivity() instanceof HomeActivity)
            ((HomeActivity) requireActivity()).updateCartFooter();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void animateIn() {
        Animation animation = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_in);

        mainLayout.startAnimation(animation);
    }

    /**
     * Copies the book's display, price, category and course fields into a new order, using the
     * book's price as the subtotal and its course type as both item type and course type, and
     * hands it to the session store. The book's package course list must be non-null because its
     * size is read. This dialog's list, total and title are not updated here.
     */
    public void addToCart(BookEntity book) {

        ShoppingCartOrderEntity order = new ShoppingCartOrderEntity();
        order.setItemJsonObject(book.getBookJsonObject());
        order.setDiscount(book.getDiscount());
        order.setImageSrc(book.getThumbnailUrl());

        order.setItemName(book.getTitle());
        order.setMrp(book.getMrp());
        order.setPriceWithoutTax(book.getPriceWithoutTax());

        order.setSubTotal(book.getPrice());
        order.setItemId(book.getBookId());
        order.setItemType(book.getCourseType());
        order.setCategory(book.getCategory());
        order.setHasPhysicalGoods(book.isHasPhysicalGoods());
        order.setAllowReview(book.isAllowReview());
        order.setTotalRatings(book.getTotalRatings());
        order.setRating(book.getRating());
        order.setCourseType(book.getCourseType());
        order.setHidePackageRibbon(book.isHidePackageRibbon());
        order.setCourseCountInPackage(book.getCoursesPackage().size());
        order.setPublisher(book.getPublisher());
        SessionUtility.getInstance(ApplicationLevel.getInstance()).addCartItem(order);

    }

    /**
     * Reads the session store directly, so it works whether or not the dialog's view exists.
     */
    public ArrayList<ShoppingCartOrderEntity> getCartItems() {
        return SessionUtility.getInstance(ApplicationLevel.getInstance()).getCartOrders();
    }

    /**
     * True only when the session store's list has zero entries.
     */
    public boolean isCartEmpty() {
        return (SessionUtility.getInstance(ApplicationLevel.getInstance()).getCartOrders().size() == 0) ? true : false;
    }

    /**
     * Each order adds its price without tax when it has one, otherwise its subtotal. For two
     * untaxed items at "100" and "50" the button reads "Pay " + symbol + "150.00 + taxes"; for one
     * untaxed "100" plus one taxed "59" it reads "Pay " + symbol + "159.00" with no suffix; an
     * empty cart reads "Pay " + symbol + "0.00".
     */
    void updateTotal() {

        double total = 0;
        boolean priceWithoutTax = false, priceWithtax = false;

        for (ShoppingCartOrderEntity order : cartItems) {
            if (order.getPriceWithoutTax() != null) {
                total += Double.parseDouble(order.getPriceWithoutTax());
                priceWithoutTax = true;
            } else {
                total += Double.parseDouble(order.getSubTotal());
                priceWithtax = true;
            }
        }
        // Taxes are only added on top when every item is priced without tax
        if (!priceWithtax && priceWithoutTax)
            checkoutButton.setText("Pay " + currencySymbol + formatPrice(String.valueOf(total)) + " + taxes");
        else
            checkoutButton.setText("Pay " + currencySymbol + formatPrice(String.valueOf(total)));
    }

    /**
     * Finds the first stored order whose id equals the book's id, refreshes its name, image,
     * discount, prices, category, physical-goods flag and package count from the book, writes it
     * back with updateCartEntry and stops. The review, rating, course type, ribbon and publisher
     * fields are set to their own current values. With no matching id nothing changes.
     */
    public void updateCartItem(BookEntity book) {
        for (ShoppingCartOrderEntity order : SessionUtility.getInstance(ApplicationLevel.getInstance()).getCartOrders()) {

            if (order.getItemId().equals(book.getBookId())) {
                order.setItemJsonObject(book.getBookJsonObject());
                order.setDiscount(book.getDiscount());
                order.setImageSrc(book.getThumbnailUrl());

                order.setItemName(book.getTitle());
                order.setMrp(book.getMrp());
                order.setPriceWithoutTax(book.getPriceWithoutTax());

                order.setSubTotal(book.getPrice());
                order.setItemId(book.getBookId());
                order.setItemType(book.getCourseType());
                order.setCategory(book.getCategory());
                order.setHasPhysicalGoods(book.isHasPhysicalGoods());
                order.setAllowReview(order.isAllowReview());
                order.setTotalRatings(order.getTotalRatings());
                order.setRating(order.getRating());
                order.setCourseType(order.getCourseType());
                order.setHidePackageRibbon(order.isHidePackageRibbon());
                order.setCourseCountInPackage(book.getCoursesPackage().size());
                order.setPublisher(order.getPublisher());
                SessionUtility.getInstance(ApplicationLevel.getInstance()).updateCartEntry(order);
                break;
            }
        }
    }

    /**
     * Empties the cart in the session store only; this dialog's list, total and title are not
     * refreshed here.
     */
    public void clearCart() {
        SessionUtility.getInstance(ApplicationLevel.getInstance()).clearCartItems();
    }

    /**
     * The listener is attached right after startAnimation, before the first animation frame is
     * drawn, so onAnimationEnd still fires; dismissing there lets the slide-out finish on screen
     * before the dialog goes away.
     */
    void animateOut() {
        {
            Animation animation = AnimationUtils.loadAnimation(requireContext(), R.anim.reverse_slide_out);
            mainLayout.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismiss();

                }
            });
        }
    }

    /**
     * Adapts cartItems to list rows, using each row's position as its id.
     */
    public class CartAdapter extends BaseAdapter {

        /**
         * The store removal reads cartItems at position before the local list drops that entry,
         * because afterwards the same index points at the next item. Analytics are logged first,
         * while the item is still in the cart.
         */
        private void removeItem(ShoppingCartOrderEntity itemToBeRemoved, int position, View view) {

            // logging analytic event for removing one item from the cart
            logRemoveFromCart(itemToBeRemoved);

            SessionUtility.getInstance(ApplicationLevel.getInstance()).removeCartItem(cartItems.get(position));
            cartItems.remove(position);
            this.notifyDataSetChanged();

            updateTotal();

            // Removing the last item starts the slide-out, which dismisses the dialog when it
            // ends.
            if (cartItems.size() == 0)
                animateOut();

            titleView.setText("Checkout(" + cartItems.size() + ")");
        }

        @Override
        public int getCount() {
            return cartItems.size();
        }

        @Override
        public ShoppingCartOrderEntity getItem(int position) {
            return cartItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position is the row id, so ids shift whenever an earlier item is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated and given a holder only when there is no recycled view; a reused
            // row brings its cached holder in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_shopping_cart, null);

                holder = new ViewHolder(convertView);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ShoppingCartOrderEntity item = cartItems.get(position);

            holder.itemTitleView.setText(item.getItemName());
            // Both branches set the package label and publisher visibility explicitly because a
            // recycled row may keep state from the other kind of item. Packages (course type
            // "package", any case) show the course count in the ribbon unless the ribbon is
            // hidden, and never a publisher; other items show "by " plus the publisher with their
            // compound drawables cleared.
            if (item.getCourseType() != null && item.getCourseType().equalsIgnoreCase("package")) {
                if (item.isHidePackageRibbon()) {
                    holder.packageLabel.setVisibility(View.GONE);
                } else {
                    holder.packageLabel.setVisibility(View.VISIBLE);
                    holder.packageLabel.setText(" " + item.getCourseCountInPackage());
                }
                holder.publisherView.setVisibility(View.GONE);
            } else {
                holder.packageLabel.setVisibility(View.GONE);
                holder.publisherView.setText("by " + item.getPublisher());
                holder.publisherView.setVisibility(View.VISIBLE);
                holder.publisherView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holder.publisherView.setCompoundDrawablePadding(0);
            }

            try {
                Number discountRate = numberFormat.parse(item.getDiscount());
                double actualPrice = discountRate.doubleValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Zero is detected by exact string match on subtotal and MRP, so "0" blanks the price
            // while "0.00" does not. With a price without tax the row shows it plus " + taxes",
            // otherwise the subtotal.
            if (item.getPriceWithoutTax() != null) {
                if (!item.getSubTotal().equals("0") && !item.getMrp().equals("0")) {
                    holder.mrpView.setText(currencySymbol + formatPrice(item.getPriceWithoutTax()) + " + taxes");
                } else {
                    holder.mrpView.setText("");
                    holder.mrpView.setPaintFlags(holder.mrpView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
            } else {
                if (!item.getSubTotal().equals("0") && !item.getMrp().equals("0")) {
                    holder.mrpView.setText(currencySymbol + formatPrice(item.getSubTotal()));
                } else {
                    holder.mrpView.setText("");
                }

                // Strike-through is cleared so a reused row never shows a struck price.
                holder.mrpView.setPaintFlags(holder.mrpView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            String imagePath = item.getImageSrc();

            // The listener is set again on every bind, capturing this row's item and position, so
            // a recycled row's delete button removes the item it now shows.
            holder.deleteButton.setOnClickListener(view -> removeItem(item, position, view));

            // Glide shows the cover background image while loading, on a failed load, and when the
            // path is null.
            imageLoader
                    .load(imagePath)
                    .placeholder(R.drawable.bg_course_cover)
                    .error(R.drawable.bg_course_cover)
                    .fallback(R.drawable.bg_course_cover)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.thumbnailView);

            return convertView;
        }

        /**
         * Caches a row's child views so each lookup by id runs once per inflated row instead of on
         * every bind.
         */
        class ViewHolder {

            private final TextView itemTitleView;

            private final TextView mrpView;

            private final TextView publisherView;

            private final AppCompatImageButton deleteButton;

            private final ImageView thumbnailView;

            private final TextView packageLabel;

            ViewHolder(View convertView) {

                mrpView = convertView.findViewById(R.id.item_mrp);

                deleteButton = convertView.findViewById(R.id.ib_delete);
                publisherView = convertView.findViewById(R.id.course_item_publisher);
                itemTitleView = convertView.findViewById(R.id.course_item_title);
                packageLabel = convertView.findViewById(R.id.package_label);
                thumbnailView = convertView.findViewById(R.id.course_item_thumnail);

            }
        }

    }

}
