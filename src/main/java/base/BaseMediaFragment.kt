package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * Fragment whose view is inflated through binder; binding is there from onCreateView until
 * onDestroyView.
 */
abstract class BaseMediaFragment<B : ViewBinding>(
    private val binder: (LayoutInflater, ViewGroup?, Boolean) -> B
) : Fragment() {

    private var _binding: B? = null

    val binding: B
        get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = binder(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Whether the view, and so binding, exists for setting up the screen.
     */
    fun canInit(): Boolean = _binding != null

    /**
     * Shows fragment in container (a child fragment), with the four transition animations.
     * add keeps the current child under it instead of replacing it; addToBackStack lets back (or
     * popBackStack) return to the previous child.
     */
    fun replaceFragment(
        container: View,
        fragment: Fragment,
        tag: String,
        add: Boolean,
        addToBackStack: Boolean,
        enter: Int,
        exit: Int,
        popEnter: Int,
        popExit: Int
    ) {
        val transaction = childFragmentManager.beginTransaction()
            .setCustomAnimations(enter, exit, popEnter, popExit)
        if (add) transaction.add(container.id, fragment, tag)
        else transaction.replace(container.id, fragment, tag)
        if (addToBackStack) transaction.addToBackStack(tag)
        transaction.commit()
    }
}
