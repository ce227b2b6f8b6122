/*
 * Reports reading retain-instance state; caught together with its setter via
 * RetainInstanceException.
 */
package fragment

import androidx.fragment.app.Fragment

class GetRetainInstanceException internal constructor(
    fragment: Fragment
) : RetainInstanceException(fragment, "Attempting to get retain instance for fragment $fragment")
