/*
 * Creates the merge command objects for one job: a MergeCommandFormatter wrapping the MergeJob,
 * and an FfmpegCommandBuilder built around a fresh formatter for that same job.
 */
package merger.command;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mergerCommandFactory.MergeCommandFormatter;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeJob;

public class CommandFactory {


    public MergeCommandFormatter createMergerCommand(MergeJob mergeJob){
        return new MergeCommandFormatter(mergeJob);
    }

    public FfmpegCommandBuilder createCommandBuilder(MergeJob mergeJob){
        return new FfmpegCommandBuilder(createMergerCommand(mergeJob));
    }
}
