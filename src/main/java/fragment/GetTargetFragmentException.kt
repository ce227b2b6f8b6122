/*
 * Reports reading a target fragment; catchable with other target-fragment errors via
 * TargetFragmentException.
 */
package fragment

import androidx.fragment.app.Fragment

class GetTargetFragmentException internal constructor(
    fragment: Fragment
) : TargetFragmentException(fragment, "Attempting to get target fragment from fragment $fragment")
