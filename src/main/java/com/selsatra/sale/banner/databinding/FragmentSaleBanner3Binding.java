/*
 * Holds typed references to the views of the fragment_sale_banner_3 layout under a LinearLayout
 * root. It has the same price, discount and buy fields as the other sale banner bindings. Instead
 * of a nested timer binding, it exposes two TextSwitcher views for minutes and seconds directly.
 * inflate builds the layout and forwards its root to bind. bind resolves twelve ids in a fixed
 * order and returns a new instance only when all are present; otherwise it throws, naming the
 * first absent id.
 */
package com.selsatra.sale.banner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.draranor.audio_video_manager.R;

public final class FragmentSaleBanner3Binding implements ViewBinding {
  /**
   * Read through getRoot; bind stores the given view here after casting it to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView buyBlink;

  @NonNull
  public final TextView discountAmount;

  @NonNull
  public final LinearLayout discountPercent;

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

  @NonNull
  public final LinearLayout timerContainer;

  /**
   * Found by the id timer_minute_switcher. The assignment in bind casts the result, so a view of
   * another class under that id throws ClassCastException rather than reaching the missing-id
   * message.
   */
  @NonNull
  public final TextSwitcher timerMinuteSwitcher;

  /**
   * Paired with timerMinuteSwitcher. Both come from direct lookups on the same root, not from a
   * nested binding.
   */
  @NonNull
  public final TextSwitcher timerSecondSwitcher;

  /**
   * Private, so instances exist only through bind, which passes only views it has confirmed are
   * non-null.
   */
  private FragmentSaleBanner3Binding(@NonNull LinearLayout rootView, @NonNull TextView buyBlink,
      @NonNull TextView discountAmount, @NonNull LinearLayout discountPercent,
      @NonNull LinearLayout discountPrice, @NonNull ConstraintLayout mainContent,
      @NonNull TextView offTxt, @NonNull ImageView percentTxt,
      @NonNull TextView priceAfterDiscount, @NonNull TextView priceWithoutDiscount,
      @NonNull LinearLayout timerContainer, @NonNull TextSwitcher timerMinuteSwitcher,
      @NonNull TextSwitcher timerSecondSwitcher) {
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
    this.timerContainer = timerContainer;
    this.timerMinuteSwitcher = timerMinuteSwitcher;
    this.timerSecondSwitcher = timerSecondSwitcher;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSaleBanner3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSaleBanner3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding the view afterwards means the value given to bind is always
    // the layout's root, never the parent. The parent is used only to build layout parameters.
    View root = inflater.inflate(R.layout.fragment_sale_banner_3, parent, false);
    // When this flag is true, parent must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSaleBanner3Binding bind(@NonNull View rootView) {
    int id;
    // Every step writes its id before searching, so after a break the failing id is still in id
    // for the message below. Each lookup covers rootView and all its descendants.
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
      LinearLayout discountPercent = rootView.findViewById(id);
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

      id = R.id.timer_container;
      LinearLayout timerContainer = rootView.findViewById(id);
      if (timerContainer == null) {
        break missingId;
      }

      // The two switchers are checked last. If a layout lacks both, only timer_minute_switcher is
      // reported.
      id = R.id.timer_minute_switcher;
      TextSwitcher timerMinuteSwitcher = rootView.findViewById(id);
      if (timerMinuteSwitcher == null) {
        break missingId;
      }

      id = R.id.timer_second_switcher;
      TextSwitcher timerSecondSwitcher = rootView.findViewById(id);
      if (timerSecondSwitcher == null) {
        break missingId;
      }

      // All twelve views were found to get here. The cast throws ClassCastException if the root is
      // not a LinearLayout.
      return new FragmentSaleBanner3Binding((LinearLayout) rootView, buyBlink, discountAmount,
          discountPercent, discountPrice, mainContent, offTxt, percentTxt, priceAfterDiscount,
          priceWithoutDiscount, timerContainer, timerMinuteSwitcher, timerSecondSwitcher);
    }
    // Only a break leads here. getResourceName turns the saved id into the name used in the thrown
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
