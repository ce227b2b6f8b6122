/*
 * Abstract parent so all target-fragment get and set errors share one catch.
 */
package fragment

import androidx.fragment.app.Fragment

abstract class TargetFragmentException internal constructor(
    fragment: Fragment,
    message: String
) : FragmentException(fragment, message)
