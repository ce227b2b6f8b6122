/*
 * Gives R.id values shorter aliases under res.Id; every constant holds exactly the value of the
 * R.id field it names.
 */
package res;

import com.draranor.audio_video_manager.R;

/**
 * View ids bound by the app.ui.binding classes.
 */
public abstract class Id {

    public static final int contentList = R.id.contentList;

    public static final int headerList = R.id.headerList;

    public static final int headerFrame = R.id.headerFrame;

    public static final int frameContainer = R.id.frameContainer;

    public static final int emptyText = R.id.emptyText;

    public static final int loadingBar = R.id.loadingBar;

    public static final int listView = R.id.listView;

    public static final int emptyIcon = R.id.emptyIcon;

    public static final int statusText = R.id.statusText;

    public static final int retryButton = R.id.retryButton;

    public static final int tvGoToSettings = R.id.tvGoToSettings;

    public static final int overlayView = R.id.overlayView;

    public static final int fab = R.id.fab;

    public static final int contentInclude = R.id.contentInclude;

    public static final int headerInclude = R.id.headerInclude;

    public static final int backButton = R.id.backButton;

    public static final int titleText = R.id.titleText;

    public static final int emptyInclude = R.id.emptyInclude;

    public static final int bottomBar = R.id.bottomBar;

    public static final int actionButton = R.id.actionButton;

    public static final int sideBar = R.id.sideBar;

    public static final int overlayFrame = R.id.overlayFrame;

    /**
     * This holds the same value as promo.ViewIds.recyclerView, because both point to
     * R.id.recyclerView.
     */
    public static final int recyclerView = R.id.recyclerView;

    public static final int panelLayout = R.id.panelLayout;

    public static final int footerLayout = R.id.footerLayout;

    public static final int toolbar = R.id.toolbar;

    public static final int clearButton = R.id.clearButton;

    public static final int searchField = R.id.searchField;

    public static final int tabsTitleText = R.id.tabsTitleText;

    public static final int tabLayout = R.id.tabLayout;

    public static final int pager = R.id.pager;

    public static final int thumbnailContainer = R.id.thumbnailContainer;

    /**
     * R.id.thumbnail is a different resource id from R.id.picker_thumbnail, which MediaItemAdapter
     * looks up, so the two layouts are not interchangeable.
     */
    public static final int thumbnail = R.id.thumbnail;

    public static final int placeholderView = R.id.placeholderView;

    /**
     * This is a separate id from R.id.picker_check, the check mark that MediaItemAdapter toggles.
     */
    public static final int checkIcon = R.id.checkIcon;

    /**
     * This is distinct from R.id.picker_more, the menu button in MediaItemAdapter's rows.
     */
    public static final int more = R.id.more;

    public static final int sizeText = R.id.sizeText;

    public static final int dateText = R.id.dateText;

    public static final int contentArea = R.id.contentArea;

    /**
     * This is distinct from R.id.picker_name.
     */
    public static final int nameText = R.id.nameText;
}
