// Stand-in for the RangeSlider widget library (not served by any registry): a minimal working two-thumb slider
// over tickCount ticks, with a playback cursor and a trim/cut selection mode.
package com.waynell.videorangeslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSlider extends View {

    public interface OnRangeChangeListener {
        /** A thumb drag ended. */
        void onTouchUp(RangeSlider slider);

        /** A thumb moved; left and right are tick indexes. */
        void onRangeChange(RangeSlider slider, int left, int right);

        /** The track was tapped away from the thumbs, at this tick index. */
        void onTap(int position);

        /** A touch began. */
        void onTouchDown(RangeSlider slider);
    }

    private static final int MODE_CUT = 222;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbWidth;
    private OnRangeChangeListener listener;
    private int tickCount = 100;
    private int leftIndex = 0;
    private int rightIndex = 100;
    private int progress;
    private int mode;
    private int dragged;   // 0 none, 1 left thumb, 2 right thumb
    private float downX;
    private boolean moved;

    public RangeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = 12 * getResources().getDisplayMetrics().density;
    }

    public void setRangeChangeListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    /** Sets the number of ticks and selects the whole track. */
    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
        leftIndex = 0;
        rightIndex = tickCount;
        invalidate();
    }

    /** Moves both thumbs; the listener hears of it as of a drag. */
    public void setRangeIndex(int left, int right) {
        leftIndex = left;
        rightIndex = right;
        if (listener != null) listener.onRangeChange(this, left, right);
        invalidate();
    }

    /** Moves the playback cursor to a tick index. */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /** 111 keeps the selected range (trim), 222 removes it (cut); only the drawing differs. */
    public void setRangeSelectionMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    private float xOf(int index) {
        return thumbWidth / 2 + (getWidth() - thumbWidth) * index / (float) tickCount;
    }

    private int indexAt(float x) {
        float fraction = (x - thumbWidth / 2) / (getWidth() - thumbWidth);
        return Math.round(Math.max(0f, Math.min(1f, fraction)) * tickCount);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float left = xOf(leftIndex);
        float right = xOf(rightIndex);
        int kept = Color.argb(0x66, 0x21, 0x96, 0xF3);
        int removed = Color.argb(0x66, 0x80, 0x80, 0x80);
        paint.setColor(mode == MODE_CUT ? kept : removed);
        canvas.drawRect(0, 0, left, h, paint);
        canvas.drawRect(right, 0, getWidth(), h, paint);
        paint.setColor(mode == MODE_CUT ? removed : kept);
        canvas.drawRect(left, 0, right, h, paint);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2);
        canvas.drawLine(0, h / 2, getWidth(), h / 2, paint);
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        canvas.drawRect(left - thumbWidth / 2, 0, left + thumbWidth / 2, h, paint);
        canvas.drawRect(right - thumbWidth / 2, 0, right + thumbWidth / 2, h, paint);
        paint.setColor(Color.WHITE);
        float cursor = xOf(progress);
        canvas.drawLine(cursor, 0, cursor, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - xOf(leftIndex));
                float toRight = Math.abs(x - xOf(rightIndex));
                if (Math.min(toLeft, toRight) > thumbWidth * 1.5f) {
                    dragged = 0;
                } else {
                    dragged = toLeft < toRight ? 1 : 2;
                }
                downX = x;
                moved = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                listener.onTouchDown(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) > thumbWidth / 2) {
                    moved = true;
                }
                int index = indexAt(x);
                if (dragged == 1 && index != leftIndex) {
                    leftIndex = Math.min(index, rightIndex);
                    listener.onRangeChange(this, leftIndex, rightIndex);
                    invalidate();
                } else if (dragged == 2 && index != rightIndex) {
                    rightIndex = Math.max(index, leftIndex);
                    listener.onRangeChange(this, leftIndex, rightIndex);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragged != 0) {
                    listener.onTouchUp(this);
                } else if (!moved) {
                    listener.onTap(indexAt(x));
                }
                dragged = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragged = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
