/*
 * Reports setting a target fragment; target and request code are private, so they show only in the
 * message.
 */
package fragment

import androidx.fragment.app.Fragment

class SetTargetFragmentException internal constructor(
    fragment: Fragment,
    private val targetFragment: Fragment,
    private val requestCode: Int
) : TargetFragmentException(
    fragment,
    "Attempting to set target fragment $targetFragment with request code $requestCode " +
        "for fragment $fragment"
)
