/*
 * Gives R.layout values shorter aliases under res.Layout.
 */
package res;

import com.draranor.audio_video_manager.R;

/**
 * Layouts inflated by the app.ui.binding classes.
 */
public abstract class Layout {

    public static final int list = R.layout.binding_list;

    public static final int listFab = R.layout.binding_list_fab;

    public static final int main = R.layout.binding_main;

    public static final int searchBar = R.layout.binding_search_bar;

    public static final int tabs = R.layout.binding_tabs;

    /**
     * These point to item_grid and item_list, not to the item_media_grid and item_media_list that
     * MediaItemAdapter inflates.
     */
    public static final int itemGrid = R.layout.item_grid;

    public static final int itemList = R.layout.item_list;

    public static final int itemAdView = R.layout.item_ad_view;
}
