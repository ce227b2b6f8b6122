/*
 * Reports setting retain-instance on a fragment; sibling of GetRetainInstanceException under
 * RetainInstanceException.
 */
package fragment

import androidx.fragment.app.Fragment

class SetRetainInstanceException internal constructor(
    fragment: Fragment
) : RetainInstanceException(fragment, "Attempting to set retain instance for fragment $fragment")
