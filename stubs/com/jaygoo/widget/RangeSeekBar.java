// Stand-in for the jaygoo RangeSeekBar widget library (not served by any registry): the app only shows it,
// disabled, in list rows, so this draws a track with the two thumbs at its ends.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RangeSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float radius = 8 * density;
        float cy = getHeight() / 2f;
        paint.setColor(isEnabled() ? Color.rgb(0x21, 0x96, 0xF3) : Color.GRAY);
        paint.setStrokeWidth(3 * density);
        canvas.drawLine(radius, cy, getWidth() - radius, cy, paint);
        canvas.drawCircle(radius, cy, radius, paint);
        canvas.drawCircle(getWidth() - radius, cy, radius, paint);
    }
}
