/*
 * Gives access to the Android view an object is bound to.
 */
package ui.selection;

import android.view.View;

public interface HasView {
    View getView();
}
