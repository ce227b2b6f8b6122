/*
 * Abstract base unchecked exception for fragment misuse, keeping the offending Fragment for
 * handlers.
 */
package fragment

import androidx.fragment.app.Fragment

abstract class FragmentException internal constructor(
    val fragment: Fragment,
    message: String
) : RuntimeException(message)
