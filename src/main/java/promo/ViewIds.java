package promo;

import com.draranor.audio_video_manager.R;

/**
 * View ids looked up by the fragment and its adapter rows.
 */
public abstract class ViewIds {

    public static final int recyclerView = R.id.recyclerView;

    public static final int title = R.id.title;

    public static final int rating = R.id.rating;

    public static final int download = R.id.download;

    public static final int icon = R.id.icon;

    public static final int container = R.id.container;
}
