/*
 * Supplies the pages of a tabbed pager, with one media list fragment per default directory. The
 * page count and titles come only from addTitle calls. getItem builds each page's fragment on
 * first request and keeps it in fragmentCache by position. createFragment maps positions 0 to 6 to
 * the matching entry of FormatLists.getDefaultDirs. createMediaFragment turns that directory into
 * a list of MediaQuery folders and passes them to MediaListFragment as arguments, together with
 * the media type and layout options.
 */
package adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brarazo.mediapicker.domain.enums.LayoutMode;
import com.brarazo.mediapicker.domain.enums.MediaType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import picker.MediaListFragment;

import app.util.AppPaths;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.FormatLists;

import media.MediaQuery;

/**
 * Pager adapter that creates and caches one media list fragment per page.
 */
public class MediaPagerAdapter extends FragmentPagerAdapter {

    /**
     * Keys are boxed page positions; values are the fragments created for them.
     */
    private HashMap fragmentCache = new HashMap();

    private Context context;
    private final List titles = new ArrayList<>();

    public MediaPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    private Fragment createFragment(int i) {
        List directories = FormatLists.getDefaultDirs();
        // Positions past 6 return null.
        switch (i) {
            case 0:
                return createMediaFragment((String) directories.get(0), 0);
            case 1:
                return createMediaFragment((String) directories.get(1),  1);
            case 2:
                return createMediaFragment((String) directories.get(2),  2);
            case 3:
                return createMediaFragment((String) directories.get(3),  3);
            case 4:
                return createMediaFragment((String) directories.get(4),  4);
            case 5:
                return createMediaFragment((String) directories.get(5),  5);
            case 6:
                return createMediaFragment((String) directories.get(6),  6);
            default:
                return null;
        }
    }

    private Fragment createMediaFragment(String directory, int index) {
        Bundle bundle = new Bundle();
        ArrayList queries = new ArrayList();
        boolean fromDownloads = false;
        String documentFile = null;
        String currentDirectory = null;
        // With persisted URI access, the directory is first looked up under the chosen document
        // path. A leading slash is removed so that the path is relative, and a "Downloads/" path
        // also gets a "Download/" query.
        if (FileUtils.hasPersistedUriAccess(context)) {
            documentFile = AppUtils.getDocumentPath(context);
            currentDirectory = documentFile + directory;
            if (currentDirectory.charAt(0) == '/') {
                currentDirectory = currentDirectory.substring(1);
            }
            queries.add(new MediaQuery(null, currentDirectory));
            if (currentDirectory.startsWith("Downloads/")) {
                queries.add(new MediaQuery(null, currentDirectory.replaceFirst(
                        "Downloads", "Download")));
            }
            fromDownloads = currentDirectory.startsWith("Download/") || currentDirectory.startsWith("Downloads/");
        }

        // Default folders already covered by the save directory are not queried twice
        boolean fromMusic = documentFile != null && documentFile.equals("Music") && mediaTypeOf(directory) == MediaType.AUDIO;
        boolean fromMovies = documentFile != null && documentFile.equals("Movies") && mediaTypeOf(directory) == MediaType.VIDEO;
        // The fixed Music, Movies and Download queries below are skipped when the document path
        // already covers them, or when the current directory equals the directory without its
        // leading slash. Example: document path "Movies" and directory "/Clips" give the current
        // directory "Movies/Clips". For video, fromMovies skips the Movies query and the Download
        // query is still added, which yields "Movies/Clips" and "Download/Clips".
        boolean fromDocumentFile = currentDirectory != null && currentDirectory.equals(directory.substring(1));
        if (mediaTypeOf(directory) == MediaType.AUDIO
                && !fromMusic && !fromDocumentFile) {
            queries.add(new MediaQuery(null, "Music" + directory));
        }
        if (mediaTypeOf(directory) == MediaType.VIDEO
                && !fromMovies && !fromDocumentFile) {
            queries.add(new MediaQuery(null, "Movies" + directory));
        }
        if (mediaTypeOf(directory) == MediaType.VIDEO
                && !fromDownloads && !fromDocumentFile) {
            queries.add(new MediaQuery(null, "Download" + directory));
        }
        // The queries, media type name, list layout and menu flag travel as fragment arguments, so
        // they are kept when the fragment is recreated.
        bundle.putSerializable("EXTRA_OPTIONS", queries);
        bundle.putString("MEDIA_TYPE", mediaTypeOf(directory).name());
        bundle.putString("LAYOUT_MODE", LayoutMode.LIST.name());
        bundle.putBoolean("SHOW_MENU", true);
        MediaListFragment fragment = new MediaListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only the five listed audio tool directories count as audio; any other path is treated as
     * video.
     */
    private MediaType mediaTypeOf(String aPath) {

        if (AppPaths.AUDIO_CUTTER_DIR.equals(aPath)
                || AppPaths.AUDIO_TRIMMER_DIR.equals(aPath)
                || AppPaths.MERGED_AUDIO_DIR.equals(aPath)
                || AppPaths.AUDIO_CONVERTER_DIR.equals(aPath)
                || AppPaths.VIDEO_TO_AUDIO_DIR.equals(aPath)) {

            return MediaType.AUDIO;
        }

        return MediaType.VIDEO;
    }

    @Override
    public int getCount() {
        return this.titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CharSequence) this.titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // A null result from createFragment is stored but fails this check, so creation is tried
        // again on the next call.
        if (this.fragmentCache.get(position) != null) {
            return (Fragment) this.fragmentCache.get(position);
        }
        this.fragmentCache.put(position, createFragment(position));
        return (Fragment) this.fragmentCache.get(position);
    }

    /**
     * Each title adds one page, so titles must be added before the pager asks for getCount.
     */
    public void addTitle(String str) {
        this.titles.add(str);
    }
}
