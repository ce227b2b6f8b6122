/*
 * Gives typed access to the views of the fragment_sale_banner_2 layout, whose root is a
 * LinearLayout. inflate inflates the layout and passes its root to bind. bind finds each required
 * child by id in a fixed order; if any is missing, it stops and throws with that id's name. The
 * timer child is not kept as a plain view: bind wraps it in a TimerLayoutBinding, so callers reach
 * it through the timer field. Apart from these final references, the object holds no state.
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

public final class FragmentSaleBanner2Binding implements ViewBinding {
  /**
   * Private and typed LinearLayout, so getRoot returns that class without a further cast by the
   * caller.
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

  /**
   * Not a widget found by type but a binding built in bind from the view with id timer.
   */
  @NonNull
  public final TimerLayoutBinding timer;

  @NonNull
  public final LinearLayout timerContainer;

  /**
   * Only bind calls this constructor, after checking each view, so none of the arguments is null.
   */
  private FragmentSaleBanner2Binding(@NonNull LinearLayout rootView, @NonNull TextView buyBlink,
      @NonNull TextView discountAmount, @NonNull LinearLayout discountPercent,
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
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSaleBanner2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSaleBanner2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the view, so the returned view is the layout root
    // that bind expects. The parent, if any, still shapes its layout parameters.
    View root = inflater.inflate(R.layout.fragment_sale_banner_2, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSaleBanner2Binding bind(@NonNull View rootView) {
    int id;
    // Because id is updated before each search, a break leaves it holding the id that failed.
    // Order matters: with several views missing, the message names the earliest one below.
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

      id = R.id.timer;
      // Found as a plain View and handed to TimerLayoutBinding.bind. This null check covers only
      // the view with id timer itself, not anything inside it.
      View timer = rootView.findViewById(id);
      if (timer == null) {
        break missingId;
      }
      // This runs before timer_container is checked. If that later lookup fails, the nested
      // binding is built and then discarded when the exception is thrown.
      TimerLayoutBinding binding_timer = TimerLayoutBinding.bind(timer);

      id = R.id.timer_container;
      LinearLayout timerContainer = rootView.findViewById(id);
      if (timerContainer == null) {
        break missingId;
      }

      // Cast to match getRoot. A root of any other class throws ClassCastException here, even
      // though all eleven ids were found.
      return new FragmentSaleBanner2Binding((LinearLayout) rootView, buyBlink, discountAmount,
          discountPercent, discountPrice, mainContent, offTxt, percentTxt, priceAfterDiscount,
          priceWithoutDiscount, binding_timer, timerContainer);
    }
    // Only a break reaches this line. The resource name of the id that failed is added to the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
