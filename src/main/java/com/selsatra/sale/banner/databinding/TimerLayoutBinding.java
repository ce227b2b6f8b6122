package com.selsatra.sale.banner.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding of the sale banner's countdown timer include; the sale banners hold it as their timer.
 */
public final class TimerLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private TimerLayoutBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TimerLayoutBinding bind(@NonNull View rootView) {
    return new TimerLayoutBinding(rootView);
  }
}
