/*
 * Binds the three views of the discount_percent_layout layout, under a ConstraintLayout root, to
 * final fields: the amount text, the off text and the percent image. inflate builds the layout and
 * hands its root to bind. bind looks each id up and builds the object only when all three exist;
 * otherwise it throws, naming the first absent id.
 */
package com.selsatra.sale.banner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.draranor.audio_video_manager.R;

public final class DiscountPercentLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView discountAmount;

  @NonNull
  public final TextView offTxt;

  @NonNull
  public final ImageView percentTxt;

  private DiscountPercentLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView discountAmount, @NonNull TextView offTxt, @NonNull ImageView percentTxt) {
    this.rootView = rootView;
    this.discountAmount = discountAmount;
    this.offTxt = offTxt;
    this.percentTxt = percentTxt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiscountPercentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiscountPercentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout parameters can be derived from it. Passing false keeps
    // the returned view as the layout root, so bind receives that root rather than the parent. The
    // view is added to the parent afterwards only if asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.discount_percent_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiscountPercentLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so after a break it names the view that failed. The same
    // three ids are also fields of DialogOfferDetailsBinding, but that class finds them itself and
    // does not build this binding.
    missingId: {
      id = R.id.discount_amount;
      TextView discountAmount = rootView.findViewById(id);
      if (discountAmount == null) {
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

      // The root must be a ConstraintLayout or this cast throws ClassCastException. Reaching this
      // line means all three ids were found.
      return new DiscountPercentLayoutBinding((ConstraintLayout) rootView, discountAmount, offTxt,
          percentTxt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
