/*
 * Holds, under fixed names, the string resource ids that track-name labels are built from; the
 * class is abstract and has only constants.
 */
package app.player.captions;

import com.draranor.audio_video_manager.R;

/**
 * String resource ids of the track name labels (ExoPlayer UI's channel and unknown labels, the
 * app's role labels and its list, bitrate and resolution formats).
 */
public abstract class TrackNameStrings {

    public static final int exo_track_mono = R.string.exo_track_mono;

    public static final int exo_track_stereo = R.string.exo_track_stereo;

    public static final int exo_track_surround = R.string.exo_track_surround;

    public static final int exo_track_surround_5_point_1 = R.string.exo_track_surround_5_point_1;

    public static final int exo_track_surround_7_point_1 = R.string.exo_track_surround_7_point_1;

    /**
     * Each exo_track_role_* name maps to an app track_role_* resource rather than an ExoPlayer
     * one, so role label text is changed in the app's own strings.
     */
    public static final int exo_track_role_caption = R.string.track_role_caption;

    public static final int exo_track_role_commentary = R.string.track_role_commentary;

    public static final int exo_track_role_descriptions = R.string.track_role_descriptions;

    public static final int exo_track_role_subtitle = R.string.track_role_subtitle;

    public static final int exo_track_unknown = R.string.exo_track_unknown;

    public static final int mylibrarymodule_exo_item_list = R.string.mylibrarymodule_exo_item_list;

    public static final int mylibrarymodule_exo_track_bitrate = R.string.mylibrarymodule_exo_track_bitrate;

    public static final int mylibrarymodule_exo_track_resolution = R.string.mylibrarymodule_exo_track_resolution;
}
