/*
 * Reports reading a target request code; falls under TargetFragmentException with the
 * target-fragment cases.
 */
package fragment

import androidx.fragment.app.Fragment

class GetTargetRequestCodeException internal constructor(
    fragment: Fragment
) : TargetFragmentException(fragment, "Attempting to get target request code from fragment $fragment")
