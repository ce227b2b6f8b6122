/*
 * Reports setting the user visible hint; the attempted Boolean value is written into the message.
 */
package fragment

import androidx.fragment.app.Fragment

class SetUserVisibleHintException internal constructor(
    fragment: Fragment,
    private val userVisibleHint: Boolean
) : FragmentException(
    fragment, "Attempting to set user visible hint" +
        " to $userVisibleHint for fragment $fragment"
)
