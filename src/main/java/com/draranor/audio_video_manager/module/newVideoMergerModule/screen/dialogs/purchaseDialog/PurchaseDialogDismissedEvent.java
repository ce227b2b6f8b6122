/*
 * Event posted when the purchase dialog closes, carrying the dialog tag through BaseEvent, the
 * button that closed it, and for a purchase the product that was shown.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.purchaseDialog;

import app.ui.base.BaseEvent;
import billing.ProductItem;

public class PurchaseDialogDismissedEvent extends BaseEvent {

    public enum ClickedButton {
        POSITIVE, NEGATIVE, NEUTRAL, PURCHASE
    }
    private final PurchaseDialogDismissedEvent.ClickedButton clickedButton;
    /**
     * Null for every button except PURCHASE, and null even then if no matching product had been
     * bound.
     */
    private final ProductItem purchasedProduct;

    public PurchaseDialogDismissedEvent(String tag, PurchaseDialogDismissedEvent.ClickedButton clickedButton,
                                        ProductItem purchasedProduct) {
        super(tag);
        this.clickedButton = clickedButton;
        this.purchasedProduct = purchasedProduct;
    }

    public PurchaseDialogDismissedEvent.ClickedButton getClickedButton() {
        return this.clickedButton;
    }
    public ProductItem getPurchasedProduct() {
        return this.purchasedProduct;
    }
}
