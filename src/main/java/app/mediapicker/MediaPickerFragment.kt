/*
 * Reloads only when canShowGotoSetting allows and then turns off pull-to-refresh; on attach it
 * passes a MediaPickerView parent fragment or host activity to setCallback.
 */
package app.mediapicker

import android.content.Context
import ui.mediapicker.MediaPickerView
import picker.MediaListFragment

class MediaPickerFragment : MediaListFragment() {

    override fun reload() {
        if (!canShowGotoSetting()) {
            return
        }
        super.reload()
        refreshLayout.isEnabled = false

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (parentFragment is MediaPickerView)
            setCallback(parentFragment as MediaPickerView)
        // Runs after the parent check, so when both qualify the activity is passed to setCallback
        // last.
        if (activity is MediaPickerView)
            setCallback(activity as MediaPickerView)
    }


}
