/*
 * Hosts a two-level media browser in its child container: a folder list created with the view and,
 * after a folder is clicked, a file list for that folder pushed onto the child back stack. Both
 * levels are MRListFragment instances set up from a Bundle built in getFragment, with this
 * fragment as their click listener. Except for folder clicks, which are handled here, each child
 * callback is forwarded to the listener taken from the hosting context in onAttach, with a default
 * result when that listener is null. backpressed pops the child stack and recomputes
 * isfolderShowing, and a 500 ms guard drops repeated folder clicks.
 */
package com.draranor.audio_video_manager.FolderListWithSearch;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.model.MediaFile;
import com.draranor.audio_video_manager.model.VideoFile;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

public class FolderListFragment extends Fragment implements MRListFragment.FragmentOnItemClickListener{
    private boolean isfolderShowing= true;
    MRListFragment.FragmentOnItemClickListener listener;
    private int fragmentId=1921;
    private String tag ="fragment_tag";
    public boolean isrequestedforAudio=false;
    public static final String REQUESTED_FOR_AUDIO="IS_AUDIO_LIST";
    /**
     * Set by handleDoubleClick and cleared by a delayed task 500 ms later; onFolderClicked returns
     * early while it is true.
     */
    private boolean clickOnProgress = false;
    private ProcessorsFactory.ProcessorType requestedFor;

    /**
     * replace() leaves one child in the container at a time; when a back stack entry is added,
     * popping it restores the previous list.
     */
    private void addFragmentToContainer(Fragment fragment, String tag, boolean isaddToBackStack) {

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
                .replace(R.id.folder_fragment_container, fragment, tag);
        if (isaddToBackStack) {
            transaction.addToBackStack(tag);
        }
        // commit() throws IllegalStateException once the state has been saved, so
        // commitAllowingStateLoss() is used then. It still applies the change, but it can be lost
        // if the state is later restored.
        if (getChildFragmentManager().isStateSaved()) {
            transaction.commitAllowingStateLoss();
        }
        else {
            transaction.commit();
        }

    }

    /**
     * The Bundle uses the same keys this class writes in onSaveInstanceState, and the child is
     * told not to take its listener from its context, so its callbacks reach this fragment instead
     * of the activity.
     */
    private Fragment getFragment(String folderNameIfAudioList, String searchKeyIfFolderSearch, int fragmentid, boolean isShowingFolder, boolean isMultiSelection) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_FOLDER", isShowingFolder);
        bundle.putBoolean(REQUESTED_FOR_AUDIO, isrequestedforAudio);

        bundle.putString("FOLDER_NAME", folderNameIfAudioList);
        bundle.putString("SEARCH_TERM", searchKeyIfFolderSearch);
        bundle.putInt("FRAGMENT_ID", fragmentid);
        bundle.putBoolean(ISMULTISELECTION, isMultiSelection);

        MRListFragment newFragment = new MRListFragment();
        newFragment.setTakeListenerfromCOntext(false);
        newFragment.setFragmentOnItemClickListener(this);
        newFragment.setArguments(bundle);
        setIsfolderShowing(!isShowingFolder);
        return newFragment;
    }

    // Ignores further folder clicks for a short while after one was handled
    private void handleDoubleClick() {
        clickOnProgress = true;
        // The Handler is created on the calling thread, which is the UI thread for click
        // callbacks, so the reset runs there too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickOnProgress = false;
            }
        }, 500L);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The hosting context must implement FragmentOnItemClickListener or this cast throws
        // ClassCastException.
        listener = (MRListFragment.FragmentOnItemClickListener) context;
    }


    public static final String ISMULTISELECTION = "IS_MULTI_SELECTION";
    boolean isMultiSelection = true;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.folder_list_fragment, container, false);
        // Saved state takes precedence over the arguments; with neither, multi-selection defaults
        // to true and audio mode to false.
        if (null!=savedInstanceState){
            isMultiSelection = savedInstanceState.getBoolean(ISMULTISELECTION, true);
            isrequestedforAudio = savedInstanceState.getBoolean(REQUESTED_FOR_AUDIO, false);

        }
        else {
            Bundle args = getArguments();
            if (null != args) {
                isMultiSelection = args.getBoolean(ISMULTISELECTION, true);
                isrequestedforAudio = args.getBoolean(REQUESTED_FOR_AUDIO, false);
            }
        }

    // The folder level uses fragment id 1 and gets no back stack entry, so it is the base that
    // backpressed never pops; each new view replaces whatever child was in the container.
    Fragment fragment   = getFragment("","", 1, true, isMultiSelection);
        addFragmentToContainer(fragment, "folder_list", false);
        isfolderShowing = true;

        return view;
    }

    /**
     * Returns true when a file list was popped, and false when not added or already at the folder
     * level, leaving the back press to the caller. For example, one entry on the stack becomes
     * zero after the pop, so isfolderShowing turns true.
     */
    public boolean backpressed(){
        if (!isAdded())return false;
        if (getChildFragmentManager().getBackStackEntryCount()>0){
            getChildFragmentManager().popBackStackImmediate();
            isfolderShowing = getChildFragmentManager().getBackStackEntryCount() == 0;
            return true;
        }
        return false;
    }

    public boolean isIsfolderShowing() {
        return isfolderShowing;
    }

    public void setIsfolderShowing(boolean isfolderShowing) {
        this.isfolderShowing = isfolderShowing;
    }


    /**
     * Can return null before the first transaction runs, since commit() schedules the change
     * rather than applying it at once.
     */
    public MRListFragment getCurrentFragment(){
       return (MRListFragment) getChildFragmentManager().findFragmentById(R.id.folder_fragment_container);
    }


    @Override
    public void onFolderClicked(String folderPath) {
        if (clickOnProgress) return;
        handleDoubleClick();
        // Appends a trailing slash: "/sdcard/Music" becomes "/sdcard/Music/", while
        // "/sdcard/Music/" is kept. For an empty path, lastIndexOf gives -1 and length()-1 is also
        // -1, so no slash is added.
        if (folderPath.lastIndexOf('/')!=folderPath.length()-1){
            folderPath+="/";
        }
        // Apostrophes become underscores before the path is passed on, e.g. "/x/Rock'n/" becomes
        // "/x/Rock_n/"; the file level uses fragment id 2 and is added to the back stack under
        // "audio_list".
        Fragment fragment   = getFragment(folderPath.replace('\'','_'),"", 2, false, isMultiSelection);
        addFragmentToContainer(fragment, "audio_list", true);

        isfolderShowing = false;
    }

    @Override
    public void onAudioSelected(MediaFile fileToPlay) {
        // This and the following overrides share one pattern: with no listener, actions do nothing
        // and queries return false or 0, so the child can call them at any time.
        if (listener!=null)
            listener.onAudioSelected(fileToPlay);
    }

    @Override
    public void onVideoSelected(MediaFile videoToTrim) {
        if (listener!=null)
            listener.onVideoSelected(videoToTrim);
    }

    @Override
    public boolean isMergingAudio() {
        if (listener!=null)
            return listener.isMergingAudio();
        return false;
    }


    /**
     * IS_FOLDER is always saved as true; onCreateView reads back only the multi-selection and
     * audio flags.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("FRAGMENT_ID", fragmentId);
        outState.putBoolean(REQUESTED_FOR_AUDIO, isrequestedforAudio);
        outState.putBoolean("IS_FOLDER", true);
        outState.putBoolean(ISMULTISELECTION, isMultiSelection);
    }

    @Override
    public void onMediaSelectionChanged(MediaFile selectedMediaFile, boolean isAdded) {
        if (listener!=null){
            listener.onMediaSelectionChanged(selectedMediaFile, isAdded);
        }
    }

    @Override
    public  void onMediaSelectionChanged(VideoFile selectedMediaFile, boolean isAdded) {
        if (listener!=null){
            listener.onMediaSelectionChanged(selectedMediaFile, isAdded);
        }
    }

    @Override
    public boolean isValidSelection() {
        if (listener!=null)
            return listener.isValidSelection();
        return false;
    }

    @Override
    public int getTotalSelectionCount() {
        if (listener!=null)
            return listener.getTotalSelectionCount();
        return 0;
    }

    @Override
    public int getSelectionCount(String fileUri) {
        if (listener!=null)
            return listener.getSelectionCount(fileUri);
        return 0;
    }

    @Override
    public boolean isMediaSelected(String fileUri) {
        if (listener!=null)
            return listener.isMediaSelected(fileUri);
        return false;
    }

    @Override
    public void updateSelectAllCheck(boolean isChecked) {
        if (listener!=null)
            listener.updateSelectAllCheck(isChecked);
    }

    @Override
    public void showAllSelectionCheck() {
        if (listener!=null)
            listener.showAllSelectionCheck();
    }

    @Override
    public void hideAllSelectionCheck() {
        if (listener!=null)
            listener.hideAllSelectionCheck();
    }

    @Override
    public void updateLanviTecVisibility(boolean isVisible) {
        if (listener!=null)
            listener.updateLanviTecVisibility(isVisible);
    }

    @Override
    public void onDefaultFilePickerSelected() {
        if (listener!=null)
            listener.onDefaultFilePickerSelected();
    }

    @Override
    public void updateFilePickerModeTitle(int headerId) {
        if (listener!=null)
            listener.updateFilePickerModeTitle(headerId);
    }

    @Override
    public void showGlobalSearchList(String filterName) {
        if (listener!=null)
            listener.showGlobalSearchList(filterName);
    }

    @Override
    public void showPrePurchaseDialog() {
        if (listener!=null)
            listener.showPrePurchaseDialog();
    }

    @Override
    public void hideSortAndOrderMenu() {
        if (listener != null)
            listener.hideSortAndOrderMenu();
    }

    @Override
    public void showSortAndOrderMenu() {
        if (listener != null) {
            listener.showSortAndOrderMenu();
        }
    }

    @Override
    public void updateFolderOptionMenu(int displayMode) {
        if (listener != null) {
            listener.updateFolderOptionMenu(displayMode);
        }
    }

    public MRListFragment.FragmentOnItemClickListener getmFragmentOnItemClickListener() {
        return listener;
    }

    /**
     * Replaces the listener taken from the context; onAttach assigns the context again on the next
     * attach, overriding this value.
     */
    public void setmFragmentOnItemClickListener(MRListFragment.FragmentOnItemClickListener mFragmentOnItemClickListener) {
        this.listener = mFragmentOnItemClickListener;
    }
}
