package theme;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/**
 * Looks up theme attributes as TypedValues.
 */
public abstract class ThemeAttrs {

    /**
     * Returns null when the theme does not set the attribute.
     */
    public static TypedValue resolveAttr(Context context, int attrRes) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attrRes, value, true) ? value : null;
    }

    /**
     * Like resolveAttr, but an unset attribute throws, naming the caller that needs it.
     */
    public static TypedValue resolveAttrByName(Context context, int attrRes, String name) {
        TypedValue value = resolveAttr(context, attrRes);
        if (value == null) {
            throw new IllegalArgumentException(name + " requires a value for the "
                    + context.getResources().getResourceName(attrRes) + " attribute to be set in your app theme.");
        }
        return value;
    }

    public static TypedValue resolveViewAttr(View view, int attrRes) {
        return resolveAttrByName(view.getContext(), attrRes, view.getClass().getCanonicalName());
    }
}
