package app.util;

import android.text.InputFilter;
import android.text.Spanned;

public class DecimalRangeFilter implements InputFilter {
    private double min;
    private double max;

    public DecimalRangeFilter(double min, double max) {
        this.min = min;
        this.max = max;
    }

    // The bounds may be given in either order
    private boolean isInRange(double a, double b, double c) {
        // Both bounds are inclusive, so min 5 with max 1 accepts 1 through 5.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

    @Override
    public CharSequence filter(CharSequence charSequence, int start, int end, Spanned destination, int destinationStart, int destinationEnd) {
        try {
            // Text as it would read after the edit
            String replacement = destination.toString().substring(0, destinationStart)
                    + destination.toString().substring(destinationEnd, destination.toString().length());
            // Example: destination "12" with the cursor at 1 and input "5" gives 152.
            String newInput = replacement.substring(0, destinationStart) + charSequence.toString() + replacement.substring(destinationStart, replacement.length());
            if (newInput.equals("-") && (min < 0 || max < 0))
                return null;
            double newInputVal = Double.parseDouble(newInput);
            // Returning null keeps the edit as typed, while "" below drops it. A value between 0
            // and the lower bound is kept too, as more digits may still bring it into range.
            if (isInRange(min, max, newInputVal) || (newInputVal >= 0 && newInputVal < Math.min(min, max)))
                return null;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "";
    }
}
