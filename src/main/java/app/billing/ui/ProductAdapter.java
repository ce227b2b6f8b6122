/*
 * Renders a list of billing products as selectable price cards in a RecyclerView. setItems stores
 * the list and refreshes every row; each bind goes through bindProduct(holder, position) into the
 * holder's bindProduct. That method works out the price text, period labels and trial text from
 * the product id, styles the card from isSelected, and shows a struck-through reference price with
 * a discount badge. The badge appears only on the row whose id matches selectedProduct, and only
 * while referenceProduct is also set. Row and radio clicks are passed to the
 * ProductSelectListener; the adapter never changes selection itself, so the listener's owner must
 * update the products and rebind.
 */
package app.billing.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import billing.ProductItem;

/**
 * Holds a raw List whose elements are cast to ProductItem on bind. A non-ProductItem element fails
 * with ClassCastException when its row is bound.
 */
public class ProductAdapter extends RecyclerView.Adapter{
    /**
     * Receives clicks from both the whole row and the radio button. May be null, in which case
     * clicks are ignored.
     */
    private ProductSelectListener listener;
    private List items;
    /**
     * Read at bind time to decide which row shows the reference price and discount. Rows match by
     * product id, not by identity.
     */
    private ProductItem selectedProduct;
    /**
     * The product whose price is shown struck through next to the selected one. Both this and
     * selectedProduct must be non-null for the reference views to appear.
     */
    private ProductItem referenceProduct;
    public ProductAdapter(ProductSelectListener listener){
        this.listener=listener;
    }

    /**
     * Setting this does not refresh rows; call setItems or a notify method afterwards so visible
     * rows are rebound with the new choice.
     */
    public void setSelectedProduct(ProductItem selectedProduct) {
        this.selectedProduct = selectedProduct;
    }
    public void setReferenceProduct(ProductItem referenceProduct) {
        this.referenceProduct = referenceProduct;
    }

    @Override
    public ProductAdapter.ProductViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself. The
        // parent is still passed so the layout params from item_product apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false);
        return new ProductAdapter.ProductViewHolder(view);
    }

    public void setItems(List items) {
        // Keeps the caller's list rather than a copy, so later changes to it show only after
        // another notify call.
        this.items = items;
        // Rebinds every visible row, which is also how selection and reference changes made
        // through the setters become visible.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before any items arrive.
        return this.items!=null?this.items.size():0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Assumes every holder is a ProductViewHolder, which holds because onCreateViewHolder only
        // creates that type.
        bindProduct((ProductViewHolder) holder,position);
    }

    public List getItemsOrEmpty() {
        // On null this returns a fresh empty list that is not stored, so adding to it does not add
        // rows to the adapter.
        return this.items==null?new ArrayList():this.items;
    }

    /**
     * Caches the views of one item_product row and fills them from a ProductItem. Non-static, so
     * it reads the adapter's listener, selectedProduct and referenceProduct.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView priceView;
        private TextView referenceTitleView;
        private TextView referencePriceView;
        private TextView periodView;
        private TextView periodPriceView;
        private TextView footerView;
        private TextView discountView;
        private ImageView badgeImage;
        private ConstraintLayout backgroundLayout;
        private ConstraintLayout discountLayout;
        private RadioButton selectRadio;
        /**
         * Kept alongside the inherited itemView so getItemContext and setItemClickListener can
         * reach the row view.
         */
        private View itemView;


        private ProductViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.titleView = itemView.findViewById(R.id.tv_title);
            this.priceView = itemView.findViewById(R.id.tv_price);
            this.referencePriceView = itemView.findViewById(R.id.tv_ref_price);
            this.referenceTitleView = itemView.findViewById(R.id.tv_ref_title);
            this.periodPriceView = itemView.findViewById(R.id.tv_period_price);
            this.periodView = itemView.findViewById(R.id.tv_period);
            this.discountView=itemView.findViewById(R.id.tv_discount_value);
            this.badgeImage=itemView.findViewById(R.id.img_badge);
            this.selectRadio=itemView.findViewById(R.id.radio_select);
            this.backgroundLayout=itemView.findViewById(R.id.background_layout);
            this.discountLayout =itemView.findViewById(R.id.discount_layout);
            this.footerView=itemView.findViewById(R.id.tv_footer);
        }

        private void bindProduct(ProductItem product) {
            // Converts micros to units; for example 4990000 micros becomes 4.99 and 5000000
            // becomes 5.0.
            double price = (double)product.getPriceMicros() / 1000000;
            // Default unit label; only the one-year ad-remover ids and the lifetime ids replace it
            // below.
            String unitPeriod = getItemContext().getString(R.string.label_day);
            // The title view shows the currency code, which sits beside the number in priceView.
            titleView.setText(product.getCurrencyCode());
            int noOfPeriods;
            int trialDays;
            boolean hasTrial;

            // Each known product id fixes the period count and trial length. The two ids with a
            // trial use 3 days, and the yearly premium subscription uses 7.
            if(product.getProductId().equals("weekly_no_trial")){
                noOfPeriods = 1;
                hasTrial = false;
                trialDays = 0;
            }
            else if(product.getProductId().equals("weekly_trial") || product.getProductId().equals("com.draranor.audio_cutter_ad_remover")){
                noOfPeriods = 1;
                hasTrial = true;
                trialDays = 3;
            }
            else if(product.getProductId().equals("audio_cutter_one_month_premium_sub")){
                noOfPeriods = 1;
                hasTrial = false;
                trialDays = 0;
            }
            else if(product.getProductId().equals("audio_cutter_one_year_premium_sub")){
                noOfPeriods = 1;
                hasTrial = true;
                trialDays = 7;
            }
            else {
                hasTrial = false;
                trialDays = 0;
                if(product.getProductId().equals("com.draranor.audio_cutter_ad_remover_for_one_year")){
                    unitPeriod = getItemContext().getString(R.string.label_one_year);
                    noOfPeriods = 1;
                }else if(product.getProductId().equals("com.draranor.audio_cutter_ad_remover_for_one_month")){
                    price = price/1;
                    noOfPeriods = 1;
                }else if(product.getProductId().equals("com.draranor.audio_cutter_ad_remover_only_for_one_year")){
                    unitPeriod = getItemContext().getString(R.string.label_one_year);
                    noOfPeriods = 1;
                }else if(product.getProductId().equals("yearly_pack_with_introductory_price")){
                    noOfPeriods = 1;
                }
                else {
                    noOfPeriods = -1;
                }
            }

            // Whole amounts print without decimals: 5.0 prints as "5", while 4.99 prints as
            // "4.99". Locale.US keeps the decimal point a dot on every device.
            if(Math.floor(price) == price) //calculates whether price is int or not
                priceView.setText(String.format(Locale.US, "%d", (int)price)); // cast price to int
            else
                priceView.setText(String.format(Locale.US, "%.2f", price)); // when price is not int

            String periodPrice;
            // First picks the per-period caption by id group: lifetime ids, yearly ids, weekly
            // ids, and everything else. Lifetime ids also switch unitPeriod to the lifetime label,
            // which the check further down relies on.
            if(product.getProductId().equals("com.draranor.audio_cutter_ad_remover_for_lifetime") || product.getProductId().equals("com.draranor.audio_cutter_ad_remover_only_for_lifetime") || product.getProductId().equals("com.draranor.audio_cutter_lifetime_product_for_ad_free")|| product.getProductId().equals("com.draranor.audio_cutter_special_price_for_lifetime"))
             {
                 periodPrice = getItemContext().getString(R.string.life_time_buy);
                 unitPeriod = getItemContext().getString(R.string.label_lifetime);
             }
            else if(product.getProductId().equals("audio_cutter_one_year_premium_sub") || product.getProductId().equals("com.draranor.audio_cutter_ad_remover_for_one_year") || product.getProductId().equals("com.draranor.audio_cutter_ad_remover_only_for_one_year") || product.getProductId().equals("yearly_pack_with_introductory_price")){
                periodPrice = getItemContext().getString(R.string.label_one_year_only);
            }
            else if(product.getProductId().equals("weekly_no_trial") || product.getProductId().equals("weekly_trial")){
                 periodPrice = getItemContext().getString(R.string._1_week_only);
            }
            else{
                periodPrice = getItemContext().getString(R.string.only);
            }
            // A trial overrides the caption chosen above with the trial text built from trialDays,
            // for example 3 or 7.
            if(hasTrial){
                periodPrice = getItemContext().getString(R.string.month_combination, trialDays);
            }
            else if (product.getProductId().equals("yearly_pack_with_introductory_price")) {
                try {
                    long priceAmountMicros = product.getIntroPriceMicros();
                    if (priceAmountMicros > 0) {
                        periodPrice = product.getCurrencyCode() + (double) priceAmountMicros / 1000000;
                        try {
                            periodPrice = periodPrice + String.format(" / %s %s", getItemContext().getString(R.string.year)
                                    , getItemContext().getString(R.string.label_month));
                        } catch (Exception e) {
                            // keep the price without the period suffix
                        }
                    } else
                        periodPrice = getItemContext().getString(R.string.label_one_year_only);
                } catch (Exception e) {
                    // For this id unitPeriod is still the day label, since only the lifetime and
                    // one-year ad-remover branches change it.
                    periodPrice = unitPeriod;
                }
            }
            else if(unitPeriod.equals(getItemContext().getString(R.string.label_lifetime))){
                periodPrice = unitPeriod;
            }
            periodPriceView.setText(periodPrice);

            // Products with a period count get "1" plus a year, week or month word by id group.
            // Ids outside the yearly and weekly groups, the 3-day-trial ad remover included, get
            // the month word.
            if(noOfPeriods > 0){
                if(product.getProductId().equals("audio_cutter_one_year_premium_sub") || product.getProductId().equals("com.draranor.audio_cutter_ad_remover_for_one_year") || product.getProductId().equals("com.draranor.audio_cutter_ad_remover_only_for_one_year") || product.getProductId().equals("yearly_pack_with_introductory_price"))
                    periodView.setText(noOfPeriods+" "+getItemContext().getString(R.string.year_title_text));
                else if(product.getProductId().equals("weekly_no_trial") || product.getProductId().equals("weekly_trial"))
                    periodView.setText(noOfPeriods+" "+getItemContext().getString(R.string.label_week));
                else
                    periodView.setText(noOfPeriods+" "+getItemContext().getString(R.string.label_month));
            }
            else {
                periodView.setText(getItemContext().getString(R.string.life_time_buy));
            }

            // Holders are recycled, so both branches set the background, text colors, shaders and
            // radio state. This keeps a row from carrying over the selected look.
            if(product.isSelected())
            {
                // Vertical gradients span the text height of each view. They are applied to the
                // paints of the period views, so those texts draw with the gradient instead of a
                // flat color.
                LinearGradient linearGradient = new LinearGradient(0f,0f,0f,periodPriceView.getTextSize(),
                        new int[]{ Color.parseColor("#FFAC00"),Color.parseColor( "#FF3200")},null, Shader.TileMode.CLAMP);
                LinearGradient linearGradient2 = new LinearGradient(0f,0f,0f,periodView.getTextSize(),
                        new int[]{ Color.parseColor("#FFAC00"),Color.parseColor( "#FF3200")},null, Shader.TileMode.CLAMP);

                backgroundLayout.setBackground(getItemContext().getResources().getDrawable(R.drawable.product_back_mf_offer));
                priceView.setTextColor(getItemContext().getResources().getColor(R.color.color_off_white));
                titleView.setTextColor(getItemContext().getResources().getColor(R.color.color_off_white));
                referencePriceView.setTextColor(getItemContext().getResources().getColor(R.color.color_off_white));
                referenceTitleView.setTextColor(getItemContext().getResources().getColor(R.color.color_off_white));
                footerView.setTextColor(getItemContext().getResources().getColor(R.color.color_off_white));

                periodPriceView.getPaint().setShader(linearGradient);
                periodView.getPaint().setShader(linearGradient2);
                selectRadio.setChecked(true);
            }
            else {
                backgroundLayout.setBackground(getItemContext().getResources().getDrawable(R.drawable.product_back_trial));
                periodPriceView.setTextColor(getItemContext().getResources().getColor(R.color.colorPrimaryDark));
                periodView.setTextColor(getItemContext().getResources().getColor(R.color.colorPrimaryDark));

                priceView.setTextColor(getItemContext().getResources().getColor(R.color.colorPrimaryDark));
                titleView.setTextColor(getItemContext().getResources().getColor(R.color.colorPrimaryDark));

                referencePriceView.setTextColor(getItemContext().getResources().getColor(R.color.colorPrimaryDark));
                referenceTitleView.setTextColor(getItemContext().getResources().getColor(R.color.colorPrimaryDark));

                footerView.setTextColor(getItemContext().getResources().getColor(R.color.colorPrimaryDark));

                // Removes any gradient left from a previous selected bind so the flat color set
                // above is visible.
                periodPriceView.getPaint().setShader(null);
                periodView.getPaint().setShader(null);
                selectRadio.setChecked(false);
            }

            // Re-created on every bind, and it captures this bind's product, so the radio always
            // reports the product currently shown in the row.
            selectRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null)
                        listener.onProductClick(product);
                }
            });

            //showing reference discount price;
            if(referenceProduct!=null && selectedProduct!=null && product.getProductId().equals(selectedProduct.getProductId())){
                // Reuses price for the reference product's micros, with the same whole-number
                // formatting as the main price.
                price = (double)referenceProduct.getPriceMicros()/1000000;
                if(Math.floor(price) == price) //calculates whether price is int or not
                    referencePriceView.setText(String.format(Locale.US, "%d", (int)price)); // cast price to int
                else
                    referencePriceView.setText(String.format(Locale.US, "%.2f", price)); // when price is not int
                referenceTitleView.setText(referenceProduct.getCurrencyCode());

                // show discount %
                int discountValue=50;
                try {
                    // Keeps only digits and dots before parsing. For example, "$2.49" against
                    // "$4.99" gives (4.99 − 2.49) / 4.99 × 100 ≈ 50.1, which rounds up to 51.
                    Double selectedPrice = Double.valueOf(selectedProduct.getPriceText().replaceAll("[^\\.0123456789]",""));
                    Double referencePrice = Double.valueOf(referenceProduct.getPriceText().replaceAll("[^\\.0123456789]",""));
                    discountValue = (int) Math.ceil((referencePrice-selectedPrice)/referencePrice * 100);
                } catch (NumberFormatException | NullPointerException e) {
                    // prices that cannot be parsed keep the default discount
                }
                discountView.setText(String.format(Locale.US, "%d%%",discountValue) );
                // Adds the strike-through flag with a bitwise OR so the views' other paint flags
                // are preserved.
                referenceTitleView.setPaintFlags(referenceTitleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                referencePriceView.setPaintFlags(referencePriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                referenceTitleView.setVisibility(View.VISIBLE);
                referencePriceView.setVisibility(View.VISIBLE);
                discountLayout.setVisibility(View.VISIBLE);
            }else{
                // Every other row hides the reference and discount views, which also clears them
                // from recycled rows that showed them before.
                referenceTitleView.setVisibility(View.GONE);
                referencePriceView.setVisibility(View.GONE);
                discountLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Goes through the row view because the holder has no context of its own; used for every
         * string, color and drawable lookup.
         */
        private Context getItemContext() {
            return this.itemView.getContext();
        }

        private void setItemClickListener(View.OnClickListener listener) {
            this.itemView.setOnClickListener(listener);
        }
    }

    /**
     * Binds the product at position, then installs the row click listener.
     */
    public void bindProduct(ProductAdapter.ProductViewHolder holder, final int position) {
        holder.bindProduct((ProductItem)this.items.get(position));
        // The listener looks up items.get(position) when clicked, not when bound. If the list is
        // replaced by one of a different size before rebinding, the index can point at another
        // product or go out of range.
        holder.setItemClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(listener!=null)
                    listener.onProductClick((ProductItem)ProductAdapter.this.items.get(position));

            }
        });
    }

    /**
     * Implemented by the screen hosting the list; called with the product whose row or radio was
     * tapped.
     */
    public interface ProductSelectListener {
        void onProductClick(ProductItem productItem);
    }
}
