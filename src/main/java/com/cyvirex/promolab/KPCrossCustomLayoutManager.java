/*
 * Grid layout manager whose smooth scrolling moves at a fixed physical speed, so a scroll to a
 * distant item animates visibly.
 */
package com.cyvirex.promolab;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

class KPCrossCustomLayoutManager extends GridLayoutManager {
    /**
     * Time per inch of scrolling. At 160 dpi this gives 500 / 160 = 3.125 ms per pixel, so 1000
     * pixels take about 3.1 s; at 480 dpi it is about 1.04 ms per pixel.
     */
    private static final float MILLISECONDS_PER_INCH = 500f;
    private Context mContext;


    public KPCrossCustomLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        mContext = context;
    }

    public KPCrossCustomLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout){
        super(context, spanCount,orientation,reverseLayout);
        mContext = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView,
                                       RecyclerView.State state, int position) {

        // A new scroller is made on each call. Its direction vector comes from this manager, so it
        // follows the orientation and reverse layout.
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(
                mContext) {

            // This controls the direction in which smoothScroll looks
            // for your view
            @Override
            public PointF computeScrollVectorForPosition(
                    int targetPosition) {
                return KPCrossCustomLayoutManager.this
                        .computeScrollVectorForPosition(targetPosition);
            }

            //This returns the milliseconds it takes to
            // scroll one pixel.
            @Override
            protected float calculateSpeedPerPixel
            (DisplayMetrics displayMetrics) {
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }

        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);

    }

}
