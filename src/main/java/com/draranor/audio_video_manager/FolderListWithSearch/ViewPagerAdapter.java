/*
 * Serves the picker's three pages to a ViewPager from fragments handed in through setters,
 * choosing order and titles on every call by Utilities.isAboveAndroidNine(). The page count is the
 * active title array's length, so that array and the fragment array in getItem must agree in
 * length and order. The setters must run before the pager asks for pages, since getItem returns
 * each field as it stands.
 */
package com.draranor.audio_video_manager.FolderListWithSearch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.draranor.audio_video_manager.utilities.Utilities;

/**
 * Pages of the picker: the file list, the folder list and the system-picker page. Below Android 9
 * the order is files, folder, browse; from Android 9 up it is browse, files, folder, matching the
 * two title arrays.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final String[] titlesBelowAndroidNine;
    private final String[] titlesAboveAndroidNine;
    private Fragment fileFragment;
    private Fragment folderFragment;
    private Fragment selectFragment;

    public ViewPagerAdapter(FragmentManager fm, String[] titlesBelowAndroidNine,
                            String[] titlesAboveAndroidNine) {
        super(fm);
        this.titlesBelowAndroidNine = titlesBelowAndroidNine;
        this.titlesAboveAndroidNine = titlesAboveAndroidNine;
    }

    public void setFileFragment(Fragment fileFragment) {
        this.fileFragment = fileFragment;
    }

    public Fragment getFolderFragment() {
        return folderFragment;
    }

    public void setFolderFragment(Fragment folderFragment) {
        this.folderFragment = folderFragment;
    }

    public void setSelectFragment(Fragment selectFragment) {
        this.selectFragment = selectFragment;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A new array on each call reads the fields as they are now; on Android 9 and up position
        // 0 gives selectFragment and position 2 folderFragment.
        Fragment[] pages = Utilities.isAboveAndroidNine() ?
                new Fragment[]{selectFragment, fileFragment, folderFragment} :
                new Fragment[]{fileFragment, folderFragment, selectFragment};
        return pages[position];
    }

    @Override
    public int getCount() {
        // The count follows the titles, so each title array needs exactly one entry per page
        // listed in getItem.
        return getTitles().length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return getTitles()[position];
    }

    private String[] getTitles() {
        return Utilities.isAboveAndroidNine() ? titlesAboveAndroidNine : titlesBelowAndroidNine;
    }
}
