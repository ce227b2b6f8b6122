/*
 * A full-screen purchase dialog that lists billing products, lets the user pick one and launches
 * the purchase for it. onViewCreated reads the arguments, binds views and click handlers, starts
 * the category carousel animation, subscribes to the billing client's product and loading
 * LiveData, then loads product config and asks for a purchase refresh. Loaded products go through
 * showProducts, which removes duplicates, filters by argument IDs, trial mode or availability,
 * preselects one product and hands the list to the adapter. selectedProduct is shared by the
 * purchase button text, the price summary and the purchase launch, and the empty state clears it.
 */
package app.billing2;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.billing.ui.ProductAdapter;
import app.analytics.AppEventTracker;
import app.billing.BillingManager;
import billing.ProductFilter;
import billing.ProductItem;
import app.util.AppUtils;
import app.util.ScreenNavigationStats;

public class PurchaseFragment extends DialogFragment implements CategoryAdapter.PositionListener {

    /**
     * showOnlyTrial comes from the arguments. The show-all button sets showAllProducts and clears
     * showOnlyTrial.
     */
    boolean showOnlyTrial = false;
    boolean showAllProducts = false;
    /**
     * Product IDs from the arguments. When non-empty they override every other filter in
     * showProducts; the argument read can also leave this null.
     */
    private ArrayList productIds = new ArrayList();
    private ProductFilter productFilter = new ProductFilter();

    private RecyclerView productList;
    private ProductAdapter productAdapter;
    private ProductItem selectedProduct;
    private ImageButton closeButton;
    private LinearLayout emptyStateLayout;
    private Button retryButton;
    private TextView titleText;
    private TextView subtitleText;
    private RecyclerView carouselList;
    private CategoryAdapter carouselAdapter;
    private TextView purchaseButtonText;
    private ConstraintLayout purchaseLayout;
    private TextView priceSummaryText;

    private TextView showAllButton;

    // Scroll speed scales with the carousel's total scroll range
    private class CarouselSmoothScroller extends LinearSmoothScroller {
        /**
         * Base figure for the speed per pixel; scrollToStart passes 2000.
         */
        private final float mScrollSpeed;

        CarouselSmoothScroller(Context context, float scrollSpeed) {
            super(context);
            mScrollSpeed = scrollSpeed;
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel equal the speed divided by the total scroll range, e.g. 2000
            // / 4000 px = 0.5 ms. A scroll across the whole range therefore takes about 2000 ms,
            // whatever the length of the list.
            return mScrollSpeed / carouselList.computeVerticalScrollRange();
        }
    }


    /**
     * The running package name selects the category set: one package gets video categories, a
     * second gets all categories, and any other gets audio categories.
     */
    private ArrayList<FormatCategory> buildCarouselItems() {
        String appName = AppUtils.getAppPackageName(getActivity());
        if (appName.equalsIgnoreCase("com.draranor.audio_video_manager")) {
            return FormatCategory.buildVideoCategories(getResources().getStringArray(R.array.video_categories));
        } else if (appName.equalsIgnoreCase("com.draranor.video_converter")) {
            return FormatCategory.buildOtherCategories(getResources().getStringArray(R.array.all_categories));
        } else {
            return FormatCategory.buildAudioCategories(getResources().getStringArray(R.array.audio_categories));
        }
    }

    /**
     * Both observers use the fragment as lifecycle owner, so values arrive only once it is
     * started, after onViewCreated has created the adapter.
     */
    private void observeProducts() {
        BillingManager.getInstance().getBillingClient(requireContext()).getProductsLiveData().observe(
                this,
                productItems -> onProductsLoaded((List<ProductItem>) productItems)
        );

        BillingManager.getInstance().getBillingClient(requireContext()).getLoadingState().observe(
                this,
                isLoading -> onLoadingStateChanged(isLoading)
        );
    }

    private void setupProductList() {

        // A tap on a row goes to onProductSelected, which moves the selection flag and enables the
        // purchase button.
        productAdapter = new ProductAdapter(productItem -> onProductSelected(productItem));
        productList.setHasFixedSize(true);
        productList.setLayoutManager(
                new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)
        );
        productList.setItemAnimator(new DefaultItemAnimator());
        productList.setAdapter(productAdapter);
        // The refresh result comes back through the observers registered in observeProducts, not
        // through a return value.
        productFilter.refreshPurchases(getContext());
    }


    /**
     * A null or empty delivery switches to the retry state.
     */
    private void onProductsLoaded(List<ProductItem> products) {
        if (products == null || products.isEmpty()) {
            showEmptyState();
            return;
        }
        showProducts(products);
    }

    /**
     * While loading, the empty-state layout serves as the placeholder and the button is disabled.
     * When loading finishes, the list is shown and an adapter that is still empty falls back to
     * the retry state.
     */
    private void onLoadingStateChanged(Boolean isLoading) {
        if (isLoading) {
            retryButton.setVisibility(View.GONE);
            productList.setVisibility(View.GONE);
            emptyStateLayout.setVisibility(View.VISIBLE);
            setContentVisible(false);
            updatePurchaseButton(false);
        } else {

            productList.setVisibility(View.VISIBLE);
            emptyStateLayout.setVisibility(View.GONE);
            updatePurchaseButton(selectedProduct != null);
            if ((productAdapter != null) && (productAdapter.getItemCount()==0)) {
                showEmptyState();
            }

        }
    }

    /**
     * The old product is unflagged before the new one is flagged, and a full refresh redraws both
     * rows.
     */
    private void onProductSelected(ProductItem productItem) {
        if (selectedProduct != null) {
            selectedProduct.setSelected(false);
        }
        selectedProduct = productItem;
        selectedProduct.setSelected(true);
        productAdapter.notifyDataSetChanged();
        updatePurchaseButton(true);
    }

    private void onCloseClicked(View view) {
         dismissAllowingStateLoss();
    }

    private void onTitleClicked(View view) {
       AppUtils.showSimpleDialog(getContext(),
                getResources().getString(R.string.purchase_safety_dialog_heading) ,
                getResources().getString(R.string.purchase_safety_dialog_description),
                false,null);
    }

    /**
     * Config is reloaded before the refresh so the next delivery to showProducts uses fresh
     * settings.
     */
    private void onRetryClicked(View view) {
        retryButton.setVisibility(View.GONE);
        productFilter.loadProductConfig(getActivity());
        productFilter.refreshPurchases(getContext());
    }

    /**
     * After this, showProducts takes the availability filter unless argument IDs were given,
     * because showOnlyTrial is now false.
     */
    private void onShowAllClicked(View view) {
        showAllProducts = true;
        showOnlyTrial = false;
        showAllButton.setVisibility(View.GONE);
        FirebaseAnalytics.getInstance(getContext()).logEvent("SHOW_ALL_PRODUCTS_CLICKED", new Bundle());
        productFilter.refreshPurchases(getContext());
    }

    /**
     * The button is enabled only with a selection, and the tracker flags are recorded before the
     * purchase is launched for selectedProduct. The dialog closes immediately after the launch.
     */
    private void onPurchaseClicked(View view) {
        AppEventTracker.getInstance().setPurchaseClicked(true);
        AppEventTracker.getInstance().setShowAllProducts(showAllProducts);
        if (getArguments()!=null) {
            AppEventTracker.getInstance().setShowOnlyTrial(getArguments().getBoolean("KEY_SHOW_ONLY_TRIAL", false));
        } else {
            AppEventTracker.getInstance().setShowOnlyTrial(false);
        }
         BillingManager.getInstance().setUserId("InAppPurchaseFragment");
        BillingManager.getInstance().launchPurchase(getActivity(), selectedProduct);
        dismissAllowingStateLoss();
    }

    /**
     * Runs after setupCarousel has jumped to the last item, so this scroll travels the whole list
     * back to position 0.
     */
    private void scrollToStart(LinearLayoutManager layoutManager) {
        CarouselSmoothScroller smoothScroller = new CarouselSmoothScroller(carouselList.getContext(), 2000f);

        smoothScroller.setTargetPosition(0);
        layoutManager.startSmoothScroll(smoothScroller);
    }

    private void showEmptyState() {


        selectedProduct = null;
        retryButton.setVisibility(View.VISIBLE);
        productList.setVisibility(View.GONE);
        setContentVisible(false);
        updatePurchaseButton(false);
    }

    private void setupCarousel() {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        carouselList.setLayoutManager(linearLayoutManager);
        carouselList.setHasFixedSize(true);

        carouselAdapter = new CategoryAdapter(getActivity());
        carouselAdapter.setItems(buildCarouselItems());
        carouselAdapter.setListener(this);
        carouselList.setAdapter(carouselAdapter);
        // Jump to the last item, then scroll back to the first one
        carouselList.scrollToPosition(carouselAdapter.getItemCount() - 1);
        // Posting delays the smooth scroll until the jump to the last item has been laid out, so
        // positions and the scroll range are known.
        carouselList.post(() -> scrollToStart(linearLayoutManager));
    }

    @Override
    public void onScrollRequested(int position) {
        if (carouselList != null) {
            // Positions past the end are clamped to the last index, e.g. 7 with 5 items scrolls to
            // 4.
            carouselList.scrollToPosition(position >= carouselAdapter.getItemCount() ? carouselAdapter.getItemCount() - 1 : position);
        }
    }

    /**
     * Filter priority is: explicit IDs first, then ad removers when trial-only mode and rating are
     * both on, otherwise the availability filter.
     */
    private void showProducts(List<ProductItem> products) {

        products = productFilter.removeDuplicates(products);
        List<ProductItem> availableProducts = new ArrayList<>();
        if (productIds != null && !productIds.isEmpty()) {
            availableProducts = productFilter.getItemsByIds(products, productIds);

        } else if (showOnlyTrial && AppUtils.isRatingEnabled(getActivity())) {
            availableProducts = productFilter.filterAdRemovers(products);
        } else {
            availableProducts = productFilter.filterAvailable(products, getContext());
        }

        if (availableProducts.isEmpty()) {
            showEmptyState();
            return;
        }

        // The previous selection is unflagged, because the new list may hold the same product
        // objects.
        if (selectedProduct != null) {
            selectedProduct.setSelected(false);
        }
        boolean isSelected = false;

        // Every product matching the remote-config ID is flagged. If several match, the last one
        // becomes selectedProduct.
        for (ProductItem product : availableProducts) {
            if (product.getProductId().equals(RemoteConfigManager.getInstance().getInitialSelectedProductOption(getContext()))) {
                selectedProduct = product;
                product.setSelected(true);
                isSelected = true;
            }
        }
        // Without a match the first product is selected; the list cannot be empty here because of
        // the check above.
        if (!isSelected) {
            availableProducts.get(0).setSelected(true);
            selectedProduct = availableProducts.get(0);
        }

        productAdapter.setItems(availableProducts);
        productAdapter.setReferenceProduct(productFilter.getOriginalProduct());
        productAdapter.setSelectedProduct(productFilter.getDiscountedProduct());
        retryButton.setVisibility(View.GONE);
        productList.setVisibility(View.VISIBLE);
        updatePurchaseButton(selectedProduct != null);
        setContentVisible(true);
    }

    private void updatePurchaseButton(boolean isEnabled) {
        purchaseLayout.setEnabled(isEnabled);
        // The ad-free text appears only for an enabled button with an ad-remover selection; every
        // other case, including a disabled button, shows the trial text.
        if (isEnabled && productFilter.isAdRemover(selectedProduct)) {
            purchaseButtonText.setText(getString(R.string.google_play_product_subscription_ad_free));
        } else {
            purchaseButtonText.setText(getString(R.string.purchase_limited_time_Free_product_item_view_only_price_limited_purchase_priced_try_for_3_days));
        }
        // With no selected product the summary is hidden. Any other exception here is only logged
        // and leaves the summary text as it was.
        try {
            if (selectedProduct != null && selectedProduct.getIntroPriceMicros() > 0) {

                int cycleCount = selectedProduct.getCycleCount();
                double introPrice = selectedProduct.getIntroPriceMicros() / 1000000d;
                double price = selectedProduct.getPriceMicros() / 1000000d;
                String buttonTitle = selectedProduct.getTitle();
                // Whole amounts lose their decimals, e.g. 5.0 becomes "5" and 4.5 becomes "4.50".
                String introPriceString = Math.floor(introPrice) == introPrice ? String.valueOf((int) introPrice) : String.format(Locale.US, "%.2f", introPrice);
                String priceString = Math.floor(price) == price ? String.valueOf((int) price) : String.format(Locale.US, "%.2f", price);
                // A single cycle gives an empty string, so the summary shows no count, and 3
                // cycles give "3".
                String cycleString = cycleCount == 1 ? "" : String.valueOf(cycleCount);
                // Uses the default locale and four arguments: cycle text, month label, title plus
                // intro price, and title plus regular price.
                priceSummaryText.setText(String.format(getString(R.string.purchase_limited_time_Free_product_item_view_only_price_limited_purchase_priced), cycleString, getString(R.string.product_item_title_month_label), buttonTitle+introPriceString, buttonTitle+priceString));
                priceSummaryText.setVisibility(View.VISIBLE);
            } else {
                priceSummaryText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setContentVisible(boolean visible) {
        titleText.setVisibility(visible ? View.VISIBLE : View.GONE);
        subtitleText.setVisibility(visible ? View.VISIBLE : View.GONE);
        purchaseLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

        // The show-all button appears only with visible content in trial-only mode when the
        // adapter holds an ad remover.
        if (visible && showOnlyTrial && productFilter.containsAdRemover(productAdapter)) {
            showAllButton.setVisibility(View.VISIBLE);
        } else {
            showAllButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Navigation is logged here and again in onResume, so the first display logs twice.
        ScreenNavigationStats.logScreenNavigation(getContext(), "InAppPurchaseFragment");
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle_FullWidthFullHeight);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_purchase, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenNavigationStats.logScreenNavigation(getContext(), "InAppPurchaseFragment");
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        if (getArguments() != null) {
            // getBoolean defaults to false. A missing ID list makes productIds null, which
            // showProducts checks.
            showOnlyTrial = getArguments().getBoolean("KEY_SHOW_ONLY_TRIAL");
            productIds = getArguments().getStringArrayList("KEY_PRODUCT_IDS");
        }

        closeButton = v.findViewById(R.id.button_close);
        emptyStateLayout = v.findViewById(R.id.linear_layout_no_product_found);
        retryButton = v.findViewById(R.id.button_try_again);
        titleText = v.findViewById(R.id.text_title);
        subtitleText = v.findViewById(R.id.text_title_description);
        purchaseButtonText = v.findViewById(R.id.text_purchase_button);
        priceSummaryText = v.findViewById(R.id.text_price_summary);
         showAllButton = v.findViewById(R.id.button_show_all);


        productList = v.findViewById(R.id.recycler_view_product_list);
        carouselList = v.findViewById(R.id.recycle_view_category_carousel_list);
        purchaseLayout = v.findViewById(R.id.button_purchase);

        closeButton.setOnClickListener(this::onCloseClicked);
        titleText.setOnClickListener(this::onTitleClicked);
        retryButton.setOnClickListener(this::onRetryClicked);
        showAllButton.setOnClickListener(this::onShowAllClicked);
        purchaseLayout.setOnClickListener(this::onPurchaseClicked);
        // The list stays hidden and the button disabled until the first products arrive.
        productList.setVisibility(View.GONE);
        updatePurchaseButton(false);
        setupCarousel();
        observeProducts();
        productFilter.loadProductConfig(getActivity());
        setupProductList();
        AppEventTracker.getInstance().setPurchaseClicked(false);
    }

}
