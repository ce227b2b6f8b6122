/*
 * Reports nesting a fragment in a parent's view through a container ID without the parent's
 * childFragmentManager; parent and ID show only in the message.
 */
package fragment

import androidx.fragment.app.Fragment

class NestedFragmentException internal constructor(
    fragment: Fragment,
    private val expectedParentFragment: Fragment,
    private val containerId: Int
) : FragmentException(
    fragment,
    "Attempting to nest fragment $fragment within the view of parent fragment " +
        "$expectedParentFragment via container with ID $containerId without using parent's " +
        "childFragmentManager"
)
