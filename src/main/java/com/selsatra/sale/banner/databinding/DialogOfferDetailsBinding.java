/*
 * Holds direct references to the views of the dialog_offer_details layout, so callers do not have
 * to look each one up by id. Callers get an instance in one of two ways: inflate builds the layout
 * and passes its root to bind, or they call bind on a view tree they already have. bind finds all
 * thirteen child views and calls the private constructor only when every one of them is present.
 * The object exposes the root through getRoot and each child as a final public field, and it keeps
 * no other state.
 */
package com.selsatra.sale.banner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.draranor.audio_video_manager.R;

public final class DialogOfferDetailsBinding implements ViewBinding {
  /**
   * Kept private and read through getRoot. bind casts the view it receives to ConstraintLayout
   * before storing it here.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bg1;

  @NonNull
  public final ImageView bg2;

  @NonNull
  public final TextView buyBtn;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView discountAmount;

  @NonNull
  public final ConstraintLayout discountPercent;

  @NonNull
  public final TextView discountPrice;

  @NonNull
  public final TextView hintTxt;

  @NonNull
  public final TextView offTxt;

  @NonNull
  public final TextView originalPrice;

  @NonNull
  public final ImageView percentTxt;

  @NonNull
  public final TextView productDuration;

  /**
   * The constructor is private, so bind is the only way to build an instance. That is why every
   * field can be marked non-null: bind never passes a view it has not checked.
   */
  private DialogOfferDetailsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView bg1,
      @NonNull ImageView bg2, @NonNull TextView buyBtn, @NonNull ImageView closeBtn,
      @NonNull LinearLayout content, @NonNull TextView discountAmount,
      @NonNull ConstraintLayout discountPercent, @NonNull TextView discountPrice,
      @NonNull TextView hintTxt, @NonNull TextView offTxt, @NonNull TextView originalPrice,
      @NonNull ImageView percentTxt, @NonNull TextView productDuration) {
    this.rootView = rootView;
    this.bg1 = bg1;
    this.bg2 = bg2;
    this.buyBtn = buyBtn;
    this.closeBtn = closeBtn;
    this.content = content;
    this.discountAmount = discountAmount;
    this.discountPercent = discountPercent;
    this.discountPrice = discountPrice;
    this.hintTxt = hintTxt;
    this.offTxt = offTxt;
    this.originalPrice = originalPrice;
    this.percentTxt = percentTxt;
    this.productDuration = productDuration;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOfferDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOfferDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when a parent is given. The parent then only
    // supplies layout parameters, and the returned view is the layout's own root rather than the
    // parent, which is what bind needs.
    View root = inflater.inflate(R.layout.dialog_offer_details, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws
    // NullPointerException. The one-argument inflate avoids this by passing null together with
    // false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOfferDetailsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup below stores its id in id before searching. When a check breaks out of this
    // labelled block, id still names the view that was not found, and the code after the block
    // reports it. Lookups run in a fixed order, so if several views are absent, only the first in
    // this order is named.
    missingId: {
      id = R.id.bg1;
      // findViewById searches rootView and its descendants. The assignment casts the result to the
      // declared type, so a view of another class under this id throws ClassCastException instead
      // of breaking out.
      ImageView bg1 = rootView.findViewById(id);
      if (bg1 == null) {
        break missingId;
      }

      id = R.id.bg2;
      ImageView bg2 = rootView.findViewById(id);
      if (bg2 == null) {
        break missingId;
      }

      id = R.id.buy_btn;
      TextView buyBtn = rootView.findViewById(id);
      if (buyBtn == null) {
        break missingId;
      }

      id = R.id.close_btn;
      ImageView closeBtn = rootView.findViewById(id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.discount_amount;
      TextView discountAmount = rootView.findViewById(id);
      if (discountAmount == null) {
        break missingId;
      }

      id = R.id.discount_percent;
      ConstraintLayout discountPercent = rootView.findViewById(id);
      if (discountPercent == null) {
        break missingId;
      }

      id = R.id.discount_price;
      TextView discountPrice = rootView.findViewById(id);
      if (discountPrice == null) {
        break missingId;
      }

      id = R.id.hint_txt;
      TextView hintTxt = rootView.findViewById(id);
      if (hintTxt == null) {
        break missingId;
      }

      id = R.id.off_txt;
      TextView offTxt = rootView.findViewById(id);
      if (offTxt == null) {
        break missingId;
      }

      id = R.id.original_price;
      TextView originalPrice = rootView.findViewById(id);
      if (originalPrice == null) {
        break missingId;
      }

      id = R.id.percent_txt;
      ImageView percentTxt = rootView.findViewById(id);
      if (percentTxt == null) {
        break missingId;
      }

      id = R.id.product_duration;
      TextView productDuration = rootView.findViewById(id);
      if (productDuration == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded. The cast still throws ClassCastException
      // if the given root is not a ConstraintLayout.
      return new DialogOfferDetailsBinding((ConstraintLayout) rootView, bg1, bg2, buyBtn, closeBtn,
          content, discountAmount, discountPercent, discountPrice, hintTxt, offTxt, originalPrice,
          percentTxt, productDuration);
    }
    // Reached only through a break. For example, if bg1 and bg2 are found but buy_btn is not, id
    // holds the buy_btn id here, and getResourceName turns it into the resource name shown in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
