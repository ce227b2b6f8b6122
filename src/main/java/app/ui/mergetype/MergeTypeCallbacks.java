package app.ui.mergetype;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule._enum.MergeType;

/**
 * Answers of the merge type dialog.
 */
public interface MergeTypeCallbacks {
    interface MergeTypeListener {
        void onMergeTypeSelected(MergeType type);

        /**
         * The dialog closed without a choice.
         */
        void showMergeTypeHintOnce();
    }
}
