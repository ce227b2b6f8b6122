package billing;

/**
 * A product offered for sale, as the purchase screens show it. Prices are in micros (4990000 is
 * 4.99); the intro price and its cycle count are 0 when the product has no introductory offer.
 * Premium products are the one-time (lifetime) ones.
 */
public class ProductItem {
    private final String productId;
    private final String title;
    private final String currencyCode;
    private final String priceText;
    private final long priceMicros;
    private final long introPriceMicros;
    private final int cycleCount;
    private final boolean premium;
    private boolean selected;

    public ProductItem(String productId, String title, String currencyCode, String priceText,
                       long priceMicros, long introPriceMicros, int cycleCount, boolean premium) {
        this.productId = productId;
        this.title = title;
        this.currencyCode = currencyCode;
        this.priceText = priceText;
        this.priceMicros = priceMicros;
        this.introPriceMicros = introPriceMicros;
        this.cycleCount = cycleCount;
        this.premium = premium;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getPriceText() {
        return priceText;
    }

    public long getPriceMicros() {
        return priceMicros;
    }

    public long getIntroPriceMicros() {
        return introPriceMicros;
    }

    public int getCycleCount() {
        return cycleCount;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
