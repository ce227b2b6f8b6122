/*
 * Reports reuse of a fragment; the previous ID is a private field and appears only in the message.
 */
package fragment

import androidx.fragment.app.Fragment

class FragmentReuseException internal constructor(
    fragment: Fragment,
    private val previousFragmentId: String
) : FragmentException(
    fragment,
    "Attempting to reuse fragment $fragment with previous ID $previousFragmentId"
)
