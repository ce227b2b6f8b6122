/*
 * Reports adding a fragment through a <fragment> tag; a null container still builds a message,
 * printed as null.
 */
package fragment

import android.view.ViewGroup
import androidx.fragment.app.Fragment

class FragmentTagUsageException internal constructor(
    fragment: Fragment,
    private val container: ViewGroup?
) : FragmentException(
    fragment,
    "Attempting to use <fragment> tag to add fragment $fragment to container $container"
)
