/*
 * Binds the views of the fragment_sale_banner layout, whose root is a FrameLayout, to final
 * fields. The fields match FragmentSaleBanner2Binding by name, but here discountPercent is a
 * ConstraintLayout and the root type differs. inflate creates the layout and passes its root to
 * bind. bind searches the tree for eleven ids in turn and wraps the timer view in a
 * TimerLayoutBinding. It then either returns the filled object or throws with the name of the
 * first id it could not find.
 */
package com.selsatra.sale.banner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.draranor.audio_video_manager.R;

public final class FragmentSaleBannerBinding implements ViewBinding {
  /**
   * Typed FrameLayout so getRoot can return that class directly. bind casts the given view to it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView buyBlink;

  @NonNull
  public final TextView discountAmount;

  @NonNull
  public final ConstraintLayout discountPercent;

  @NonNull
  public final LinearLayout discountPrice;

  @NonNull
  public final ConstraintLayout mainContent;

  @NonNull
  public final TextView offTxt;

  @NonNull
  public final ImageView percentTxt;

  @NonNull
  public final TextView priceAfterDiscount;

  @NonNull
  public final TextView priceWithoutDiscount;

  /**
   * Built in bind by passing the view with id timer to TimerLayoutBinding.bind, rather than being
   * a widget stored as found.
   */
  @NonNull
  public final TimerLayoutBinding timer;

  @NonNull
  public final LinearLayout timerContainer;

  /**
   * Only bind reaches this private constructor, and only after every lookup succeeded, so no field
   * is ever null.
   */
  private FragmentSaleBannerBinding(@NonNull FrameLayout rootView, @NonNull TextView buyBlink,
      @NonNull TextView discountAmount, @NonNull ConstraintLayout discountPercent,
      @NonNull LinearLayout discountPrice, @NonNull ConstraintLayout mainContent,
      @NonNull TextView offTxt, @NonNull ImageView percentTxt,
      @NonNull TextView priceAfterDiscount, @NonNull TextView priceWithoutDiscount,
      @NonNull TimerLayoutBinding timer, @NonNull LinearLayout timerContainer) {
    this.rootView = rootView;
    this.buyBlink = buyBlink;
    this.discountAmount = discountAmount;
    this.discountPercent = discountPercent;
    this.discountPrice = discountPrice;
    this.mainContent = mainContent;
    this.offTxt = offTxt;
    this.percentTxt = percentTxt;
    this.priceAfterDiscount = priceAfterDiscount;
    this.priceWithoutDiscount = priceWithoutDiscount;
    this.timer = timer;
    this.timerContainer = timerContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSaleBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSaleBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching the view, so the result is the layout root for bind.
    // A given parent still determines the layout parameters.
    View root = inflater.inflate(R.layout.fragment_sale_banner, parent, false);
    // Requires a non-null parent when true; otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSaleBannerBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so a break leaves the failing id in it for the message.
    // If several views are missing, the first in this order is named.
    missingId: {
      id = R.id.buy_blink;
      TextView buyBlink = rootView.findViewById(id);
      if (buyBlink == null) {
        break missingId;
      }

      id = R.id.discount_amount;
      TextView discountAmount = rootView.findViewById(id);
      if (discountAmount == null) {
        break missingId;
      }

      id = R.id.discount_percent;
      // This assignment casts to ConstraintLayout. A view with id discount_percent of another
      // class throws ClassCastException here rather than breaking out. An example is the
      // LinearLayout type that FragmentSaleBanner2Binding expects for the same id.
      ConstraintLayout discountPercent = rootView.findViewById(id);
      if (discountPercent == null) {
        break missingId;
      }

      id = R.id.discount_price;
      LinearLayout discountPrice = rootView.findViewById(id);
      if (discountPrice == null) {
        break missingId;
      }

      id = R.id.main_content;
      ConstraintLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.off_txt;
      TextView offTxt = rootView.findViewById(id);
      if (offTxt == null) {
        break missingId;
      }

      id = R.id.percent_txt;
      ImageView percentTxt = rootView.findViewById(id);
      if (percentTxt == null) {
        break missingId;
      }

      id = R.id.price_after_discount;
      TextView priceAfterDiscount = rootView.findViewById(id);
      if (priceAfterDiscount == null) {
        break missingId;
      }

      id = R.id.price_without_discount;
      TextView priceWithoutDiscount = rootView.findViewById(id);
      if (priceWithoutDiscount == null) {
        break missingId;
      }

      id = R.id.timer;
      // Checked only for presence as a plain View. Whatever it contains is handled by the
      // TimerLayoutBinding.bind call below.
      View timer = rootView.findViewById(id);
      if (timer == null) {
        break missingId;
      }
      // Happens before timer_container is looked up, so a failure there throws after this nested
      // binding has already been built.
      TimerLayoutBinding binding_timer = TimerLayoutBinding.bind(timer);

      id = R.id.timer_container;
      LinearLayout timerContainer = rootView.findViewById(id);
      if (timerContainer == null) {
        break missingId;
      }

      // Reached only when all eleven ids were found. The root must be a FrameLayout or this cast
      // throws ClassCastException.
      return new FragmentSaleBannerBinding((FrameLayout) rootView, buyBlink, discountAmount,
          discountPercent, discountPrice, mainContent, offTxt, percentTxt, priceAfterDiscount,
          priceWithoutDiscount, binding_timer, timerContainer);
    }
    // Reached only through a break. The message carries the resource name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
