/*
 * Shows billing products as RecyclerView cards, picking one of two item layouts from a
 * remote-config screen variant and filling price, period, struck-through old price and discount
 * percentage per product ID. setProducts stores the list and refreshes it. onBindViewHolder passes
 * each row to bindProduct, which has the holder fill its views and attaches a click callback that
 * reports the tapped product and the whole list. Old prices come from the highlight/compare pair
 * set through setters, or otherwise from the static referenceProduct, which weekly rows overwrite
 * while being bound, so bind order affects later rows. Card styling follows the same variant and
 * each product's premium flag.
 */
package app.billing2;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import billing.ProductItem;

public class ProductAdapter extends RecyclerView.Adapter {

    /**
     * Receives the product looked up at click time plus the adapter's current list, which is the
     * same list object passed to setProducts.
     */
    public interface ProductClickListener {
        void onProductClick(ProductItem productItem, List<ProductItem> available);
    }
    // Last bound weekly product; used as the base for the "old price" of the other products
    private static ProductItem referenceProduct;
    /**
     * Row whose struck-through price and percentage come from compareProduct; rows are matched to
     * it by product ID, not by object identity.
     */
    private ProductItem highlightProduct;
    private ProductClickListener listener;
    private List<ProductItem> products;
    /**
     * Supplies the old price for the highlighted row; that branch is taken only when both this and
     * highlightProduct are set.
     */
    private ProductItem compareProduct;

    public ProductAdapter(ProductClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the stored list itself when set, otherwise a new empty list on each call, so items
     * added to that empty result are not kept by the adapter.
     */
    public List<ProductItem> getProductsOrEmpty() {
        return products == null ? new ArrayList<>() : products;
    }

    /**
     * Only stores the value; visible rows change at their next bind, which needs a refresh from
     * the caller.
     */
    public void setHighlightProduct(ProductItem productItem){
        this.highlightProduct = productItem;
    }


    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootview;
        int yearEndScreenVariant = RemoteConfigManager.getInstance().getYearEndSalePurchaseScreenVariant(parent.getContext());
        if (yearEndScreenVariant == 1) {
            rootview = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item_list_theme_view, parent, false);
        } else {
            rootview = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item_list_layout_new, parent, false);
        }
        return new ProductViewHolder(rootview);
    }

    /**
     * The click listener reads the product by the captured position from the list current at click
     * time, rather than keeping the item that was bound.
     */
    public void bindProduct(@NonNull ProductViewHolder holder, int position) {

        holder.updateViews(products.get(position), position);
        holder.bindClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onProductClick(ProductAdapter.this.products.get(position), products);
            }
        });

    }

    /**
     * Keeps the caller's list reference without copying and redraws every row through
     * notifyDataSetChanged.
     */
    public void setProducts(List<ProductItem> products) {
        this.products = products;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {

        // A null list gives zero rows, so nothing is bound before setProducts.
        return products != null ? products.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ProductViewHolder instances.
        bindProduct((ProductViewHolder) holder, position);
    }


    /**
     * Like setHighlightProduct, this does not trigger a redraw.
     */
    public void setCompareProduct(ProductItem compareProduct){
        this.compareProduct = compareProduct;
    }
    /**
     * Caches the card's child views once in the constructor, then updateViews and the style
     * methods rewrite all of them on every bind, because recycled holders keep the previous row's
     * state.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private ImageView iconView;
        private TextView titleText;
        private TextView priceText;
        private TextView durationText;
        private TextView strikePriceText;
        private TextView percentText;

        private TextView offBadge;
        private TextView labelText;
        private LinearLayout topBadgeLayout;
        private LinearLayout selectionLayout;
        private TextView offBadgeSecondary;
        private TextView secondaryPercentText;
        private CardView cardView;



        /**
         * Every lookup expects the same IDs in both item layouts; labelText is found here but only
         * its color is changed later.
         */
        private ProductViewHolder(View rootview) {
            super(rootview);
            this.rootView = rootview;
            this.titleText = rootView.findViewById(R.id.text_product_title);
            this.strikePriceText = rootView.findViewById(R.id.text_product_old_price);
            this.priceText = rootView.findViewById(R.id.text_product_price);
            this.durationText = rootView.findViewById(R.id.text_product_duration);
            this.percentText = rootView.findViewById(R.id.text_product_discount_percentage);
            this.iconView = rootView.findViewById(R.id.img_product_selected_status);
            this.cardView = rootView.findViewById(R.id.card_view);
            this.offBadge = rootView.findViewById(R.id.text_product_discount_off_label);
            this.labelText = rootView.findViewById(R.id.text_product_label);
            this.topBadgeLayout = rootview.findViewById(R.id.layout_purchase_item_card_top_badge);
            this.selectionLayout = rootview.findViewById(R.id.layout_purchase_item_card_bottom_part);
            this.secondaryPercentText = rootview.findViewById(R.id.text_product_discount_percentage_2);
            this.offBadgeSecondary = rootview.findViewById(R.id.text_product_discount_off_label_2);
        }

        private Context getContext() {
            return rootView.getContext();
        }

        /**
         * Builds the row in stages: price from micros, trial and period per product ID, title with
         * price, price label, duration, old price with percentage, badges, position-based
         * visibility, then the style for the current variant.
         */
        private void updateViews(ProductItem product, int position) {

            // Micros are converted to currency units, e.g. 4990000 becomes 4.99.
            double price = (product.getPriceMicros() / 1E06);
            // The per-month template is the default; the two yearly ad-remover IDs switch it to
            // the per-year template. It is shown only through the fallback branches of the price
            // label below.
            String priceString = getContext().getString(R.string.product_item_title_x_per_month_label);

            // isTrial/trialDays select the free-trial label; authIssue is the period count shown as duration (-1: none)
            boolean isTrial = false;


            int trialDays = 0;
            int authIssue;
            // Every listed ID sets authIssue to 1. Any other ID, including the lifetime group,
            // gets -1 and later shows the lifetime duration. The trial IDs also set 3 or 7 trial
            // days.
            if (product.getProductId().equals("weekly_no_trial")) {
                authIssue = 1;
            } else if (product.getProductId().equals("weekly_trial") ||
                    product.getProductId().equals("com.draranor.audio_cutter_ad_remover")) {
                trialDays = 3;
                isTrial = true;
                authIssue = 1;
            } else if (product.getProductId().equals("audio_cutter_one_year_premium_sub")) {
                authIssue = 1;
                isTrial = true;
                trialDays = 7;
            } else if (product.getProductId().equals("audio_cutter_one_month_premium_sub")) {
                authIssue = 1;
            } else if (product.getProductId().equals("com.draranor.audio_cutter_ad_remover_for_one_year")) {
                priceString = getContext().getString(R.string.product_item_title_x_per_year_label);
                authIssue = 1;
            } else if (product.getProductId().equals("com.draranor.audio_cutter_ad_remover_for_one_month")) {
                price = (price * 1.0);
                authIssue = 1;
            } else if (product.getProductId().equals("com.draranor.audio_cutter_ad_remover_only_for_one_year")) {
                priceString = getContext().getString(R.string.product_item_title_x_per_year_label);
                authIssue = 1;
            } else if (product.getProductId().equals("yearly_pack_with_introductory_price")) {
                authIssue = 1;
            } else {
                authIssue = -1;
            }


            // Whole prices print without decimals, e.g. 5.0 gives "Title 5", while 4.99 gives
            // "Title 4.99"; Locale.US fixes the decimal point as '.'.
            double totalPrice = Math.floor(price);
            if (totalPrice == price) {
                titleText.setText(String.format(Locale.US, "%s %d", product.getTitle(), (int) totalPrice));
            } else {
                titleText.setText(String.format(Locale.US, "%s %.2f", product.getTitle(), price));
            }


            String priceLabel;
            // The label is chosen by ID group: lifetime, yearly, weekly, else monthly. The
            // lifetime branch also replaces priceString, and that makes the last branch below show
            // it instead of the lifetime label.
            if (product.getProductId().equals("com.draranor.audio_cutter_ad_remover_for_lifetime") ||
                    product.getProductId().equals("com.draranor.audio_cutter_ad_remover_only_for_lifetime") ||
                    product.getProductId().equals("com.draranor.audio_cutter_lifetime_product_for_ad_free") ||
                    product.getProductId().equals("com.draranor.audio_cutter_special_price_for_lifetime")) {
                priceLabel = getContext().getString(R.string.product_item_title_lifetime_label);
                priceString = getContext().getString(R.string.purchase_product_item_view_only_price_limited_purchase_priced);
            } else if (product.getProductId().equals("audio_cutter_one_year_premium_sub") ||
                    product.getProductId().equals("com.draranor.audio_cutter_ad_remover_for_one_year") ||
                    product.getProductId().equals("com.draranor.audio_cutter_ad_remover_only_for_one_year") ||
                    product.getProductId().equals("yearly_pack_with_introductory_price")) {
                priceLabel = getContext().getString(R.string.product_item_title_yearly_label);
            } else if (product.getProductId().equals("weekly_no_trial")
                    || product.getProductId().equals("weekly_trial")) {
                // Assigned during binding, so rows bound after a weekly row take its price as the
                // base for their old price, and rows bound earlier use whatever value was stored
                // before.
                referenceProduct = product;
                priceLabel = getContext().getString(R.string.product_item_title_weekly_label);
            } else {
                priceLabel = getContext().getString(R.string.product_item_title_monthly_label);
            }

            // The trial label has priority, then the introductory-price ID, then the lifetime
            // fallback; all other rows keep the period label chosen above.
            if (isTrial) {
                // trialDays fills the label's format argument, e.g. 3 for the weekly trial IDs and
                // 7 for the one-year premium subscription.
                priceLabel = getContext().getString(R.string.purchase_limited_time_Free_product_item_view_only_price_limited_purchase_priced_label, trialDays);
            } else if (product.getProductId().equals("yearly_pack_with_introductory_price")) {

                try {
                    // A value of zero or less falls back to the yearly label. Otherwise the title
                    // is joined with the default double text of the amount, e.g. 2990000 appends
                    // "2.99" and 3000000 appends "3.0".
                    long introductionPrice = product.getIntroPriceMicros();
                    if (introductionPrice <= 0) {
                        priceLabel = getContext().getString(R.string.product_item_title_yearly_label);
                    } else {
                        priceLabel = product.getTitle() + introductionPrice / 1E06;
                        try {
                            // Formatting here uses the default locale, and if it throws, the label
                            // keeps the price without the per-month suffix.
                            priceLabel = priceLabel + String.format(" / %s %s",
                                    getContext().getString(R.string.purchase_product_item_view_only_price_limited_purchase_priced_label),
                                    getContext().getString(R.string.product_item_title_month_label));
                        } catch (Exception ignored) {
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading the introductory price shows the per-month or
                    // per-year template instead.
                    priceLabel = priceString;
                }

            } else if (priceString.equals(getContext().getString(R.string.purchase_product_item_view_only_price_limited_purchase_priced))) {
                priceLabel = priceString;
            }
            priceText.setText(priceLabel);


            // Positive counts are shown as count plus unit, e.g. "1 " plus the year label for the
            // yearly group. A value of -1 shows only the lifetime label.
            if (authIssue > 0) {
                if (product.getProductId().equals("audio_cutter_one_year_premium_sub") ||
                        product.getProductId().equals("com.draranor.audio_cutter_ad_remover_for_one_year") ||
                        product.getProductId().equals("com.draranor.audio_cutter_ad_remover_only_for_one_year") ||
                        product.getProductId().equals("yearly_pack_with_introductory_price")) {
                    durationText.setText(authIssue + " " + getContext().getString(R.string.product_item_title_year_label));
                } else if (product.getProductId().equals("weekly_no_trial") || product.getProductId().equals("weekly_trial")) {
                    durationText.setText(authIssue + " " + getContext().getString(R.string.product_item_title_weekly_plural_label));
                } else {
                    durationText.setText(authIssue + " " + getContext().getString(R.string.product_item_title_month_label));
                }
            } else {
                durationText.setText(getContext().getString(R.string.product_item_title_lifetime_label));
            }


            // The highlighted row takes its struck-through price from compareProduct, printed with
            // the highlighted product's title and the same whole-number rule as the row title.
            if (ProductAdapter.this.compareProduct != null && ProductAdapter.this.highlightProduct != null &&
                    product.getProductId().equals(highlightProduct.getProductId())) {

                    double comparePrice = (compareProduct.getPriceMicros() / 1E06);
                    totalPrice = Math.floor(comparePrice);
                    if (totalPrice == comparePrice) {
                        strikePriceText.setText(String.format(Locale.US, "%s %d", highlightProduct.getTitle(), (int) totalPrice));
                    } else {
                        strikePriceText.setText(String.format(Locale.US, "%s %.2f", highlightProduct.getTitle(), comparePrice));
                    }

                // 50 is kept when parsing fails. Both price texts keep only digits and dots, e.g.
                // "$4.99" becomes 4.99. With 4.99 against 9.99: (9.99 - 4.99) / 9.99 * 100 =
                // 50.05, and the ceiling gives 51.
                int percent = 50;
                try {
                    Double productPrice = Double.valueOf(highlightProduct.getPriceText().replaceAll("[^\\.0123456789]", ""));
                    Double oldPrice = Double.valueOf(compareProduct.getPriceText().replaceAll("[^\\.0123456789]", ""));
                    percent = (int) Math.ceil(((oldPrice - productPrice) / oldPrice) * 100);
                } catch (NumberFormatException | NullPointerException ignored) {
                }
                percentText.setText(String.format(Locale.US, "%d%%", percent));
                secondaryPercentText.setText(String.format(Locale.US, "%d%%", percent));

            } else {
                // Other rows scale the reference price by their period factor and always print two
                // decimals. E.g. a 2.99 weekly reference and a 29.99 yearly product: the old price
                // is 2.99 * 52 = 155.48, and the percent is (155.48 - 29.99) * 100 / 155.48 =
                // 80.7, truncated to 80.
                Double oldPrice = getNormalizedPrice(product, referenceProduct, false);
                strikePriceText.setText(String.format(Locale.US, "%s %.2f", product.getTitle(), oldPrice));
                percentText.setText(String.format(Locale.US, "%s%%", calculateDiscountPercent(getPrice(product), oldPrice)));
                secondaryPercentText.setText(String.format(Locale.US, "%s%%", calculateDiscountPercent(getPrice(product), oldPrice)));
            }


            offBadge.setText("OFF");
            offBadgeSecondary.setText("OFF");
            // OR-ing the strike-through flag into the current flags keeps the other paint flags
            // and has the same effect on repeated binds.
            strikePriceText.setPaintFlags(strikePriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // The first row shows the top badge and hides the bottom selection part, and every
            // other row does the opposite. Both branches set visibility so recycled holders don't
            // keep the other state.
            if (position == 0) {
                topBadgeLayout.setVisibility(View.VISIBLE);
                selectionLayout.setVisibility(View.GONE);
            } else {
                topBadgeLayout.setVisibility(View.GONE);
                selectionLayout.setVisibility(View.VISIBLE);
            }

            // The variant is read again on each bind rather than taken from creation time, so the
            // style follows the value current at binding.
            int yearEndScreenVariant = RemoteConfigManager.getInstance().getYearEndSalePurchaseScreenVariant(getContext());
            if (yearEndScreenVariant == 1) {
                applyThemeStyle(getContext(),product);
            } else {
                applyCardStyle(getContext(),product);
            }

        }

        /**
         * The cast truncates toward zero, e.g. price 3 and old price 4 give 25. With an old price
         * of 0 the double division yields infinity or NaN, which the cast turns into
         * Integer.MIN_VALUE or 0.
         */
        public int calculateDiscountPercent(Double price, Double oldPrice) {
            return (int) (((oldPrice - price) * 100) / oldPrice);
        }

        public static Double getPrice(ProductItem product) {
            return toDisplayPrice(product.getPriceMicros());
        }

        /**
         * Divides micros by one million, e.g. 2_990_000 becomes 2.99.
         */
        public static Double toDisplayPrice(double priceMicros) {
            return priceMicros / 1_000_000d;
        }

        // Scales the reference product's price by a fixed factor per product period
        public static Double getNormalizedPrice(ProductItem product, ProductItem referenceProduct,
                                                boolean isDiscounted) {
            // With isDiscounted set, the reference price is returned unscaled.
            double normalizedPrice = getPrice(referenceProduct);
            if (isDiscounted) {
                return normalizedPrice;
            }

            // Factors are 2 for weekly, 4 for monthly, 52 for yearly and 120 for lifetime IDs.
            // Unlisted IDs keep a factor of 1, e.g. a 1.99 reference gives 7.96 for a monthly ID.
            switch (product.getProductId()) {
                case "weekly_no_trial":
                case "weekly_trial":
                    normalizedPrice *= 2;
                    break;
                case "com.draranor.audio_cutter_ad_remover":
                case "audio_cutter_one_month_premium_sub":
                case "com.draranor.audio_cutter_ad_remover_for_one_month":
                    normalizedPrice *= 4;
                    break;
                case "audio_cutter_one_year_premium_sub":
                case "yearly_pack_with_introductory_price":
                case "com.draranor.audio_cutter_ad_remover_for_one_year":
                case "com.draranor.audio_cutter_ad_remover_only_for_one_year":
                    normalizedPrice *= 52;
                    break;
                case "com.draranor.audio_cutter_ad_remover_for_lifetime":
                case "com.draranor.audio_cutter_ad_remover_only_for_lifetime":
                case "com.draranor.audio_cutter_special_price_for_lifetime":
                case "com.draranor.audio_cutter_lifetime_product_for_ad_free":
                    normalizedPrice *= 120;
                    break;
            }
            return normalizedPrice;
        }


        /**
         * The theme variant gives every row a selected look, premium or normal, without checking
         * the product's own selection flag.
         */
        private void applyThemeStyle(Context context,ProductItem product) {
            if (product.isPremium()) {
                applyPremiumSelectedStyle(context);
            } else {
                applySelectedStyle(context);
            }
        }

        /**
         * Percent and OFF colors are set to pink first. The premium default style leaves those two
         * views alone, so premium cards in this variant keep the pink badge text.
         */
        private void applyCardStyle(Context context,ProductItem product) {
            percentText.setTextColor(context.getColor(R.color.pink_500));
            offBadge.setTextColor(context.getColor(R.color.pink_500));

            if(product.isPremium()) {
                applyPremiumDefaultStyle(context);
            } else {
                applyDefaultStyle(context);
            }
        }

        private void bindClickListener(View.OnClickListener listener) {
            rootView.setOnClickListener(listener);
        }


        private void applySelectedStyle(Context context) {
            percentText.setTextColor(context.getColor(R.color.product_item_normal_end_percent_text_selected));
            offBadge.setTextColor(context.getColor(R.color.product_item_normal_end_percent_text_selected));
            selectionLayout.setBackground(context.getDrawable(R.drawable.bg_button_tryfree_new_purchase_item_selected));
            cardView.setBackground(context.getDrawable(R.drawable.bg_purchase_list_item_selected));
            iconView.setImageResource(R.drawable.product_selected_checkbox_icon);
            priceText.setTextColor(context.getColor(R.color.pink_500));
        }

        private void applyDefaultStyle(Context context) {
            priceText.setTextColor(context.getColor(R.color.pink_500));
            titleText.setTextColor(context.getColor(R.color.pink_500));
            strikePriceText.setTextColor(context.getColor(R.color.product_item_normal_end_title_text));
            durationText.setTextColor(context.getColor(R.color.pink_500));
            labelText.setTextColor(context.getColor(R.color.pink_500));
            selectionLayout.setBackground(context.getDrawable(R.drawable.bg_button_tryfree_new_purchase_item));
            cardView.setBackground(context.getDrawable(R.drawable.bg_purchase_list_item));
            iconView.setImageResource(R.drawable.product_selected_checkbox_icon);
            // The normal icon is tinted here, and the premium default style clears that tint so a
            // recycled holder doesn't carry it over.
            iconView.setColorFilter(context.getColor(R.color.product_item_normal_end_title_text_new));
        }

        private void applyPremiumSelectedStyle(Context context) {

            percentText.setTextColor(context.getColor(R.color.premium_gold_bg));
            offBadge.setTextColor(context.getColor(R.color.premium_gold_bg));
            selectionLayout.setBackground(context.getDrawable(R.drawable.bg_button_premium_new_purchase_item_selected));
            cardView.setBackground(context.getDrawable(R.drawable.bg_premium_purchase_list_item_selected));
            iconView.setImageResource(R.drawable.bg_premium_product_selected_circle_icon);
            priceText.setTextColor(context.getColor(R.color.premium_gray_icon_color));
        }

        private void applyPremiumDefaultStyle(Context context) {
            priceText.setTextColor(context.getColor(R.color.premium_gold_bg));
            titleText.setTextColor(context.getColor(R.color.premium_gold_bg));
            strikePriceText.setTextColor(context.getColor(R.color.premium_gray_bg));
            durationText.setTextColor(context.getColor(R.color.premium_gold_bg));
            labelText.setTextColor(context.getColor(R.color.premium_gold_bg));
            selectionLayout.setBackground(context.getDrawable(R.drawable.bg_button_premium_new_purchase_item));
            cardView.setBackground(context.getDrawable(R.drawable.bg_premium_purchase_list_item));
            // Clearing before setting the premium icon removes any tint left from a normal row
            // bound earlier in this holder.
            iconView.clearColorFilter();
            iconView.setImageResource(R.drawable.bg_premium_product_un_selected_circle_icon);
        }
    }


}
