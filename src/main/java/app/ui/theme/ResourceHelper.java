/*
 * Static helpers that resolve a color state list through ContextCompat and a drawable through
 * AppCompat's ResourceManagerInternal, for a given context and resource id.
 */
package app.ui.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

public abstract class ResourceHelper {

    public static ColorStateList resolveColorStateList(Context context, int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable resolveDrawable(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }
}
