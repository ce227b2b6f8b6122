package billing

import android.app.Activity
import android.widget.Toast
import java.util.UUID

object ToastUtil {
    fun showToast(activity: Activity, message: String) {
        activity.runOnUiThread { Toast.makeText(activity, message, Toast.LENGTH_SHORT).show() }
    }

    /**
     * The same user id always gives the same UUID.
     */
    fun uuidFrom(id: String): UUID = UUID.nameUUIDFromBytes(id.toByteArray())
}
