/*
 * Holds an activity and a merger panel view holder, which setView supplies later. Nothing shown
 * here reads either field.
 */
package app.merger.ui;

import android.app.Activity;

public class EditorBinder
{
    private MergerPanelViewHolder view;
    private Activity activity;

    public EditorBinder(Activity activity) {
        this.activity = activity;
    }

    public void setView(MergerPanelViewHolder view){
        this.view = view;
    }
}
