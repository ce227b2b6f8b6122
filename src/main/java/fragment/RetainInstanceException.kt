/*
 * Abstract parent so get and set retain-instance errors share one catch.
 */
package fragment

import androidx.fragment.app.Fragment

abstract class RetainInstanceException internal constructor(
    fragment: Fragment,
    message: String
) : FragmentException(fragment, message)
