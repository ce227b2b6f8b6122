/*
 * Shows a premium purchase dialog. Its title, body and ad-offer texts come from arguments, falling
 * back to string resources, and its price line comes from the billing product list. onCreateDialog
 * binds views, starts observing the product LiveData, then wires clicks. When a list arrives,
 * bindProducts finds the product whose id equals the PURCHASE_ITEM argument, shows its title and
 * formatted price, and remembers it. Each button dismisses the dialog and posts a
 * PurchaseDialogDismissedEvent with the dialog tag and the tapped button; only the purchase button
 * attaches the remembered product.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.purchaseDialog;

import org.greenrobot.eventbus.EventBus;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.dialog.common.DialogEnterAnimation;

import java.util.List;
import java.util.Locale;

import app.billing.BillingManager;
import app.ui.base.BaseDialogFragment;
import com.draranor.audio_video_manager.dialog.DialogManager;
import billing.ProductItem;

public class PurchaseDialog extends BaseDialogFragment {
    /**
     * Set in onCreate, which is final, so subclasses cannot skip creating the bus and the tagger.
     */
    protected EventBus eventBus;
    protected DialogManager eventTagger;

    private TextView positiveButton, priceDetailText, priceText;
    private View negativeButton, purchaseButton;

    private TextView contentText;
    private TextView titleText;
    private TextView watchAdTitleText;
    private ImageView neutralButton;


    /**
     * Set by bindProducts when a matching product arrives and null until then; the purchase event
     * forwards whatever it holds.
     */
    private ProductItem selectedProduct;


    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.eventBus = EventBus.getDefault();
        this.eventTagger = new DialogManager(requireActivity().getSupportFragmentManager());
    }


    /**
     * Billing prices are in micros, millionths of a currency unit: 4990000 micros becomes 4.99.
     */
    private static Double microsToUnits(double micros) {
        return micros / (1000 * 1000d);
    }

    /**
     * Gives the period suffix of the price line from the product id. Monthly, yearly and weekly
     * ids are listed explicitly, and any other id, lifetime ones included, falls through to the
     * lifetime label.
     */
    private String getProductPeriodLabel(ProductItem item) {
        switch (item.getProductId()) {
            case "audio_cutter_one_month_premium_sub":
            case "com.draranor.audio_cutter_ad_remover":
                return getString(R.string.one_month);

            case "com.draranor.audio_cutter_ad_remover_for_one_year":
            case "audio_cutter_one_year_premium_sub":
            case "com.draranor.audio_cutter_ad_remover_only_for_one_year":
            case "yearly_pack_with_introductory_price":
                return getString(R.string.one_year);

            case "weekly_no_trial":
            case "weekly_trial":
                return getString(R.string.one_week);

            default:
                return getString(R.string.lifetime);
        }
    }

    /**
     * LiveData hands its latest list to a new observer once the owner is active, so an already
     * loaded list fills the price straight away; each later list runs bindProducts again.
     */
    private void observePurchases() {
        BillingManager.getInstance().getBillingClient(requireActivity()).getProductsLiveData().observe(requireActivity(), new Observer<List<ProductItem>>() {
            @Override
            public void onChanged(@Nullable List<ProductItem> productItems) {
                bindProducts(productItems);
            }
        });
    }

    private void bindViews(Dialog dialog) {
        neutralButton = dialog.findViewById(R.id.neutral_button);
        contentText = dialog.findViewById(R.id.content_text);
        purchaseButton = dialog.findViewById(R.id.purchase_button);
        priceText = dialog.findViewById(R.id.price_text);
        priceDetailText = dialog.findViewById(R.id.price_detail_text);
        negativeButton = dialog.findViewById(R.id.negative_button);
        positiveButton = dialog.findViewById(R.id.positive_button);
        titleText = dialog.findViewById(R.id.title_text);
        watchAdTitleText = dialog.findViewById(R.id.watch_ad_title_text);

        // Bundle.getString returns the fallback resource when a key is missing or holds null, so a
        // null title passed to newInstance still shows the default text.
        if (getArguments() != null) {
            titleText.setText(getArguments().getString(ARG_TITLE, getString(R.string.go_premium)));
            contentText.setText(getArguments().getString(ARG_CONTENT, getString(R.string.premium_dialog_description)));
            watchAdTitleText.setText(getArguments().getString(WATCH_AD_TITLE, getString(R.string.try_it_free)));
        }

    }

    /**
     * True only when a PURCHASE_ITEM argument exists and equals the item's id; a null on either
     * side never matches.
     */
    private boolean isRequestedProduct(ProductItem item) {
        return getArguments() != null &&
                getArguments().getString(PURCHASE_ITEM, null) != null &&
                item.getProductId() != null &&
                item.getProductId().equals(getArguments().getString(PURCHASE_ITEM, null));
    }

    private void bindProducts(@Nullable List<ProductItem> productItems) {
        // Null or empty lists are skipped, and so are updates that arrive after the fragment is
        // detached, since the getString calls below need an attached fragment.
        if (productItems == null || productItems.isEmpty() || !isAdded()) return;
        // Scans the whole list; if several items share the requested id, the last one wins for
        // both the texts and selectedProduct.
        for (ProductItem item : productItems) {
            if (isRequestedProduct(item)) {
                priceText.setText(
                        getProductTitle(item));
                // Locale.US keeps a dot as the decimal separator. For example, a yearly id priced
                // in USD at 4990000 micros gives the "only" string, then "USD 4.99 / ", then the
                // one-year label.
                priceDetailText.setText(String.format(Locale.US, "%s %s %.2f / %s",
                        getString(R.string.only), item.getCurrencyCode(), microsToUnits(item.getPriceMicros()), getProductPeriodLabel(item)));
                selectedProduct = item;
            }
        }
    }

    /**
     * The neutral, positive and negative dismissals all post a null product; only the purchase
     * path sends one.
     */
    protected void dismissWithNeutral() {
        dismiss();
        eventBus.post(
                new PurchaseDialogDismissedEvent(
                        eventTagger.getDialogTag(this),
                        PurchaseDialogDismissedEvent.ClickedButton.NEUTRAL,
                        null)
        );
    }

    protected void dismissWithPositive() {
        dismiss();
        eventBus.post(
                new PurchaseDialogDismissedEvent(
                        eventTagger.getDialogTag(this),
                        PurchaseDialogDismissedEvent.ClickedButton.POSITIVE,
                        null)
        );
    }

    protected void dismissWithNegative() {
        dismiss();
        eventBus.post(
                new PurchaseDialogDismissedEvent(
                        eventTagger.getDialogTag(this),
                        PurchaseDialogDismissedEvent.ClickedButton.NEGATIVE, null)
        );
    }

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_CONTENT = "ARG_CONTENT";
    private static final String PURCHASE_ITEM = "PURCHASE_ITEM";

    private static final String WATCH_AD_TITLE = "WATCH_AD_TITLE";

    /**
     * All four strings are stored even when null, and bindViews swaps nulls for defaults; only an
     * enter animation is set.
     */
    public static PurchaseDialog newInstance(String title,
                                             String content,
                                             String purchaseItem,
                                             String watchAdTitle) {
        PurchaseDialog dialog = new PurchaseDialog();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CONTENT, content);
        args.putString(PURCHASE_ITEM, purchaseItem);
        args.putString(WATCH_AD_TITLE, watchAdTitle);
        dialog.setArguments(args);
        dialog.setEnterAnimation(DialogEnterAnimation.SLIDE_IN_FROM_RIGHT);
        return dialog;
    }

    /**
     * Static entry used by the purchase click; it forwards to the private dismiss method.
     */
    static void selectPurchase(PurchaseDialog dialog) {
        dialog.dismissWithPurchase();
    }

    /**
     * Sends selectedProduct, which is null if no matching product had been bound before the tap.
     */
    private void dismissWithPurchase() {
        dismiss();
        eventBus.post(
                new PurchaseDialogDismissedEvent(
                        eventTagger.getDialogTag(this),
                        PurchaseDialogDismissedEvent.ClickedButton.PURCHASE, this.selectedProduct
                )
        );
    }

    /**
     * Must run after bindViews, because every listener is attached to a field that bindViews
     * fills.
     */
    private void bindClickListeners() {
        positiveButton.setOnClickListener(v -> dismissWithPositive());
        negativeButton.setOnClickListener(v -> dismissWithNegative());
        neutralButton.setOnClickListener(v -> dismissWithNeutral());
        purchaseButton.setOnClickListener(v -> {
            selectPurchase(this);
        });
    }


    @NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (getArguments() == null) {
            throw new IllegalStateException("arguments mustn't be null");
        }
        Dialog dialog = new Dialog(requireContext(), R.style.Theme_Dialog);
        dialog.setContentView(R.layout.purchase_dialog);

        // bindViews has to come before observePurchases, because LiveData may deliver at once and
        // bindProducts writes to priceText and priceDetailText.
        bindViews(dialog);
        observePurchases();
        bindClickListeners();
        try {
        // Sizes come from screen pixels: on a 1080x2400 display, 80% of width is 864 and 45% of
        // height is 1080. The try keeps a failure here, such as a null window, from stopping the
        // dialog being returned.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.80);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.45);

        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.getWindow().setLayout(height, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }


    /**
     * Gives the display title for the price text from the product id. Unknown ids use the
     * product's own title, and a null item gives an empty string.
     */
    public String getProductTitle(ProductItem item) {
        if (item == null) return "";
        switch (item.getProductId()) {
            case "audio_cutter_one_month_premium_sub":
                return getString(R.string.premium_sub_for_one_month);
            case "com.draranor.audio_cutter_ad_remover_for_one_year":
            case "com.draranor.audio_cutter_ad_remover_only_for_one_year":
            case "yearly_pack_with_introductory_price":
                return getString(R.string.ad_removing_one_year);
            case "com.draranor.audio_cutter_special_price_for_lifetime":
            case "com.draranor.audio_cutter_ad_remover_only_for_lifetime":
            case "com.draranor.audio_cutter_ad_remover_for_lifetime":
            case "com.draranor.audio_cutter_lifetime_product_for_ad_free":
                return getString(R.string.life_time_only);
            case "weekly_no_trial":
                return getString(R.string.weekly_subscription);
            case "audio_cutter_one_year_premium_sub":
                return getString(R.string.one_year);
            case "weekly_trial":
                return getString(R.string.weekly_trial);
            case "com.draranor.audio_cutter_ad_remover":
                return getString(R.string.ad_removing_one_month);

            default:
                return item.getTitle();
        }
    }
}
