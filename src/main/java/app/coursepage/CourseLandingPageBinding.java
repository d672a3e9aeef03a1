/*
 * Turns the course landing page layout into one object whose fields point straight at its views,
 * so callers don't have to search the view tree again. inflate builds the tree from the layout
 * resource, optionally adds it to a parent, and hands the new root to bind. bind looks up each
 * required ID beneath that root and wraps the included shimmer layout in its own nested binding.
 * It then passes every result to the private constructor in one positional call. If any lookup
 * returns null, bind stops at that point and throws a NullPointerException naming the ID, so no
 * partly filled binding is ever returned.
 */
package app.coursepage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.tabs.TabLayout;
import com.idlestar.ratingstar.RatingStarView;
import com.mathongo.courses.R;
import com.galridex.reader.customviews.ContentWrappingViewPager;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

/**
 * Holds one reference per ID'd view of the activity_course_landing_page layout, all resolved once
 * in bind(). The constructor is private, so instances come only from inflate or bind.
 * Every view field is final, and bind() builds an instance only after each lookup has returned
 * non-null.
 */
public final class CourseLandingPageBinding implements ViewBinding {
    /**
     * Private and returned by getRoot(). It holds the exact object that bind() received, cast to
     * SwipeRefreshLayout, so it and the public refreshLayout field are one reference under two
     * names.
     */
    private final SwipeRefreshLayout rootLayout;

    /**
     * Resolved from R.id.about_creator_card, the first ID bind() tries. If the root holds none of
     * the IDs listed here, the exception names this one, because no later lookup is attempted.
     */
    public final MaterialCardView aboutCreatorCard;

    /**
     * From R.id.about_creator_label. The view found must be an AppCompatTextView or a subclass,
     * because the typed local in bind() casts it. A view of another class throws
     * ClassCastException instead of the missing-view exception.
     */
    public final AppCompatTextView aboutCreatorLabel;

    /**
     * From R.id.add_user_rating_bar. The field's type is the rating widget class. If the layout
     * switches to another widget, change this field, its constructor parameter and its local in
     * bind() together, or the cast in bind() fails.
     */
    public final RatingStarView addUserRatingBar;

    /**
     * Bound to R.id.back, an ID not spelled like the field. Search the layout for back when
     * tracing where this view lives.
     */
    public final AppCompatImageView backButton;

    /**
     * Bound to R.id.back2. It shares its type with backButton and several other image fields, so
     * swapping their constructor arguments would still compile and silently cross the views.
     */
    public final AppCompatImageView back2Button;

    /**
     * Held only as View, from R.id.background_view. Any widget class the layout uses under that ID
     * passes bind(), and callers see only View methods unless they cast.
     */
    public final View backgroundView;

    /**
     * From R.id.bottom_section, typed as LinearLayoutCompat. That class does not extend the
     * framework LinearLayout, so the view under this ID must be a LinearLayoutCompat or subclass
     * for the cast in bind() to pass.
     */
    public final LinearLayoutCompat bottomSection;

    /**
     * From R.id.btn_pick_a_plan. This is the first of five MaterialButton fields of one type, so
     * only their positions in the constructor call keep each field tied to its own ID.
     */
    public final MaterialButton pickAPlanButton;

    /**
     * From R.id.btn_post_review, looked up right after pickAPlanButton. If both views are absent,
     * only btn_pick_a_plan is reported, since bind() stops at the first null.
     */
    public final MaterialButton postReviewButton;

    /**
     * From R.id.btn_view_more. This is a different ID from btn_view_more_reviews despite the
     * shared prefix, because IDs are matched whole and never by prefix.
     */
    public final MaterialButton viewMoreButton;

    /**
     * From R.id.btn_view_more_reviews. It is resolved after viewMoreButton by its own lookup from
     * the root, not through that button.
     */
    public final MaterialButton viewMoreReviewsButton;

    /**
     * From R.id.buy_button, the one MaterialButton ID here without the btn_ prefix that the other
     * four share.
     */
    public final MaterialButton buyButton;

    /**
     * From R.id.certificate_card. certificateImage, txtCertificate and txtCertificateDescription
     * are looked up by their own IDs starting at the root, so bind() never checks whether they sit
     * inside this card.
     */
    public final MaterialCardView certificateCard;

    /**
     * From R.id.dots_indicator. testimonialDots is a second field of the same class under another
     * ID, so the two are kept apart only by their IDs and argument positions.
     */
    public final DotsIndicator dotsIndicator;

    /**
     * Typed as plain View from R.id.empty_view, so whatever widget class the layout gives that ID
     * passes the cast in bind().
     */
    public final View emptyView;

    /**
     * From R.id.et_write_a_review. The view under that ID has to be an AppCompatEditText instance
     * or subclass, or the cast in bind() throws ClassCastException.
     */
    public final AppCompatEditText writeReviewEditText;

    /**
     * From R.id.faqs_card. faqsRecyclerView and txtFaqsLabel come from separate lookups against
     * the same root, not from this card.
     */
    public final MaterialCardView faqsCard;

    /**
     * From R.id.fl_back_share, a FrameLayout. No child is fetched through it: every lookup starts
     * at the root, so moving views in or out of it in the layout does not affect bind() as long as
     * each ID stays beneath the root.
     */
    public final FrameLayout backShareLayout;

    /**
     * From R.id.fl_profile_pics. profilePic1 to profilePic3 are resolved from the root by their
     * own IDs, not through this layout.
     */
    public final FrameLayout profilePicsLayout;

    /**
     * From R.id.frame_cart, whose name differs from the field's. cartIcon and txtCartCount are
     * separate fields with their own lookups.
     */
    public final FrameLayout cartLayout;

    /**
     * From R.id.highlights_label. keyHighlightsLayout is found separately under
     * R.id.ll_key_highlights.
     */
    public final AppCompatTextView highlightsLabel;

    /**
     * From R.id.img_about_creator. The field name keeps none of the ID's prefix, so search the
     * layout by the ID when tracing this view.
     */
    public final AppCompatImageView creatorImage;

    /**
     * From R.id.img_certificate, bound as AppCompatImageView. The view there must be that class or
     * a subclass for the cast in bind() to pass.
     */
    public final AppCompatImageView certificateImage;

    /**
     * Plain View from R.id.inactive_tab_indicator. stickyTabs is a separate TabLayout lookup, and
     * nothing in bind() links the two.
     */
    public final View inactiveTabIndicator;

    /**
     * From R.id.iv_cart, an image view distinct from the FrameLayout cartLayout and the text view
     * txtCartCount.
     */
    public final AppCompatImageView cartIcon;

    /**
     * From R.id.iv_fav. The field and the ID are named differently, so search by the ID when
     * tracing this view.
     */
    public final AppCompatImageView favoriteIcon;

    /**
     * From R.id.iv_share. shareIcon2 is a second image field taken from R.id.share_icon2, a
     * distinct view with its own lookup.
     */
    public final AppCompatImageView shareIcon;

    /**
     * From R.id.ll_best_coupon. txtBestCoupon is fetched on its own from the root rather than
     * through this layout.
     */
    public final LinearLayoutCompat bestCouponLayout;

    /**
     * From R.id.ll_credit_label. txtCreditLabel is a separate field with its own ID.
     */
    public final LinearLayoutCompat creditLabelLayout;

    /**
     * From R.id.ll_key_highlights, typed as LinearLayoutCompat like most of the ll_ fields.
     */
    public final LinearLayoutCompat keyHighlightsLayout;

    /**
     * From R.id.ll_learner_count. Note the singular here against the plural in txt_learners_count,
     * the ID behind txtLearnersCount.
     */
    public final LinearLayoutCompat learnerCountLayout;

    /**
     * From R.id.ll_membership but typed as the framework LinearLayout, unlike the other ll_
     * fields, which are LinearLayoutCompat. The two classes are unrelated, so each field's type
     * has to match the class its own view is built as.
     */
    public final LinearLayout membershipLayout;

    /**
     * From R.id.ll_outcomes. outcomeLabel uses the singular ID outcome_label.
     */
    public final LinearLayoutCompat outcomesLayout;

    /**
     * From R.id.ll_pick_a_plan. pickAPlanButton is a different view, from R.id.btn_pick_a_plan.
     */
    public final LinearLayoutCompat pickAPlanLayout;

    /**
     * From R.id.ll_ratings_header. ratingsLabel, txtRatings and ratingsCard each have their own
     * IDs.
     */
    public final LinearLayoutCompat ratingsHeaderLayout;

    /**
     * From R.id.modules_card. txtModuleCount, txtModulesLabel and tocRecyclerView are looked up
     * separately from the root.
     */
    public final MaterialCardView modulesCard;

    /**
     * From R.id.outcome_label. Its type must be AppCompatTextView or a subclass.
     */
    public final AppCompatTextView outcomeLabel;

    /**
     * A material Chip from R.id.package_chip. packageCoursesRecyclerView is a separate lookup
     * under R.id.rv_package_courses.
     */
    public final Chip packageChip;

    /**
     * A NestedScrollView from R.id.parent_nested_scroll_view. Other views are found from the root,
     * not searched inside this scroll view.
     */
    public final NestedScrollView parentScrollView;

    /**
     * From R.id.profile_pic_1. The three numbered fields map one to one onto the three numbered
     * IDs.
     */
    public final AppCompatImageView profilePic1;

    /**
     * From R.id.profile_pic_2. It shares its type with the other profile fields, so the argument
     * order is what keeps them apart.
     */
    public final AppCompatImageView profilePic2;

    /**
     * From R.id.profile_pic_3, the last of the three numbered image fields.
     */
    public final AppCompatImageView profilePic3;

    /**
     * From R.id.ratings_card. ratingsRecyclerView, from R.id.rv_ratings, is not fetched through
     * it.
     */
    public final MaterialCardView ratingsCard;

    /**
     * From R.id.ratings_label. This is a different view from txtRatings, which uses
     * R.id.txt_ratings.
     */
    public final AppCompatTextView ratingsLabel;

    /**
     * From R.id.rl_bottom_main, a RelativeLayout. bottomSection, from R.id.bottom_section, is a
     * different field.
     */
    public final RelativeLayout bottomMainLayout;

    /**
     * From R.id.root_layout, yet never the binding's root. It is a RelativeLayout while getRoot()
     * returns a SwipeRefreshLayout, so the two cannot be the same object.
     */
    public final RelativeLayout rootLayout2;

    /**
     * From R.id.rv_course_toc, one of four RecyclerView fields. bind() only stores the reference
     * and sets no adapter or layout manager on it.
     */
    public final RecyclerView tocRecyclerView;

    /**
     * From R.id.rv_faqs. Like the other RecyclerView fields, it arrives with no adapter set by
     * this class.
     */
    public final RecyclerView faqsRecyclerView;

    /**
     * From R.id.rv_package_courses. It is distinct from packageChip, which has its own ID.
     */
    public final RecyclerView packageCoursesRecyclerView;

    /**
     * From R.id.rv_ratings, the last of the four RecyclerView lookups in bind().
     */
    public final RecyclerView ratingsRecyclerView;

    /**
     * From R.id.share_icon2, a second image view, separate from shareIcon under R.id.iv_share.
     */
    public final AppCompatImageView shareIcon2;

    /**
     * Holds the nested binding built from the view under R.id.shimmer_layout_vertical, not that
     * view itself. No View field here points at it.
     */
    public final ShimmerLayoutBinding shimmerLayout;

    /**
     * A TabLayout from R.id.sticky_tabs. bind() adds no tabs and attaches no listeners; it only
     * stores the reference.
     */
    public final TabLayout stickyTabs;

    /**
     * No ID lookup backs this field. It receives the root cast to SwipeRefreshLayout, so it can
     * never be absent and is the same object getRoot() returns.
     */
    public final SwipeRefreshLayout refreshLayout;

    /**
     * From R.id.testimonial_dots_indicator. bind() does not connect it to testimonialSlider or to
     * any other pager.
     */
    public final DotsIndicator testimonialDots;

    /**
     * From R.id.testimonial_label. Its type must be AppCompatTextView or a subclass.
     */
    public final AppCompatTextView testimonialLabel;

    /**
     * A ContentWrappingViewPager from R.id.testimonial_slider. viewPagerSlider is a separate field
     * of type ViewPager from R.id.vp_slider.
     */
    public final ContentWrappingViewPager testimonialSlider;

    /**
     * From R.id.txt_best_coupon. It is fetched from the root, not from bestCouponLayout.
     */
    public final AppCompatTextView txtBestCoupon;

    /**
     * From R.id.txtCartCount, the one ID here written in camel case, so the R field keeps that
     * exact spelling.
     */
    public final AppCompatTextView txtCartCount;

    /**
     * From R.id.txt_certificate. It is distinct from txtCertificationLabel, whose ID spells
     * certification.
     */
    public final AppCompatTextView txtCertificate;

    /**
     * From R.id.txt_certificate_description, a text view of the same type as its neighbours.
     */
    public final AppCompatTextView txtCertificateDescription;

    /**
     * From R.id.txt_certification_label. Mind the spelling difference from the certificate IDs
     * when searching the layout.
     */
    public final AppCompatTextView txtCertificationLabel;

    /**
     * A WebView under R.id.txt_creator_long_description despite the txt prefix. WebView has no
     * setText, so this field offers WebView methods such as loadData instead.
     */
    public final WebView txtCreatorLongDescription;

    /**
     * From R.id.txt_creator_name. txtCreatorName2 is a different view with its own ID.
     */
    public final AppCompatTextView txtCreatorName;

    /**
     * From R.id.txt_creator_name_2, a separate text view that the positional constructor call must
     * not swap with txtCreatorName.
     */
    public final AppCompatTextView txtCreatorName2;

    /**
     * From R.id.txt_creator_short_description. It is a text view, while txtCreatorLongDescription
     * is a WebView.
     */
    public final AppCompatTextView txtCreatorShortDescription;

    /**
     * From R.id.txt_credit_label. It is not fetched through creditLabelLayout.
     */
    public final AppCompatTextView txtCreditLabel;

    /**
     * A WebView under R.id.txt_description, so it is filled through WebView methods rather than
     * setText, despite the txt prefix.
     */
    public final WebView txtDescription;

    /**
     * From R.id.txt_description_label, a plain text view, unlike txtDescription.
     */
    public final AppCompatTextView txtDescriptionLabel;

    /**
     * From R.id.txt_faqs_label. Its type must be AppCompatTextView or a subclass.
     */
    public final AppCompatTextView txtFaqsLabel;

    /**
     * From R.id.txt_first_reviewer. Its type must be AppCompatTextView or a subclass.
     */
    public final AppCompatTextView txtFirstReviewer;

    /**
     * From R.id.txt_language. Its type must be AppCompatTextView or a subclass.
     */
    public final AppCompatTextView txtLanguage;

    /**
     * From R.id.txt_learners_count, a plural ID, while the layout field uses ll_learner_count.
     */
    public final AppCompatTextView txtLearnersCount;

    /**
     * From R.id.txt_long_description. It is an AppCompatTextView, unlike txtDescription and
     * txtCreatorLongDescription, which are WebViews.
     */
    public final AppCompatTextView txtLongDescription;

    /**
     * From R.id.txt_long_description_read_more. bind() sets no click handler on it.
     */
    public final AppCompatTextView txtLongDescriptionReadMore;

    /**
     * From R.id.txt_module_count, singular. Not to be confused with txt_modules_label.
     */
    public final AppCompatTextView txtModuleCount;

    /**
     * From R.id.txt_modules_label, plural. It is a different ID from txt_module_count.
     */
    public final AppCompatTextView txtModulesLabel;

    /**
     * From R.id.txt_mrp. Its type must be AppCompatTextView or a subclass.
     */
    public final AppCompatTextView txtMrp;

    /**
     * From R.id.txt_overview_label. Its type must be AppCompatTextView or a subclass.
     */
    public final AppCompatTextView txtOverviewLabel;

    /**
     * From R.id.txt_price. If this ID is the first one absent, the exception message ends in
     * id/txt_price.
     */
    public final AppCompatTextView txtPrice;

    /**
     * From R.id.txt_ratings. It is distinct from ratingsLabel, which comes from
     * R.id.ratings_label.
     */
    public final AppCompatTextView txtRatings;

    /**
     * A WebView under R.id.txt_short_description, the third WebView field alongside txtDescription
     * and txtCreatorLongDescription.
     */
    public final WebView txtShortDescription;

    /**
     * From R.id.txt_tagline. Its type must be AppCompatTextView or a subclass.
     */
    public final AppCompatTextView txtTagline;

    /**
     * From R.id.txt_taxes. Its type must be AppCompatTextView or a subclass.
     */
    public final AppCompatTextView txtTaxes;

    /**
     * From R.id.txt_title. Its type must be AppCompatTextView or a subclass.
     */
    public final AppCompatTextView txtTitle;

    /**
     * From R.id.txt_validity, the last text view lookup in bind().
     */
    public final AppCompatTextView txtValidity;

    /**
     * A ViewPager from R.id.vp_slider, the final lookup in bind(). The exception names vp_slider
     * only when every earlier view was found.
     */
    public final ViewPager viewPagerSlider;

    /**
     * Only stores its arguments and performs no lookups or checks, so non-null values depend
     * entirely on bind(). Parameters are positional and many share a type, so the argument list in
     * bind()'s return must follow this exact order. A swap between two same-typed views compiles
     * and binds each to the other's field.
     */
    private CourseLandingPageBinding(final SwipeRefreshLayout rootView,
            final MaterialCardView aboutCreatorCard, final AppCompatTextView aboutCreatorLabel,
            final RatingStarView addUserRatingBar, final AppCompatImageView backButton,
            final AppCompatImageView back2Button, final View backgroundView,
            final LinearLayoutCompat bottomSection, final MaterialButton pickAPlanButton,
            final MaterialButton postReviewButton, final MaterialButton viewMoreButton,
            final MaterialButton viewMoreReviewsButton, final MaterialButton buyButton,
            final MaterialCardView certificateCard, final DotsIndicator dotsIndicator,
            final View emptyView, final AppCompatEditText writeReviewEditText,
            final MaterialCardView faqsCard, final FrameLayout backShareLayout,
            final FrameLayout profilePicsLayout, final FrameLayout cartLayout,
            final AppCompatTextView highlightsLabel, final AppCompatImageView creatorImage,
            final AppCompatImageView certificateImage, final View inactiveTabIndicator,
            final AppCompatImageView cartIcon, final AppCompatImageView favoriteIcon,
            final AppCompatImageView shareIcon, final LinearLayoutCompat bestCouponLayout,
            final LinearLayoutCompat creditLabelLayout,
            final LinearLayoutCompat keyHighlightsLayout,
            final LinearLayoutCompat learnerCountLayout, final LinearLayout membershipLayout,
            final LinearLayoutCompat outcomesLayout, final LinearLayoutCompat pickAPlanLayout,
            final LinearLayoutCompat ratingsHeaderLayout, final MaterialCardView modulesCard,
            final AppCompatTextView outcomeLabel, final Chip packageChip,
            final NestedScrollView parentScrollView, final AppCompatImageView profilePic1,
            final AppCompatImageView profilePic2, final AppCompatImageView profilePic3,
            final MaterialCardView ratingsCard, final AppCompatTextView ratingsLabel,
            final RelativeLayout bottomMainLayout, final RelativeLayout rootLayout2,
            final RecyclerView tocRecyclerView, final RecyclerView faqsRecyclerView,
            final RecyclerView packageCoursesRecyclerView, final RecyclerView ratingsRecyclerView,
            final AppCompatImageView shareIcon2, final ShimmerLayoutBinding shimmerLayout,
            final TabLayout stickyTabs, final SwipeRefreshLayout refreshLayout,
            final DotsIndicator testimonialDots, final AppCompatTextView testimonialLabel,
            final ContentWrappingViewPager testimonialSlider,
            final AppCompatTextView txtBestCoupon, final AppCompatTextView txtCartCount,
            final AppCompatTextView txtCertificate, final AppCompatTextView txtCertificateDescription,
            final AppCompatTextView txtCertificationLabel,
            final WebView txtCreatorLongDescription, final AppCompatTextView txtCreatorName,
            final AppCompatTextView txtCreatorName2,
            final AppCompatTextView txtCreatorShortDescription,
            final AppCompatTextView txtCreditLabel, final WebView txtDescription,
            final AppCompatTextView txtDescriptionLabel, final AppCompatTextView txtFaqsLabel,
            final AppCompatTextView txtFirstReviewer, final AppCompatTextView txtLanguage,
            final AppCompatTextView txtLearnersCount, final AppCompatTextView txtLongDescription,
            final AppCompatTextView txtLongDescriptionReadMore,
            final AppCompatTextView txtModuleCount, final AppCompatTextView txtModulesLabel,
            final AppCompatTextView txtMrp, final AppCompatTextView txtOverviewLabel,
            final AppCompatTextView txtPrice, final AppCompatTextView txtRatings,
            final WebView txtShortDescription, final AppCompatTextView txtTagline,
            final AppCompatTextView txtTaxes, final AppCompatTextView txtTitle,
            final AppCompatTextView txtValidity, final ViewPager viewPagerSlider) {
        // The parameter is named rootView but stored in rootLayout, which is what getRoot() hands
        // back.
        this.rootLayout = rootView;
        this.aboutCreatorCard = aboutCreatorCard;
        this.aboutCreatorLabel = aboutCreatorLabel;
        this.addUserRatingBar = addUserRatingBar;
        this.backButton = backButton;
        this.back2Button = back2Button;
        this.backgroundView = backgroundView;
        this.bottomSection = bottomSection;
        this.pickAPlanButton = pickAPlanButton;
        this.postReviewButton = postReviewButton;
        this.viewMoreButton = viewMoreButton;
        this.viewMoreReviewsButton = viewMoreReviewsButton;
        this.buyButton = buyButton;
        this.certificateCard = certificateCard;
        this.dotsIndicator = dotsIndicator;
        this.emptyView = emptyView;
        this.writeReviewEditText = writeReviewEditText;
        this.faqsCard = faqsCard;
        this.backShareLayout = backShareLayout;
        this.profilePicsLayout = profilePicsLayout;
        this.cartLayout = cartLayout;
        this.highlightsLabel = highlightsLabel;
        this.creatorImage = creatorImage;
        this.certificateImage = certificateImage;
        this.inactiveTabIndicator = inactiveTabIndicator;
        this.cartIcon = cartIcon;
        this.favoriteIcon = favoriteIcon;
        this.shareIcon = shareIcon;
        this.bestCouponLayout = bestCouponLayout;
        this.creditLabelLayout = creditLabelLayout;
        this.keyHighlightsLayout = keyHighlightsLayout;
        this.learnerCountLayout = learnerCountLayout;
        this.membershipLayout = membershipLayout;
        this.outcomesLayout = outcomesLayout;
        this.pickAPlanLayout = pickAPlanLayout;
        this.ratingsHeaderLayout = ratingsHeaderLayout;
        this.modulesCard = modulesCard;
        this.outcomeLabel = outcomeLabel;
        this.packageChip = packageChip;
        this.parentScrollView = parentScrollView;
        this.profilePic1 = profilePic1;
        this.profilePic2 = profilePic2;
        this.profilePic3 = profilePic3;
        this.ratingsCard = ratingsCard;
        this.ratingsLabel = ratingsLabel;
        this.bottomMainLayout = bottomMainLayout;
        this.rootLayout2 = rootLayout2;
        this.tocRecyclerView = tocRecyclerView;
        this.faqsRecyclerView = faqsRecyclerView;
        this.packageCoursesRecyclerView = packageCoursesRecyclerView;
        this.ratingsRecyclerView = ratingsRecyclerView;
        this.shareIcon2 = shareIcon2;
        // Stores the nested binding object, not a View, so the shimmer views are reached through
        // it.
        this.shimmerLayout = shimmerLayout;
        this.stickyTabs = stickyTabs;
        // bind() passes the same cast root here as in the first argument, so this assignment and
        // rootLayout hold one object.
        this.refreshLayout = refreshLayout;
        this.testimonialDots = testimonialDots;
        this.testimonialLabel = testimonialLabel;
        this.testimonialSlider = testimonialSlider;
        this.txtBestCoupon = txtBestCoupon;
        this.txtCartCount = txtCartCount;
        this.txtCertificate = txtCertificate;
        this.txtCertificateDescription = txtCertificateDescription;
        this.txtCertificationLabel = txtCertificationLabel;
        this.txtCreatorLongDescription = txtCreatorLongDescription;
        this.txtCreatorName = txtCreatorName;
        this.txtCreatorName2 = txtCreatorName2;
        this.txtCreatorShortDescription = txtCreatorShortDescription;
        this.txtCreditLabel = txtCreditLabel;
        this.txtDescription = txtDescription;
        this.txtDescriptionLabel = txtDescriptionLabel;
        this.txtFaqsLabel = txtFaqsLabel;
        this.txtFirstReviewer = txtFirstReviewer;
        this.txtLanguage = txtLanguage;
        this.txtLearnersCount = txtLearnersCount;
        this.txtLongDescription = txtLongDescription;
        this.txtLongDescriptionReadMore = txtLongDescriptionReadMore;
        this.txtModuleCount = txtModuleCount;
        this.txtModulesLabel = txtModulesLabel;
        this.txtMrp = txtMrp;
        this.txtOverviewLabel = txtOverviewLabel;
        this.txtPrice = txtPrice;
        this.txtRatings = txtRatings;
        this.txtShortDescription = txtShortDescription;
        this.txtTagline = txtTagline;
        this.txtTaxes = txtTaxes;
        this.txtTitle = txtTitle;
        this.txtValidity = txtValidity;
        this.viewPagerSlider = viewPagerSlider;
    }

    /**
     * Overrides the ViewBinding method with the narrower SwipeRefreshLayout return type, which
     * Java's covariant returns allow. Callers therefore get refresh-layout methods without a cast.
     */
    @Override
    public SwipeRefreshLayout getRoot() {
        // This is the same reference as refreshLayout, namely the top of the tree that inflate or
        // the caller supplied to bind.
        return this.rootLayout;
    }

    /**
     * Shorthand for the three-argument form with no parent and no attaching. With a null parent,
     * LayoutInflater gives the new root no layout params from a parent, and adding getRoot()
     * somewhere is left to the caller.
     */
    public static CourseLandingPageBinding inflate(final LayoutInflater inflater) {
        // Passing null with false is the combination that never reaches parent.addView, so it
        // cannot fail on the missing parent.
        return CourseLandingPageBinding.inflate(inflater, null, false);
    }

    /**
     * Inflates the layout, attaches it to parent only on request, then binds the layout's own
     * root. When attachToParent is true, parent must be non-null or addView throws
     * NullPointerException.
     */
    public static CourseLandingPageBinding inflate(final LayoutInflater inflater,
            final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot is always false here. That way inflate returns the layout's root rather
        // than parent, which is the view bind() needs, while a non-null parent still lets
        // LayoutInflater build layout params for that root.
        final View root = inflater.inflate(R.layout.activity_course_landing_page, parent, false);
        // Attaching is done by hand afterwards instead of through inflate, so the value returned
        // above is the new root in both cases.
        if (attachToParent) {
            // Runs before bind(), so if bind() throws, parent already holds the newly inflated
            // root.
            parent.addView(root);
        }
        // Any absent ID makes this throw NullPointerException, and a root that is not a
        // SwipeRefreshLayout throws ClassCastException once every lookup has succeeded.
        return CourseLandingPageBinding.bind(root);
    }

    /**
     * Expects a view that is itself a SwipeRefreshLayout and whose descendants carry every
     * required ID. The lookups run first, and the root is only cast to SwipeRefreshLayout after
     * the sticky_tabs lookup and again in the final return, so a root of the wrong class fails
     * only once all lookups before that point have passed.
     */
    public static CourseLandingPageBinding bind(final View rootView) {
        // Holds the ID being looked up, so a missing view can be named in the exception.
        int id = R.id.about_creator_card;
        // ViewBindings.findChildViewById returns null when nothing beneath the root carries the
        // ID. Its result type comes from the variable it is assigned to, so a view of the wrong
        // class raises ClassCastException here rather than the missing-view exception.
        final MaterialCardView aboutCreatorCard = ViewBindings.findChildViewById(rootView, id);
        // Every following step sits inside this chain of nested ifs. A null at any level skips all
        // remaining lookups and falls through to the throw at the end, and only the innermost
        // branch returns.
        if (aboutCreatorCard != null) {
            id = R.id.about_creator_label;
            final AppCompatTextView aboutCreatorLabel = ViewBindings.findChildViewById(rootView, id);
            // Trace: if the layout has about_creator_card but lacks about_creator_label, this test
            // fails, nothing below it runs, and the throw at the end reports the
            // about_creator_label resource name held in id.
            if (aboutCreatorLabel != null) {
                id = R.id.add_user_rating_bar;
                final RatingStarView addUserRatingBar = ViewBindings.findChildViewById(rootView, id);
                if (addUserRatingBar != null) {
                    // id is overwritten just before each lookup and never after one. So when the
                    // throw is reached, id is always the last ID tried, which is the first one
                    // that came back null.
                    id = R.id.back;
                    final AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
                    if (backButton != null) {
                        id = R.id.back2;
                        // Searched from rootView like every other lookup, not from backButton's
                        // position. The two image views are resolved independently.
                        final AppCompatImageView back2Button = ViewBindings.findChildViewById(rootView, id);
                        if (back2Button != null) {
                            id = R.id.background_view;
                            // Demands nothing beyond View, so the only way this step fails is a
                            // null result, never a ClassCastException.
                            final View backgroundView = ViewBindings.findChildViewById(rootView, id);
                            if (backgroundView != null) {
                                id = R.id.bottom_section;
                                // The local's type drives the cast. A view here that is not a
                                // LinearLayoutCompat fails with ClassCastException before the null
                                // test.
                                final LinearLayoutCompat bottomSection = ViewBindings.findChildViewById(rootView, id);
                                if (bottomSection != null) {
                                    id = R.id.btn_pick_a_plan;
                                    // Each lookup restarts its search at rootView, so the work
                                    // grows with both the number of IDs and the size of the tree.
                                    // bind() is meant to run once per inflated root, not per
                                    // frame.
                                    final MaterialButton pickAPlanButton = ViewBindings.findChildViewById(rootView, id);
                                    if (pickAPlanButton != null) {
                                        id = R.id.btn_post_review;
                                        final MaterialButton postReviewButton = ViewBindings.findChildViewById(rootView, id);
                                        if (postReviewButton != null) {
                                            id = R.id.btn_view_more;
                                            final MaterialButton viewMoreButton = ViewBindings.findChildViewById(rootView, id);
                                            if (viewMoreButton != null) {
                                                id = R.id.btn_view_more_reviews;
                                                final MaterialButton viewMoreReviewsButton = ViewBindings.findChildViewById(rootView, id);
                                                if (viewMoreReviewsButton != null) {
                                                    id = R.id.buy_button;
                                                    // The fifth MaterialButton lookup. If it fails, the
                                                    // message names buy_button even when later
                                                    // button-like views are also absent.
                                                    final MaterialButton buyButton = ViewBindings.findChildViewById(rootView, id);
                                                    if (buyButton != null) {
                                                        id = R.id.certificate_card;
                                                        final MaterialCardView certificateCard = ViewBindings.findChildViewById(rootView, id);
                                                        if (certificateCard != null) {
                                                            id = R.id.dots_indicator;
                                                            // The first of the two DotsIndicator lookups. The
                                                            // second uses testimonial_dots_indicator much
                                                            // further down the chain.
                                                            final DotsIndicator dotsIndicator = ViewBindings.findChildViewById(rootView, id);
                                                            if (dotsIndicator != null) {
                                                                id = R.id.empty_view;
                                                                // A plain View target, so only absence can stop the
                                                                // chain at this step.
                                                                final View emptyView = ViewBindings.findChildViewById(rootView, id);
                                                                if (emptyView != null) {
                                                                    id = R.id.et_write_a_review;
                                                                    // An AppCompatEditText is required here. A view with
                                                                    // this ID that is some other class stops bind() with
                                                                    // a ClassCastException rather than a named-ID
                                                                    // message.
                                                                    final AppCompatEditText writeReviewEditText = ViewBindings.findChildViewById(rootView, id);
                                                                    if (writeReviewEditText != null) {
                                                                        id = R.id.faqs_card;
                                                                        final MaterialCardView faqsCard = ViewBindings.findChildViewById(rootView, id);
                                                                        if (faqsCard != null) {
                                                                            id = R.id.fl_back_share;
                                                                            // The FrameLayout lookups for fl_back_share,
                                                                            // fl_profile_pics and frame_cart follow one another.
                                                                            // Any one of them being absent ends the chain at
                                                                            // that ID.
                                                                            final FrameLayout backShareLayout = ViewBindings.findChildViewById(rootView, id);
                                                                            if (backShareLayout != null) {
                                                                                id = R.id.fl_profile_pics;
                                                                                final FrameLayout profilePicsLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                if (profilePicsLayout != null) {
                                                                                    id = R.id.frame_cart;
                                                                                    final FrameLayout cartLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (cartLayout != null) {
                                                                                        id = R.id.highlights_label;
                                                                                        final AppCompatTextView highlightsLabel = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (highlightsLabel != null) {
                                                                                            id = R.id.img_about_creator;
                                                                                            // This local becomes the creatorImage field, so the
                                                                                            // ID img_about_creator is the name to look for in
                                                                                            // the layout.
                                                                                            final AppCompatImageView creatorImage = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (creatorImage != null) {
                                                                                                id = R.id.img_certificate;
                                                                                                final AppCompatImageView certificateImage = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (certificateImage != null) {
                                                                                                    id = R.id.inactive_tab_indicator;
                                                                                                    // Again only absence can fail this step, since the
                                                                                                    // target type is plain View.
                                                                                                    final View inactiveTabIndicator = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (inactiveTabIndicator != null) {
                                                                                                        id = R.id.iv_cart;
                                                                                                        final AppCompatImageView cartIcon = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (cartIcon != null) {
                                                                                                            id = R.id.iv_fav;
                                                                                                            final AppCompatImageView favoriteIcon = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (favoriteIcon != null) {
                                                                                                                id = R.id.iv_share;
                                                                                                                final AppCompatImageView shareIcon = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (shareIcon != null) {
                                                                                                                    id = R.id.ll_best_coupon;
                                                                                                                    final LinearLayoutCompat bestCouponLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (bestCouponLayout != null) {
                                                                                                                        id = R.id.ll_credit_label;
                                                                                                                        final LinearLayoutCompat creditLabelLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (creditLabelLayout != null) {
                                                                                                                            id = R.id.ll_key_highlights;
                                                                                                                            final LinearLayoutCompat keyHighlightsLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (keyHighlightsLayout != null) {
                                                                                                                                id = R.id.ll_learner_count;
                                                                                                                                final LinearLayoutCompat learnerCountLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                if (learnerCountLayout != null) {
                                                                                                                                    id = R.id.ll_membership;
                                                                                                                                    // The single framework LinearLayout in the chain.
                                                                                                                                    // Its neighbours expect LinearLayoutCompat, and
                                                                                                                                    // mixing up the two types here would fail the cast.
                                                                                                                                    final LinearLayout membershipLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                    if (membershipLayout != null) {
                                                                                                                                        id = R.id.ll_outcomes;
                                                                                                                                        final LinearLayoutCompat outcomesLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                        if (outcomesLayout != null) {
                                                                                                                                            id = R.id.ll_pick_a_plan;
                                                                                                                                            final LinearLayoutCompat pickAPlanLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                            if (pickAPlanLayout != null) {
                                                                                                                                                id = R.id.ll_ratings_header;
                                                                                                                                                final LinearLayoutCompat ratingsHeaderLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                if (ratingsHeaderLayout != null) {
                                                                                                                                                    id = R.id.modules_card;
                                                                                                                                                    final MaterialCardView modulesCard = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (modulesCard != null) {
                                                                                                                                                        id = R.id.outcome_label;
                                                                                                                                                        final AppCompatTextView outcomeLabel = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                        if (outcomeLabel != null) {
                                                                                                                                                            id = R.id.package_chip;
                                                                                                                                                            // Expects a material Chip. The view under
                                                                                                                                                            // package_chip must be a Chip or a subclass.
                                                                                                                                                            final Chip packageChip = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                            if (packageChip != null) {
                                                                                                                                                                id = R.id.parent_nested_scroll_view;
                                                                                                                                                                // The scroll view is fetched like any other
                                                                                                                                                                // descendant. Later lookups still start at rootView,
                                                                                                                                                                // not inside it.
                                                                                                                                                                final NestedScrollView parentScrollView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                if (parentScrollView != null) {
                                                                                                                                                                    id = R.id.profile_pic_1;
                                                                                                                                                                    // The three profile picture lookups run in numeric
                                                                                                                                                                    // order, so with all three absent the message names
                                                                                                                                                                    // profile_pic_1.
                                                                                                                                                                    final AppCompatImageView profilePic1 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                    if (profilePic1 != null) {
                                                                                                                                                                        id = R.id.profile_pic_2;
                                                                                                                                                                        final AppCompatImageView profilePic2 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                        if (profilePic2 != null) {
                                                                                                                                                                            id = R.id.profile_pic_3;
                                                                                                                                                                            final AppCompatImageView profilePic3 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                            if (profilePic3 != null) {
                                                                                                                                                                                id = R.id.ratings_card;
                                                                                                                                                                                final MaterialCardView ratingsCard = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                if (ratingsCard != null) {
                                                                                                                                                                                    id = R.id.ratings_label;
                                                                                                                                                                                    final AppCompatTextView ratingsLabel = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                    if (ratingsLabel != null) {
                                                                                                                                                                                        id = R.id.rl_bottom_main;
                                                                                                                                                                                        final RelativeLayout bottomMainLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                        if (bottomMainLayout != null) {
                                                                                                                                                                                            id = R.id.root_layout;
                                                                                                                                                                                            // Despite the ID root_layout, this searches beneath
                                                                                                                                                                                            // rootView and expects a RelativeLayout, which the
                                                                                                                                                                                            // SwipeRefreshLayout root cannot be.
                                                                                                                                                                                            final RelativeLayout rootLayout2 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                            if (rootLayout2 != null) {
                                                                                                                                                                                                id = R.id.rv_course_toc;
                                                                                                                                                                                                // The first of four RecyclerView lookups:
                                                                                                                                                                                                // rv_course_toc, rv_faqs, rv_package_courses and
                                                                                                                                                                                                // rv_ratings, in that order.
                                                                                                                                                                                                final RecyclerView tocRecyclerView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                if (tocRecyclerView != null) {
                                                                                                                                                                                                    id = R.id.rv_faqs;
                                                                                                                                                                                                    final RecyclerView faqsRecyclerView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                    if (faqsRecyclerView != null) {
                                                                                                                                                                                                        id = R.id.rv_package_courses;
                                                                                                                                                                                                        final RecyclerView packageCoursesRecyclerView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                        if (packageCoursesRecyclerView != null) {
                                                                                                                                                                                                            id = R.id.rv_ratings;
                                                                                                                                                                                                            final RecyclerView ratingsRecyclerView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                            if (ratingsRecyclerView != null) {
                                                                                                                                                                                                                id = R.id.share_icon2;
                                                                                                                                                                                                                // The last of the lookups that run before the
                                                                                                                                                                                                                // included shimmer layout is handled.
                                                                                                                                                                                                                final AppCompatImageView shareIcon2 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                if (shareIcon2 != null) {
                                                                                                                                                                                                                    id = R.id.shimmer_layout_vertical;
                                                                                                                                                                                                                    // Fetched as a plain View because it is only the
                                                                                                                                                                                                                    // root of the included shimmer layout. The typed
                                                                                                                                                                                                                    // views inside it come from
                                                                                                                                                                                                                    // ShimmerLayoutBinding.bind on the next line, and
                                                                                                                                                                                                                    // shimmerLayout holds that nested binding rather
                                                                                                                                                                                                                    // than a View.
                                                                                                                                                                                                                    final View shimmerLayoutView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                    // Unlike the other tests, success here runs one more
                                                                                                                                                                                                                    // step, the nested bind, before id moves on. An
                                                                                                                                                                                                                    // exception thrown from ShimmerLayoutBinding.bind
                                                                                                                                                                                                                    // leaves this method directly and never reaches the
                                                                                                                                                                                                                    // missing-view message.
                                                                                                                                                                                                                    if (shimmerLayoutView != null) {
                                                                                                                                                                                                                        // The nested binding is built from the view found
                                                                                                                                                                                                                        // just above, and only the binding is passed on to
                                                                                                                                                                                                                        // the constructor.
                                                                                                                                                                                                                        final ShimmerLayoutBinding shimmerLayout = ShimmerLayoutBinding.bind(shimmerLayoutView);
                                                                                                                                                                                                                        // id advances only after the nested binding exists,
                                                                                                                                                                                                                        // so a null stickyTabs is reported as sticky_tabs
                                                                                                                                                                                                                        // and not as the shimmer ID.
                                                                                                                                                                                                                        id = R.id.sticky_tabs;
                                                                                                                                                                                                                        final TabLayout stickyTabs = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                        if (stickyTabs != null) {
                                                                                                                                                                                                                            // No lookup here: the root itself is cast and
                                                                                                                                                                                                                            // reused, so refreshLayout can never be absent or
                                                                                                                                                                                                                            // named in the exception. A root of another class
                                                                                                                                                                                                                            // throws ClassCastException at this point, before
                                                                                                                                                                                                                            // the testimonial lookups run.
                                                                                                                                                                                                                            final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView;
                                                                                                                                                                                                                            id = R.id.testimonial_dots_indicator;
                                                                                                                                                                                                                            // This lookup and everything after it run only once
                                                                                                                                                                                                                            // the root cast has succeeded.
                                                                                                                                                                                                                            final DotsIndicator testimonialDots = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                            if (testimonialDots != null) {
                                                                                                                                                                                                                                id = R.id.testimonial_label;
                                                                                                                                                                                                                                final AppCompatTextView testimonialLabel = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                if (testimonialLabel != null) {
                                                                                                                                                                                                                                    id = R.id.testimonial_slider;
                                                                                                                                                                                                                                    // Requires the view under testimonial_slider to be a
                                                                                                                                                                                                                                    // ContentWrappingViewPager or a subclass. The
                                                                                                                                                                                                                                    // separate ViewPager lookup for vp_slider comes last
                                                                                                                                                                                                                                    // in the chain.
                                                                                                                                                                                                                                    final ContentWrappingViewPager testimonialSlider = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                    if (testimonialSlider != null) {
                                                                                                                                                                                                                                        id = R.id.txt_best_coupon;
                                                                                                                                                                                                                                        final AppCompatTextView txtBestCoupon = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                        if (txtBestCoupon != null) {
                                                                                                                                                                                                                                            // The one camel-case ID, referenced as
                                                                                                                                                                                                                                            // R.id.txtCartCount. Renaming it in the layout means
                                                                                                                                                                                                                                            // renaming it here too.
                                                                                                                                                                                                                                            id = R.id.txtCartCount;
                                                                                                                                                                                                                                            final AppCompatTextView txtCartCount = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                            if (txtCartCount != null) {
                                                                                                                                                                                                                                                id = R.id.txt_certificate;
                                                                                                                                                                                                                                                final AppCompatTextView txtCertificate = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                if (txtCertificate != null) {
                                                                                                                                                                                                                                                    id = R.id.txt_certificate_description;
                                                                                                                                                                                                                                                    final AppCompatTextView txtCertificateDescription = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                    if (txtCertificateDescription != null) {
                                                                                                                                                                                                                                                        id = R.id.txt_certification_label;
                                                                                                                                                                                                                                                        final AppCompatTextView txtCertificationLabel = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                        if (txtCertificationLabel != null) {
                                                                                                                                                                                                                                                            id = R.id.txt_creator_long_description;
                                                                                                                                                                                                                                                            // The target type is WebView, so the layout must
                                                                                                                                                                                                                                                            // place a WebView under this txt_ ID or the cast
                                                                                                                                                                                                                                                            // fails.
                                                                                                                                                                                                                                                            final WebView txtCreatorLongDescription = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                            if (txtCreatorLongDescription != null) {
                                                                                                                                                                                                                                                                id = R.id.txt_creator_name;
                                                                                                                                                                                                                                                                final AppCompatTextView txtCreatorName = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                if (txtCreatorName != null) {
                                                                                                                                                                                                                                                                    id = R.id.txt_creator_name_2;
                                                                                                                                                                                                                                                                    // txt_creator_name_2 is looked up right after
                                                                                                                                                                                                                                                                    // txt_creator_name. The two locals share a type, so
                                                                                                                                                                                                                                                                    // only their order in the return call keeps them
                                                                                                                                                                                                                                                                    // apart.
                                                                                                                                                                                                                                                                    final AppCompatTextView txtCreatorName2 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                    if (txtCreatorName2 != null) {
                                                                                                                                                                                                                                                                        id = R.id.txt_creator_short_description;
                                                                                                                                                                                                                                                                        final AppCompatTextView txtCreatorShortDescription = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                        if (txtCreatorShortDescription != null) {
                                                                                                                                                                                                                                                                            id = R.id.txt_credit_label;
                                                                                                                                                                                                                                                                            final AppCompatTextView txtCreditLabel = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                            if (txtCreditLabel != null) {
                                                                                                                                                                                                                                                                                id = R.id.txt_description;
                                                                                                                                                                                                                                                                                // The second WebView lookup. It expects a WebView
                                                                                                                                                                                                                                                                                // under txt_description even though the neighbouring
                                                                                                                                                                                                                                                                                // description label is a text view.
                                                                                                                                                                                                                                                                                final WebView txtDescription = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                if (txtDescription != null) {
                                                                                                                                                                                                                                                                                    id = R.id.txt_description_label;
                                                                                                                                                                                                                                                                                    final AppCompatTextView txtDescriptionLabel = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                    if (txtDescriptionLabel != null) {
                                                                                                                                                                                                                                                                                        id = R.id.txt_faqs_label;
                                                                                                                                                                                                                                                                                        final AppCompatTextView txtFaqsLabel = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                        if (txtFaqsLabel != null) {
                                                                                                                                                                                                                                                                                            id = R.id.txt_first_reviewer;
                                                                                                                                                                                                                                                                                            final AppCompatTextView txtFirstReviewer = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                            if (txtFirstReviewer != null) {
                                                                                                                                                                                                                                                                                                id = R.id.txt_language;
                                                                                                                                                                                                                                                                                                final AppCompatTextView txtLanguage = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                                if (txtLanguage != null) {
                                                                                                                                                                                                                                                                                                    id = R.id.txt_learners_count;
                                                                                                                                                                                                                                                                                                    final AppCompatTextView txtLearnersCount = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                                    if (txtLearnersCount != null) {
                                                                                                                                                                                                                                                                                                        id = R.id.txt_long_description;
                                                                                                                                                                                                                                                                                                        final AppCompatTextView txtLongDescription = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                                        if (txtLongDescription != null) {
                                                                                                                                                                                                                                                                                                            id = R.id.txt_long_description_read_more;
                                                                                                                                                                                                                                                                                                            final AppCompatTextView txtLongDescriptionReadMore = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                                            if (txtLongDescriptionReadMore != null) {
                                                                                                                                                                                                                                                                                                                id = R.id.txt_module_count;
                                                                                                                                                                                                                                                                                                                // txt_module_count is checked before
                                                                                                                                                                                                                                                                                                                // txt_modules_label. With both absent, the message
                                                                                                                                                                                                                                                                                                                // names txt_module_count.
                                                                                                                                                                                                                                                                                                                final AppCompatTextView txtModuleCount = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                                                if (txtModuleCount != null) {
                                                                                                                                                                                                                                                                                                                    id = R.id.txt_modules_label;
                                                                                                                                                                                                                                                                                                                    final AppCompatTextView txtModulesLabel = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                                                    if (txtModulesLabel != null) {
                                                                                                                                                                                                                                                                                                                        id = R.id.txt_mrp;
                                                                                                                                                                                                                                                                                                                        final AppCompatTextView txtMrp = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                                                        if (txtMrp != null) {
                                                                                                                                                                                                                                                                                                                            id = R.id.txt_overview_label;
                                                                                                                                                                                                                                                                                                                            final AppCompatTextView txtOverviewLabel = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                                                            if (txtOverviewLabel != null) {
                                                                                                                                                                                                                                                                                                                                id = R.id.txt_price;
                                                                                                                                                                                                                                                                                                                                final AppCompatTextView txtPrice = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                                                                if (txtPrice != null) {
                                                                                                                                                                                                                                                                                                                                    id = R.id.txt_ratings;
                                                                                                                                                                                                                                                                                                                                    final AppCompatTextView txtRatings = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                                                                    if (txtRatings != null) {
                                                                                                                                                                                                                                                                                                                                        id = R.id.txt_short_description;
                                                                                                                                                                                                                                                                                                                                        // The third and last WebView lookup, under
                                                                                                                                                                                                                                                                                                                                        // txt_short_description.
                                                                                                                                                                                                                                                                                                                                        final WebView txtShortDescription = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                                                                        if (txtShortDescription != null) {
                                                                                                                                                                                                                                                                                                                                            id = R.id.txt_tagline;
                                                                                                                                                                                                                                                                                                                                            final AppCompatTextView txtTagline = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                                                                            if (txtTagline != null) {
                                                                                                                                                                                                                                                                                                                                                id = R.id.txt_taxes;
                                                                                                                                                                                                                                                                                                                                                final AppCompatTextView txtTaxes = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                                                                                if (txtTaxes != null) {
                                                                                                                                                                                                                                                                                                                                                    id = R.id.txt_title;
                                                                                                                                                                                                                                                                                                                                                    final AppCompatTextView txtTitle = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                                                                                    if (txtTitle != null) {
                                                                                                                                                                                                                                                                                                                                                        id = R.id.txt_validity;
                                                                                                                                                                                                                                                                                                                                                        final AppCompatTextView txtValidity = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                                                                                        if (txtValidity != null) {
                                                                                                                                                                                                                                                                                                                                                            id = R.id.vp_slider;
                                                                                                                                                                                                                                                                                                                                                            // The final lookup. If every view above exists and
                                                                                                                                                                                                                                                                                                                                                            // only vp_slider is absent, the message names
                                                                                                                                                                                                                                                                                                                                                            // vp_slider.
                                                                                                                                                                                                                                                                                                                                                            final ViewPager viewPagerSlider = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                                                                                            // Reached only when all lookups returned non-null
                                                                                                                                                                                                                                                                                                                                                            // and the shimmer binding was built, which is the
                                                                                                                                                                                                                                                                                                                                                            // sole path that returns a binding.
                                                                                                                                                                                                                                                                                                                                                            if (viewPagerSlider != null) {
                                                                                                                                                                                                                                                                                                                                                                // Arguments follow the constructor's order exactly.
                                                                                                                                                                                                                                                                                                                                                                // rootView is cast again even though refreshLayout
                                                                                                                                                                                                                                                                                                                                                                // already holds the same cast, so the first argument
                                                                                                                                                                                                                                                                                                                                                                // and refreshLayout are one object.
                                                                                                                                                                                                                                                                                                                                                                return new CourseLandingPageBinding((SwipeRefreshLayout) rootView, aboutCreatorCard, aboutCreatorLabel, addUserRatingBar, backButton, back2Button, backgroundView, bottomSection, pickAPlanButton, postReviewButton, viewMoreButton, viewMoreReviewsButton, buyButton, certificateCard, dotsIndicator, emptyView, writeReviewEditText, faqsCard, backShareLayout, profilePicsLayout, cartLayout, highlightsLabel, creatorImage, certificateImage, inactiveTabIndicator, cartIcon, favoriteIcon, shareIcon, bestCouponLayout, creditLabelLayout, keyHighlightsLayout, learnerCountLayout, membershipLayout, outcomesLayout, pickAPlanLayout, ratingsHeaderLayout, modulesCard, outcomeLabel, packageChip, parentScrollView, profilePic1, profilePic2, profilePic3, ratingsCard, ratingsLabel, bottomMainLayout, rootLayout2, tocRecyclerView, faqsRecyclerView, packageCoursesRecyclerView, ratingsRecyclerView, shareIcon2, shimmerLayout, stickyTabs, refreshLayout, testimonialDots, testimonialLabel, testimonialSlider, txtBestCoupon, txtCartCount, txtCertificate, txtCertificateDescription, txtCertificationLabel, txtCreatorLongDescription, txtCreatorName, txtCreatorName2, txtCreatorShortDescription, txtCreditLabel, txtDescription, txtDescriptionLabel, txtFaqsLabel, txtFirstReviewer, txtLanguage, txtLearnersCount, txtLongDescription, txtLongDescriptionReadMore, txtModuleCount, txtModulesLabel, txtMrp, txtOverviewLabel, txtPrice, txtRatings, txtShortDescription, txtTagline, txtTaxes, txtTitle, txtValidity, viewPagerSlider);
                                                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                }
                                                                                                                                                                                                                            }
                                                                                                                                                                                                                        }
                                                                                                                                                                                                                    }
                                                                                                                                                                                                                }
                                                                                                                                                                                                            }
                                                                                                                                                                                                        }
                                                                                                                                                                                                    }
                                                                                                                                                                                                }
                                                                                                                                                                                            }
                                                                                                                                                                                        }
                                                                                                                                                                                    }
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only by falling out of the nested ifs. getResourceName turns the numeric id into
        // its full package-qualified name, so for an absent txt_price the message ends in
        // id/txt_price. No binding is returned on this path, so a caller that wants to carry on
        // has to catch NullPointerException.
        throw new NullPointerException(
            "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)
        ));
    }
}
