/*
 * Shows a year-end sale purchase dialog: a countdown to a configured end date, remote-configured
 * texts and theme, and a selectable list of billing products that leads to a purchase launch.
 * onViewCreated binds the views, registers LiveData observers on the billing client, loads the
 * gift box product JSON and requests a refresh. Each products emission goes through showProducts,
 * which removes duplicates, filters and sorts the list, picks the initial selection and updates
 * the adapter. Loading-state emissions switch between the spinner, the list and the retry state.
 * Taps on a product, retry, show all, terms, close and continue change the same fields these paths
 * read.
 */
package app.billing2;

import billing.ProductItem;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;

import app.analytics.AppEventTracker;
import app.billing.BillingManager;
import app.util.AppUtils;
import app.util.ScreenNavigationStats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class YearEndPurchaseFragment extends DialogFragment {

    /**
     * Set from the KEY_SHOW_ONLY_TRIAL argument and cleared by onShowAllClicked; while true, and
     * when rating is enabled and no product IDs were passed, only the three trial IDs are listed.
     */
    boolean showOnlyTrial = false;
    /**
     * Becomes true only through onShowAllClicked and is passed on to AppEventTracker when the user
     * continues to purchase.
     */
    boolean showAllProducts = false;
    /**
     * Replaced by the KEY_PRODUCT_IDS argument, which can be null when the key is missing. When
     * non-empty it takes priority over every other filter in showProducts.
     */
    private ArrayList productIds = new ArrayList();
    /**
     * Both are tagged in filterVisibleProducts by matching the original_product_key and
     * discounted_product_key values in productJson. They are tagged before any filter rule runs,
     * so a product can be tagged and still be left out of the list.
     */
    private ProductItem originalProduct;
    private ProductItem discountedProduct;
    private TextView titleView;
    private TextView saleTextView;
    private LinearLayout featureRowOne;
    private LinearLayout featureRowTwo;
    private LinearLayout featureRowThree;
    private TextView hoursView;
    private TextView minutesView;
    private TextView secondsView;
    private TextView offerLabelOne;
    private TextView offerLabelTwo;
    private TextView offerLabelThree;

    private LinearLayout timerContainer;
    private ConstraintLayout offerLayout;

    private RecyclerView productList;
    private ImageView closeButton;
    private TextView continueButton;
    private TextView termsView;
    private ConstraintLayout rootLayout;
    private TextView showAllView;
    private ConstraintLayout loadingLayout;
    private Button retryButton;
    private ProductAdapter productAdapter;
    /**
     * The product passed to launchPurchase; null while the retry state is shown. The continue
     * button label depends on it.
     */
    private ProductItem selectedProduct;
    /**
     * The per-app sub-object of the gift box JSON, chosen by package name in loadProductConfig;
     * read only in filterVisibleProducts.
     */
    private JSONObject productJson;
    /**
     * Reused by startCountdown and overwritten with the configured sale end each time it runs.
     */
    private final Calendar saleCalendar = Calendar.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume logs the same screen name again, so a logging pass happens on both create and
        // each resume.
        ScreenNavigationStats.logScreenNavigation(getContext(), "YearEndPurchaseScreen");
        // STYLE_NORMAL keeps the dialog's title and frame handling standard, while
        // PurchaseDialogTheme supplies the look.
        int style = DialogFragment.STYLE_NORMAL;
        int theme = R.style.PurchaseDialogTheme;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_year_end_purchase, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenNavigationStats.logScreenNavigation(getContext(), "YearEndPurchaseScreen");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getBoolean falls back to false when the key is absent. getStringArrayList returns null
        // when the key is absent, which showProducts treats like an empty list.
        if (getArguments() != null) {
            showOnlyTrial = getArguments().getBoolean("KEY_SHOW_ONLY_TRIAL");
            productIds = getArguments().getStringArrayList("KEY_PRODUCT_IDS");
        }
        closeButton = view.findViewById(R.id.btn_close);
        loadingLayout = view.findViewById(R.id.loading_container);
        retryButton = view.findViewById(R.id.btn_retry_product_list);
        termsView = view.findViewById(R.id.btn_terms);
        showAllView = view.findViewById(R.id.btn_show_all_products);
        productList = view.findViewById(R.id.rv_product_list);
        continueButton = view.findViewById(R.id.btn_continue_purchase);
        rootLayout = view.findViewById(R.id.fragment_purchase_container);
        titleView = view.findViewById(R.id.tv_title);
        saleTextView = view.findViewById(R.id.tv_sub_title);
        featureRowOne = view.findViewById(R.id.ll_hours);
        featureRowTwo = view.findViewById(R.id.ll_minutes);
        featureRowThree = view.findViewById(R.id.ll_seconds);
        hoursView = view.findViewById(R.id.hours);
        offerLabelOne = view.findViewById(R.id.tv_offer_hours);
        minutesView = view.findViewById(R.id.minutes);
        offerLabelTwo = view.findViewById(R.id.tv_offer_minutes);
        secondsView = view.findViewById(R.id.seconds);
        offerLabelThree = view.findViewById(R.id.tv_offer_seconds);
        timerContainer = view.findViewById(R.id.llLimitedTimeOffer);
        offerLayout = view.findViewById(R.id.cl_purchase_offer);
        // Needs the views bound above, so it must stay after the findViewById calls.
        applyPromoContent();
        closeButton.setOnClickListener(this::onCloseClicked);
        termsView.setOnClickListener(this::onTermsClicked);
        retryButton.setOnClickListener(this::onRetryClicked);
        showAllView.setOnClickListener(this::onShowAllClicked);
        continueButton.setOnClickListener(this::onPurchaseClicked);
        // The list stays hidden and continue stays disabled until a products or loading emission
        // arrives.
        productList.setVisibility(View.GONE);
        updateContinueButton(false);
        // Observers are registered with the fragment as lifecycle owner, so LiveData delivers
        // values only once the fragment is started. That happens after this method returns, which
        // means productAdapter already exists when showProducts first runs. The refresh in
        // setupRecyclerView happens after registration, so its result reaches these observers.
        observeBillingData();
        loadProductConfig();
        setupRecyclerView();
        startCountdown();
        // Resets the flag that onPurchaseClicked sets, so only a purchase launched from this
        // showing records true.
        AppEventTracker.getInstance().setPurchaseClicked(false);
    }

    /**
     * The remote variant 1 selects the dark theme and every other value selects the light one. The
     * timer digits and labels are set to white in both themes.
     */
    private void applyPromoContent() {
        if (getContext() != null) {
            titleView.setText(RemoteConfigManager.getInstance().getYearEndPurchaseScreenTitle(getContext()));
            saleTextView.setText(RemoteConfigManager.getInstance().getPurchaseScreenSubTitle(getContext()));
            offerLabelOne.setText(getContext().getString(R.string.str_hours));
            offerLabelTwo.setText(getContext().getString(R.string.str_minutes));
            offerLabelThree.setText(getContext().getString(R.string.str_seconds));
            offerLabelOne.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            offerLabelTwo.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            offerLabelThree.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            hoursView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            minutesView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            secondsView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }
        // Runs even when getContext() is null; both theme methods return early in that case.
        if (RemoteConfigManager.getInstance().getYearEndSalePurchaseScreenVariant(getContext()) == 1) {
            applyDarkTheme();
        } else {
            applyLightTheme();
        }
    }

    private void setupRecyclerView() {
        // The adapter calls onProductSelected with the tapped item and its current list.
        productAdapter = new ProductAdapter(this::onProductSelected);
        productList.setHasFixedSize(true);
        productList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        productList.setAdapter(productAdapter);
        loadProducts();
    }

    /**
     * The sale ends at 23:59:59.999 on the configured year, month and day, in the device's default
     * time zone. Calendar.MONTH is zero-based, so the configured month value is used as a
     * zero-based month.
     */
    private void startCountdown() {
        saleCalendar.set(Calendar.YEAR, RemoteConfigManager.getInstance().getYearOfPurchaseScreen(getContext()));
        saleCalendar.set(Calendar.MONTH, RemoteConfigManager.getInstance().getMonthOfPurchaseScreen(getContext()));
        saleCalendar.set(Calendar.DAY_OF_MONTH, RemoteConfigManager.getInstance().getDayOfPurchaseScreen(getContext()));
        saleCalendar.set(Calendar.HOUR_OF_DAY, 23);
        saleCalendar.set(Calendar.MINUTE, 59);
        saleCalendar.set(Calendar.SECOND, 59);
        saleCalendar.set(Calendar.MILLISECOND, 999);

        // The duration is the remaining time to that end, with ticks every second. The timer is
        // not kept in a field.
        CountDownTimer timer = new CountDownTimer(saleCalendar.getTimeInMillis() - System.currentTimeMillis(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Hours are not wrapped at 24, so long durations show more than two digits.
                // Example: 90,061,000 ms gives 90,061,000 / 3,600,000 = 25 hours, 1,501 % 60 = 1
                // minute and 90,061 % 60 = 1 second, shown as "25", "01", "01".
                long hour = (millisUntilFinished / (1000 * 60 * 60));
                long minute = (millisUntilFinished / (1000 * 60)) % 60;
                long second = (millisUntilFinished / 1000) % 60;
                hoursView.setText(String.format("%02d", hour));
                minutesView.setText(String.format("%02d", minute));
                secondsView.setText(String.format("%02d", second));
            }

            @Override
            public void onFinish() {
                // A detached fragment has no activity; returning here skips all view and context
                // work.
                if (getActivity() == null) {
                    return;
                }
                // Moves the offer block down 50 pixels, since layout-param margins are in pixels,
                // to fill the space left by hiding the timer.
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) offerLayout.getLayoutParams();
                params.topMargin = 50;
                offerLayout.setLayoutParams(params);
                timerContainer.setVisibility(View.GONE);
                try {
                    // requireContext throws IllegalStateException when no context is attached,
                    // which the catch turns into fixed fallback texts.
                    Context context = requireContext();
                    titleView.setText(RemoteConfigManager.getInstance().getNewPurchaseScreenTitleAfterEndTime(context));
                    saleTextView.setText(RemoteConfigManager.getInstance().getPurchaseScreenSubTitleAfterEndTime(context));
                } catch (IllegalStateException e) {
                    titleView.setText("New Year Sale!!");
                    saleTextView.setText("Limited Time Offer!");
                }
            }
        };
        timer.start();
    }

    private void loadProducts() {
        // Only asks for a refresh; the results arrive through the LiveData observers registered in
        // observeBillingData.
        BillingManager.getInstance().getBillingClient(requireContext()).refreshPurchases();
    }

    private void observeBillingData() {
        BillingManager.getInstance().getBillingClient(requireContext()).getProductsLiveData()
                .observe(this, purchases -> showProducts((List) purchases));
        BillingManager.getInstance().getBillingClient(requireContext())
                .getLoadingState()
                .observe(this, isLoading -> onLoadingChanged((Boolean) isLoading));
    }

    /**
     * Filter choice, in priority order: an explicit product ID list, then the trial-only list when
     * showOnlyTrial is set and rating is enabled, then filterVisibleProducts. A null, empty or
     * fully filtered list leads to the retry state.
     */
    private void showProducts(List productDetailList) {
        if (productDetailList != null && !productDetailList.isEmpty()) {
            List filteredProducts = removeDuplicates(productDetailList);
            List finalProducts = new ArrayList();
            if (productIds != null && !productIds.isEmpty()) {
                finalProducts = filterByProductIds(filteredProducts, productIds);
            } else {
                if (showOnlyTrial && AppUtils.isRatingEnabled(getActivity())) {
                    finalProducts = filterEligibleProducts(filteredProducts);
                } else {
                    finalProducts = filterVisibleProducts(filteredProducts);
                }
            }

            if (!finalProducts.isEmpty()) {
                // Clears the previous selection flag so an old item kept by the adapter does not
                // stay marked.
                if (selectedProduct != null) {
                    selectedProduct.setSelected(false);
                }
                boolean selectionFound = false;
                // Selects the product whose ID equals the remote initial option. If none matches,
                // the first item after sorting is selected. With duplicates removed, at most one
                // item matches, unless the passed ID list repeats an ID.
                for (Object productObject : finalProducts) {
                    ProductItem product = (ProductItem) productObject;
                    if (product.getProductId().equals(RemoteConfigManager.getInstance().getInitialSelectedProductOption(getContext()))) {
                        selectedProduct = product;
                        product.setSelected(true);
                        selectionFound = true;
                    }
                }
                if (!selectionFound) {
                    ((ProductItem) finalProducts.get(0)).setSelected(true);
                    selectedProduct = (ProductItem) finalProducts.get(0);
                }

                // The compare and highlight products are whatever filterVisibleProducts last
                // tagged. They may be null, or left over from an earlier pass when another filter
                // path was used.
                productAdapter.setProducts(finalProducts);
                productAdapter.setCompareProduct(originalProduct);
                productAdapter.setHighlightProduct(discountedProduct);
                retryButton.setVisibility(View.GONE);
                productList.setVisibility(View.VISIBLE);
                updateContinueButton(selectedProduct != null);
                setSectionVisible(true);
            } else {
                showRetryState();
            }
        } else {
            showRetryState();
        }
    }

    /**
     * Keeps an item only if it passes every rule below; the first rule that matches drops it, and
     * the result is sorted. The rules come in pairs: rating enabled hides the three without-trial
     * IDs and rating disabled hides the three trial IDs; the introductory flag hides either the
     * two one-year IDs or the yearly intro ID. hasLifetimeAccess decides which of the two lifetime
     * IDs is hidden. Single remote flags then gate each remaining product ID one by one.
     */
    private List filterVisibleProducts(List productDetailList) {
        List finalProducts = new ArrayList();
        if (productDetailList == null) {
            return finalProducts;
        }
        for (Object objectItem : productDetailList) {
            ProductItem item = (ProductItem) objectItem;
            // Every input item is deselected, including the ones dropped, so no stale selection
            // survives a refresh.
            item.setSelected(false);
            try {
                // Any failure here, such as a missing key, a non-string value or productJson never
                // having been set, is swallowed, so the item is simply not tagged.
                if (productJson.getString("original_product_key").equalsIgnoreCase(item.getProductId())) {
                    originalProduct = item;
                } else if (productJson.getString("discounted_product_key").equalsIgnoreCase(item.getProductId())) {
                    discountedProduct = item;
                }
            } catch (Exception ignore) {
            }

            // This is the AppUtils check, separate from this class's own isAdRemoverProduct;
            // matching IDs are never listed here.
            if (AppUtils.isAdRemoverProduct(item.getProductId())) {
                continue;
            }

            if (AppUtils.isRatingEnabled(getContext()) && isOneMonthPremium(item)) {
                continue;
            }
            if (!AppUtils.isRatingEnabled(getContext()) && isAdRemoverProduct(item)) {
                continue;
            }

            if (RemoteConfigManager.getInstance().canShowIntroductoryProduct(getContext()) && isOneYearPremium(item)) {
                continue;
            }
            if (!RemoteConfigManager.getInstance().canShowIntroductoryProduct(getContext()) && isYearlyIntroProduct(item)) {
                continue;
            }

            if (hasLifetimeAccess() &&
                    item.getProductId().equals("com.draranor.audio_cutter_ad_remover_for_lifetime")) {
                continue;
            }

            if (!hasLifetimeAccess() &&
                    item.getProductId().equals("com.draranor.audio_cutter_lifetime_product_for_ad_free")) {
                continue;
            }

            // Special-price lifetime products are shown only when the gift box is enabled and
            // hasLifetimeAccess is false.
            if (AppUtils.isSpecialPriceLifetime(item.getProductId())) {
                if (!RemoteConfigManager.getInstance().canShowInAppGiftBox(getContext())
                        || hasLifetimeAccess()) {
                    continue;
                }
            }

            // With the gift box enabled, this lifetime ID is hidden so it does not appear next to
            // the special-price product.
            if (item.getProductId().equals("com.draranor.audio_cutter_ad_remover_for_lifetime") &&
                    RemoteConfigManager.getInstance().canShowInAppGiftBox(getContext())) {
                continue;
            }
            if (item.getProductId().equals("com.draranor.audio_cutter_ad_remover") &&
                    !RemoteConfigManager.getInstance().canShowMonthlyTrialProduct(getContext())) {
                continue;
            }
            if (item.getProductId().equals("audio_cutter_one_year_premium_sub") &&
                    !RemoteConfigManager.getInstance().canShowYearlyTrialProduct(getContext())) {
                continue;
            }
            if (item.getProductId().equals("weekly_trial") &&
                    !RemoteConfigManager.getInstance().canShowWeeklyTrialProduct(getContext())) {
                continue;
            }

            if (item.getProductId().equals("audio_cutter_one_month_premium_sub") &&
                    !RemoteConfigManager.getInstance().canShowMonthlyWithoutTrialProduct(getContext())) {
                continue;
            }
            if (item.getProductId().equals("com.draranor.audio_cutter_ad_remover_for_one_year") &&
                    !RemoteConfigManager.getInstance().canShowYearlyWithoutTrialProduct(getContext())) {
                continue;
            }
            if (item.getProductId().equals("weekly_no_trial") &&
                    !RemoteConfigManager.getInstance().canShowWeeklyWithoutTrial(getContext())) {
                continue;
            }


            if (item.getProductId().equals("yearly_pack_with_introductory_price") &&
                    !RemoteConfigManager.getInstance().canShowYearlyIntroductoryProduct(getContext())) {
                continue;

            }
            finalProducts.add(item);
        }
        sortProducts(finalProducts);
        return finalProducts;
    }

    /**
     * The output follows the order of the passed IDs, not the billing order, and is not sorted.
     * IDs with no matching product are skipped, and an ID listed twice adds its product twice.
     */
    private List filterByProductIds(List productDetailList, ArrayList productIds) {
        List filteredProducts = new ArrayList();
        if (productDetailList == null) {
            return filteredProducts;
        }
        // The unchecked cast assumes the argument list holds strings, as getStringArrayList
        // provides.
        for (String productId : (ArrayList<String>) productIds) {
            for (Object objectItem : productDetailList) {
                ProductItem item = (ProductItem) objectItem;
                item.setSelected(false);
                if (item.getProductId().equals(productId)) {
                    filteredProducts.add(item);
                }
            }
        }
        return filteredProducts;
    }

    /**
     * Keeps only the three IDs matched by isAdRemoverProduct, sorted by sortProducts.
     */
    private List filterEligibleProducts(List productDetailList) {
        List eligibleProducts = new ArrayList();
        if (productDetailList == null) {
            return eligibleProducts;
        }
        for (Object objectItem : productDetailList) {
            ProductItem item = (ProductItem) objectItem;
            item.setSelected(false);
            if (isAdRemoverProduct(item)) {
                eligibleProducts.add(item);
            }
        }
        sortProducts(eligibleProducts);
        return eligibleProducts;
    }

    /**
     * Keeps the first item seen for each product ID and keeps the input order. Example: IDs [a, b,
     * a] give [a, b].
     */
    private List removeDuplicates(List list) {
        if (list == null) {
            return null;
        }
        Set set = new HashSet<>();
        List removed = new ArrayList();
        for (ProductItem item : (List<ProductItem>) list) {
            String productId = item.getProductId();
            if (!set.contains(productId)) {
                set.add(productId);
                removed.add(item);
            }
        }
        return removed;
    }
    
    /**
     * True for the three IDs that filterVisibleProducts gates with the monthly, yearly and weekly
     * trial flags. It also picks the free-trial continue label and controls whether the show-all
     * link can appear.
     */
    private boolean isAdRemoverProduct(ProductItem productItem) {
        return productItem.getProductId().equals("com.draranor.audio_cutter_ad_remover") ||
                productItem.getProductId().equals("audio_cutter_one_year_premium_sub") ||
                productItem.getProductId().equals("weekly_trial");
    }

    /**
     * True for the three IDs that filterVisibleProducts gates with the without-trial flags, the
     * yearly one included.
     */
    private boolean isOneMonthPremium(ProductItem productItem) {
        return productItem.getProductId().equals("audio_cutter_one_month_premium_sub") ||
                productItem.getProductId().equals("com.draranor.audio_cutter_ad_remover_for_one_year") ||
                productItem.getProductId().equals("weekly_no_trial");
    }

    private boolean isOneYearPremium(ProductItem productItem) {
        return productItem.getProductId().equals("audio_cutter_one_year_premium_sub") ||
                productItem.getProductId().equals("com.draranor.audio_cutter_ad_remover_for_one_year");
    }

    private boolean isYearlyIntroProduct(ProductItem productItem) {
        return productItem.getProductId().equals("yearly_pack_with_introductory_price");
    }

    /**
     * The show-all link appears only when the list is shown, showOnlyTrial is still set, and the
     * adapter holds at least one trial ID.
     */
    private void setSectionVisible(boolean isVisible) {
        termsView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        continueButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible && showOnlyTrial && hasAdRemoverInList()) {
            showAllView.setVisibility(View.VISIBLE);
        } else {
            showAllView.setVisibility(View.GONE);
        }
    }

    /**
     * Delegates to AppUtils.isTutorialShown. The result switches which lifetime ID is hidden and
     * also blocks the special-price lifetime product.
     */
    private boolean hasLifetimeAccess() {
        return AppUtils.isTutorialShown(getContext());
    }

    private void showRetryState() {
        selectedProduct = null;
        retryButton.setVisibility(View.VISIBLE);
        productList.setVisibility(View.GONE);
        setSectionVisible(false);
        updateContinueButton(false);
    }

    /**
     * When loading ends, the list is shown first. If the adapter is still empty, meaning no
     * products emission has filled it, the retry state replaces the list.
     */
    private void onLoadingChanged(Boolean isLoading) {
        if (isLoading) {
            retryButton.setVisibility(View.GONE);
            productList.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            setSectionVisible(false);
            updateContinueButton(false);
        } else {
            productList.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            updateContinueButton(selectedProduct != null);
            if (productAdapter != null && productAdapter.getItemCount() == 0) {
                showRetryState();
            }
        }
    }

    /**
     * Items are compared by reference, so exactly the tapped instance stays selected. Passing the
     * same list back to the adapter redraws the selection marks.
     */
    private void onProductSelected(ProductItem clickedItem, List productItems) {
        clickedItem.setSelected(true);
        selectedProduct = clickedItem;
        for (Object objectItem : productItems) {
            ProductItem item = (ProductItem) objectItem;
            item.setSelected(item == clickedItem);
        }
        productAdapter.setProducts(productItems);
        updateContinueButton(true);
    }

    private void onCloseClicked(View view) {
        dismissAllowingStateLoss();
    }

    private void onTermsClicked(View view) {
        AppUtils.showSimpleDialog(getContext(),
                getResources().getString(R.string.terms_and_condition_message_title),
                getResources().getString(R.string.terms_and_condition_message_body),
                false, null);
    }

    /**
     * Reloads the gift box config before refreshing, so the next products emission can tag the
     * compare and highlight products again.
     */
    private void onRetryClicked(View view) {
        retryButton.setVisibility(View.GONE);
        loadProductConfig();
        loadProducts();
    }

    /**
     * Clearing showOnlyTrial makes the next emission use filterVisibleProducts, unless a product
     * ID list was passed, since that branch comes first.
     */
    private void onShowAllClicked(View view) {
        showAllProducts = true;
        showOnlyTrial = false;
        showAllView.setVisibility(View.GONE);
        FirebaseAnalytics.getInstance(getContext()).logEvent("SHOW_ALL_PRODUCTS_CLICKED", new Bundle());
        loadProducts();
    }

    private void onPurchaseClicked(View view) {
        AppEventTracker.getInstance().setPurchaseClicked(true);
        AppEventTracker.getInstance().setShowAllProducts(showAllProducts);
        // Reports the original argument value, not the field, so a user who tapped show all is
        // still reported with the value passed in.
        if (getArguments() != null) {
            AppEventTracker.getInstance().setShowOnlyTrial(getArguments().getBoolean("KEY_SHOW_ONLY_TRIAL", false));
        } else {
            AppEventTracker.getInstance().setShowOnlyTrial(false);
        }
        BillingManager.getInstance().setUserId("YearEndPurchaseScreen");
        // Reachable only while continue is enabled, which requires a selected product. The dialog
        // is dismissed right after the launch call.
        BillingManager.getInstance().launchPurchase(getActivity(), selectedProduct);
        dismissAllowingStateLoss();
    }

    // Weekly products come first; lifetime and gift box products go last; the rest is ordered by price.
    private void sortProducts(List products) {
        // Checks run in this order, so weekly_trial sorts before weekly_no_trial, and both sort
        // before the price-ordered middle. Lifetime IDs and special-price lifetime products sort
        // to the end.
        Collections.sort((List<ProductItem>) products, (firstItem, secondItem) -> {
            if (firstItem.getProductId().equals("weekly_trial")) {
                return -1;
            }
            if (secondItem.getProductId().equals("weekly_trial")) {
                return 1;
            }
            if (firstItem.getProductId().equals("weekly_no_trial")) {
                return -1;
            }
            if (secondItem.getProductId().equals("weekly_no_trial")) {
                return 1;
            }
            if (firstItem.getProductId().equals("com.draranor.audio_cutter_lifetime_product_for_ad_free")) {
                return 1;
            }

            if (secondItem.getProductId().equals("com.draranor.audio_cutter_lifetime_product_for_ad_free")) {
                return -1;
            }

            if (firstItem.getProductId().equals("com.draranor.audio_cutter_ad_remover_for_lifetime")) {
                return 1;
            }
            if (secondItem.getProductId().equals("com.draranor.audio_cutter_ad_remover_for_lifetime")) {
                return -1;
            }
            if (AppUtils.isSpecialPriceLifetime(firstItem.getProductId())) {
                return 1;
            }
            if (AppUtils.isSpecialPriceLifetime(secondItem.getProductId())) {
                return -1;
            }
            // Prices are cut to whole units before they are subtracted. Example: 4,990,000 micros
            // gives 4 and 12,490,000 micros gives 12, so 4 − 12 = −8 and the cheaper item comes
            // first. Items at 4.49 and 4.99 both give 4 and compare equal; Collections.sort is
            // stable, so they keep their earlier order.
            return (int) (firstItem.getPriceMicros() / 1E06) - (int) (secondItem.getPriceMicros() / 1E06);
        });
    }

    private void loadProductConfig() {
        // Remote config init is only started here; the gift box value is read right away from
        // whatever the manager holds now.
        RemoteConfigManager.getInstance().initRemoteConfigAsync(getActivity());
        String productGson = RemoteConfigManager.getInstance().getGiftBoxProduct(getContext());
        try {
            // The whole parsed object is assigned before the per-app key is read. If that key is
            // missing, JSONException leaves productJson as the full object. If parsing fails, the
            // previous value stays.
            productJson = new JSONObject(productGson);
            String packageName = AppUtils.getAppPackageName(getActivity());
            if (packageName.equalsIgnoreCase("com.draranor.audio_video_manager")) {
                productJson = productJson.getJSONObject("AVM_PRODUCT");
            } else if (packageName.equalsIgnoreCase("com.draranor.video_converter")) {
                productJson = productJson.getJSONObject("VIDEO_CONVERTER_PRODUCT");
            } else if (packageName.equalsIgnoreCase("com.draranor.audio_cutter")) {
                productJson = productJson.getJSONObject("AUDIO_CUTTER_PRODUCT");
            } else {
                // An unknown package gets an empty object, so every key lookup in
                // filterVisibleProducts throws and is swallowed.
                productJson = new JSONObject();
            }
        } catch (JSONException exception) {

        }
    }

    /**
     * Reads the adapter's current list, so it reflects the last setProducts call, not the list
     * being built.
     */
    private boolean hasAdRemoverInList() {
        if (productAdapter == null) {
            return false;
        }
        List products = productAdapter.getProductsOrEmpty();
        for (Object objectItem : products) {
            ProductItem item = (ProductItem) objectItem;
            if (isAdRemoverProduct(item)) {
                return true;
            }
        }
        return false;
    }

    private void applyLightTheme() {
        if (getContext() == null) {
            return;
        }
        showAllView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        rootLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_purchase_dialog));
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.light_theme_color));
        saleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        featureRowOne.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_light_purchase_feature_row_background));
        featureRowTwo.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_light_purchase_feature_row_background));
        featureRowThree.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_light_purchase_feature_row_background));
        continueButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_continue_purchase_button));
        termsView.setTextColor(ContextCompat.getColor(getContext(), R.color.black_two));
    }

    private void applyDarkTheme() {
        if (getContext() == null) {
            return;
        }
        showAllView.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_theme_text_color));
        rootLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_dark_purchase_dialog));
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_theme_color));
        saleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_theme_text_color));
        featureRowOne.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_dark_purchase_feature_row_background));
        featureRowTwo.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_dark_purchase_feature_row_background));
        featureRowThree.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_dark_purchase_feature_row_background));
        continueButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_dark_continue_purchase_button));
        termsView.setTextColor(ContextCompat.getColor(getContext(), R.color.white_two));
    }

    /**
     * The short-circuit means isAdRemoverProduct runs only when the button is enabled. Every
     * caller passes true only when selectedProduct is non-null.
     */
    private void updateContinueButton(boolean isEnabled) {
        continueButton.setEnabled(isEnabled);
        if (isEnabled && isAdRemoverProduct(selectedProduct)) {
            continueButton.setText(getString(R.string.str_continue_for_free_trial));
        } else {
            continueButton.setText(getString(R.string.str_continue));
        }
    }
}
