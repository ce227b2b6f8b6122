/*
 * Shows a list of media folders, with a browse entry as the header, and opens a chosen folder in a
 * nested media list. The fragment watches two LiveData streams from its view model. The folder
 * load state drives the loading bar, the empty or error text, the header frame and the adapter
 * contents. The sort-by string decides whether the settings link and the adapter header are
 * visible. Setup must go through initFolders once the view exists, while EventBus events received
 * between onStart and onStop refresh the list, change sorting or toggle the retry button, and
 * FolderAdapter calls back into the fragment on clicks.
 */
package folders

import app.picker.adapter.ItemListAdapter
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import base.BaseMediaFragment
import base.MediaViewModelFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.draranor.audio_video_manager.R
import app.ui.binding.ListBinding
import com.brarazo.mediapicker.databinding.NcItemFolderListBinding
import com.brarazo.mediapicker.domain.enums.PermissionStatus
import com.brarazo.mediapicker.domain.enums.RetryButtonVisibility
import com.brarazo.mediapicker.domain.enums.SortMode
import com.brarazo.mediapicker.domain.enums.SortOrder
import ui.mediapicker.MediaPickerView
import ui.mediapicker.SelectionModeController
import entities.FolderItem
import app.picker.extensions.formatDate
import app.picker.extensions.hide
import app.picker.extensions.loadThumbnail
import app.picker.extensions.show
import kotlin.LazyThreadSafetyMode
import util.FolderLoader
import picker.MediaListFragment
import resource.Resource
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.picker.util.ClickDebouncer

class FolderListFragment :
    BaseMediaFragment<ListBinding>(binder = ListBinding::inflate),
    SelectionModeController {

    /**
     * The adapter holds this fragment so row clicks can call openFolder and reach the view model
     * and the picker.
     */
    private val folderAdapter: FolderAdapter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        FolderAdapter(this)
    }

    /**
     * Set in onAttach from the parent fragment or the activity; when both implement
     * MediaPickerView the activity wins because it is checked second. It stays null when neither
     * does, so every use goes through a safe call.
     */
    private var mediaPicker: MediaPickerView? = null
    /**
     * True when initFolders was called before the view existed; onViewCreated reads it.
     */
    private var attachPending = false
    /**
     * Set only after canInit() passes; exitSelectionMode does nothing until then.
     */
    private var initialized = false

    /**
     * Lazy, so requireContext() is first called on use, after attachment.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, MediaViewModelFactory(requireContext()))[FolderListViewModel::class.java]
    }

    private fun bindListeners() {
        with(binding) {
            refreshLayout.setOnRefreshListener { refreshFolders() }
            retryButton.setOnClickListener { onRetryClick(it) }
            tvGoToSettings.setOnClickListener { onBrowseClick(it) }
        }
    }

    private fun refreshFolders() {
        viewModel.refresh(force = true)
        // After forcing a reload, the retry button follows the folder state through
        // updateRetryButton.
        observeRetry()
    }

    private fun observeRetry() {
        viewModel.getFoldersState().observe(viewLifecycleOwner) { updateRetryButton(it) }
    }

    private fun updateRetryButton(state: Resource<*>) {
        // Counts as granted unless the state is an Error whose message is exactly "Permission not
        // granted". Progress, Success and any other Error all hide the button.
        val hasPermission =
            state !is Resource.Error || state.throwable?.message != "Permission not granted"
        binding.retryButton.visibility = if (hasPermission) View.GONE else View.VISIBLE
    }

    private fun onRetryClick(v: View?) {
        if (ClickDebouncer.isDebounced()) return
        mediaPicker?.clearSelection()
    }

    private fun onBrowseClick(v: View?) {
        if (ClickDebouncer.isDebounced()) return
        mediaPicker?.selectAll()
    }

    private fun observeData() {
        with(viewModel) {
            getFoldersState().observe(viewLifecycleOwner) { updateFolderState(it) }
            getSortByState().observe(viewLifecycleOwner) { updateSettingsButton(it) }
        }
    }

    private fun updateFolderState(state: Resource<*>?) {
        // A Success whose collection has zero items counts as empty and falls through to the else
        // branch, showing the load-error text.
        val isFoldersEmpty = state is Resource.Success<*> && (state.data as Collection<*>).isEmpty()
        // Hidden up front; only the permission branch shows it again.
        binding.retryButton.visibility = View.GONE

        with(binding) {
            when {
                state is Resource.Progress -> {
                    loadingBar.visibility = View.VISIBLE
                    emptyText.visibility = View.GONE
                    headerFrame.visibility = View.GONE
                }

                state is Resource.Success<*> && !isFoldersEmpty -> {
                    refreshLayout.isRefreshing = false
                    loadingBar.visibility = View.GONE
                    emptyText.visibility = View.GONE
                    headerFrame.visibility = View.VISIBLE

                    // The browse header is set before the folder items, so it comes from
                    // FolderLoader on every successful load.
                    val browseThumb =
                        FolderLoader.getBrowseItem(context)
                    folderAdapter.setHeader(browseThumb)
                    @Suppress("UNCHECKED_CAST")
                    folderAdapter.setItems(state.data as List<FolderItem>)
                }

                // Matches the same message text that updateRetryButton checks, so both paths agree
                // on the permission case.
                state is Resource.Error && state.throwable?.message == "Permission not granted" -> {
                    refreshLayout.isRefreshing = false
                    loadingBar.visibility = View.GONE
                    emptyText.text = getString(R.string.permission_denied)
                    emptyText.visibility = View.VISIBLE
                    headerFrame.visibility = View.GONE
                    retryButton.show()
                }

                else -> {
                    refreshLayout.isRefreshing = false
                    loadingBar.visibility = View.GONE
                    emptyText.text = getString(R.string.loadError)
                    emptyText.visibility = View.VISIBLE
                    headerFrame.visibility = View.GONE

                    // Only Error states are reported. An empty Success or a null state shows the
                    // error text without recording anything, and an Error with no throwable
                    // records a NullPointerException in its place.
                    if (state is Resource.Error) {
                        FirebaseCrashlytics.getInstance().recordException(
                            state.throwable
                                ?: NullPointerException("Result data is null!")
                        )
                    }
                }
            }
        }
    }

    /**
     * Compares the value with two string resources. Both permission_required and
     * settingsNotAllowed show the adapter header, but only settingsNotAllowed shows the settings
     * link. Any other value, null included, hides both.
     */
    private fun updateSettingsButton(sortBy: String?) {
        when {
            sortBy == getString(R.string.permission_required) -> {
                binding.tvGoToSettings.hide()
                folderAdapter.setHeaderVisible(true)
            }

            sortBy == getString(R.string.settingsNotAllowed) -> {
                binding.tvGoToSettings.show()
                folderAdapter.setHeaderVisible(true)
            }

            else -> {
                binding.tvGoToSettings.hide()
                folderAdapter.setHeaderVisible(false)
            }
        }
    }

    private fun setupRecycler() = with(binding.listView) {
        adapter = folderAdapter
        // Orientation 1 is DividerItemDecoration.VERTICAL, so dividers go between rows.
        addItemDecoration(DividerItemDecoration(requireContext(), 1))
    }

    private fun openFolder(folder: FolderItem) {
        // Pull-to-refresh stays off while a folder is open; isSelectionMode turns it back on when
        // it pops the folder.
        binding.refreshLayout.isEnabled = false

        val fragment = MediaListFragment().apply {
            arguments = Bundle().apply {
                putLong("INIT_DELAY", 200L)
                putString("FOLDER_NAME", folder.name)
                // The layout mode and media type come from the picker by enum name and are null
                // when there is no picker.
                putString("LAYOUT_MODE", mediaPicker?.layoutMode?.name)
                putString("MEDIA_TYPE", mediaPicker?.mediaType?.name)
                putBoolean("CAN_SHOW_GOTO_SETTING_SECTION", false)
                putBoolean("CAN_SHOW_FILE_BROWSE_SECTION", false)
            }
        }

        // The tag is the one exitSelectionMode and isSelectionMode look up to find the open
        // folder.
        replaceFragment(
            binding.contentFrame,
            fragment,
            "FOLDER_FRAGMENT_TAG",
            false,
            false,
            R.anim.dialog_slide_in_right,
            R.anim.dialog_slide_out_left,
            R.anim.dialog_slide_in_right,
            R.anim.dialog_slide_out_left
        )
    }

    private fun setSortMode(mode: SortMode) {
        viewModel.setSortMode(mode)
    }

    private fun setSortOrder(order: SortOrder) {
        viewModel.setSortOrder(order)
    }

    /**
     * Called before the fragment's view exists, this only sets a flag, and onViewCreated runs it again.
     * canInit() can still stop setup, leaving initialized false.
     */
    fun initFolders() {
        // Both checks are needed because a fragment can be added while its view is not yet
        // created.
        if (!isAdded || view == null) {
            attachPending = true
            return
        }
        if (!canInit()) return

        // The recycler and media type are set before observers start, so the first folder state
        // lands in a ready adapter.
        setupRecycler()
        viewModel.setMediaType(mediaPicker?.mediaType)
        initialized = true
        observeData()
        bindListeners()
    }

    override fun exitSelectionMode() {
        if (!initialized) return
        // Calls are forwarded only when the open folder implements SelectionModeController; with
        // no folder open nothing happens.
        val childFragment =
            childFragmentManager.findFragmentByTag("FOLDER_FRAGMENT_TAG")
        if (childFragment is SelectionModeController)
            childFragment.exitSelectionMode()
    }

    // Closes the opened folder, if any, and reports whether one was closed.
    override fun isSelectionMode() = if (!isAdded) false else
        childFragmentManager.findFragmentByTag("FOLDER_FRAGMENT_TAG")
            ?.also {
                // Undoes the refresh lock set in openFolder before the folder is popped.
                binding.refreshLayout.isEnabled = true
                childFragmentManager.popBackStack()
            } != null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (parentFragment is MediaPickerView)
            mediaPicker = parentFragment as MediaPickerView
        if (activity is MediaPickerView)
            mediaPicker = activity as MediaPickerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Replays a setup that was requested before the view existed.
        if (attachPending) initFolders()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(permissionStatus: PermissionStatus) {
        // Only GRANTED forces a reload; any other status is ignored.
        if (permissionStatus === PermissionStatus.GRANTED)
            viewModel.refresh(force = true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(retryButtonVisibility: RetryButtonVisibility) {
        when (retryButtonVisibility) {
            // Any value other than VISIBLE hides the button.
            RetryButtonVisibility.VISIBLE -> binding.retryButton.visibility = View.VISIBLE
            else -> binding.retryButton.visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(mode: SortMode) = setSortMode(mode)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(order: SortOrder) = setSortOrder(order)

    override fun onStart() {
        super.onStart()
        // Registration is tied to onStart and onStop, so events posted while the fragment is
        // stopped do not reach it and binding is not touched then.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Binds each row either as the browse entry or as a folder, chosen by item.isBrowse. Both
     * kinds share one row layout and switch between its two containers.
     */
    class FolderAdapter(private val fragment: FolderListFragment) :
        ItemListAdapter<NcItemFolderListBinding, FolderItem>(
            binder = NcItemFolderListBinding::inflate
        ) {

        private fun onFolderItemClick(fragment: FolderListFragment, item: FolderItem, v: View) =
            fragment.openFolder(item)

        private fun bindFolderItem(binding: NcItemFolderListBinding, item: FolderItem) =
            with(binding) {

                // Both visibilities are set on every bind because recycled rows can move between
                // browse and folder items.
                browseContainer.visibility = View.GONE
                thumbFolderBrowse.visibility = View.VISIBLE
                thumb.loadThumbnail(item.firstItemPath, R.drawable.folder)
                title.text = item.title
                // For example, a folder holding 42 items shows "42".
                count.text = item.itemsCount.toString()
                date.text = formatDate(item.dateModified)

                root.setOnClickListener { onFolderItemClick(fragment, item, it) }
            }

        private fun onBrowseItemClick(fragment: FolderListFragment, v: View) {
            if (ClickDebouncer.isDebounced()) return
            // When the sort-by value equals permission_required, the browse entry asks the picker
            // to refresh; otherwise it selects all, the same as the settings link.
            if (fragment.viewModel.getSortByState().value == fragment.getString(R.string.permission_required))
                fragment.mediaPicker?.refresh()
            else fragment.mediaPicker?.selectAll()
        }

        private fun bindBrowseItem(binding: NcItemFolderListBinding, item: FolderItem) =
            with(binding) {

                thumbFolderBrowse.visibility = View.GONE
                browseContainer.visibility = View.VISIBLE
                civThumbFileBrowser.loadThumbnail(item.firstItemPath, R.drawable.file)
                browseContainer.setOnClickListener { onBrowseItemClick(fragment, it) }
            }

        /**
         * The isBrowse flag alone picks the layout, so the header item from FolderLoader must
         * carry it to be drawn as the browse entry.
         */
        override fun bindItem(binding: NcItemFolderListBinding, item: FolderItem) =
            if (item.isBrowse) bindBrowseItem(binding, item)
            else bindFolderItem(binding, item)
    }

    companion object
}
