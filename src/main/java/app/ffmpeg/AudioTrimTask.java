/*
 * Builds an ffmpeg argument list that cuts a span out of the input's audio, then runs it on a
 * worker thread through the base class. On that thread, execute calls buildTrimCommand and then
 * executeCommand. The input is always the path that SafPathHelper derives from the input Uri and
 * format.
 */
package app.ffmpeg;

import android.content.Context;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.audio_video_manager.model.ProcessingInfo;

import app.util.SafPathHelper;

public class AudioTrimTask extends BaseCommandBuilder implements MediaTask {

  public AudioTrimTask(Context context, ExecuteBinaryResponseHandler responseHandler) {
    super(context, responseHandler);
  }

  @Override
  public void stop() {
    super.stop();
  }

  @Override
  public void execute(ProcessingInfo processingInfo) {
    startWorkerThread(new Runnable() {
      @Override
      public void run() {
        String[] command = buildTrimCommand(processingInfo);
        executeCommand(command);
      }
    });
  }

  public String[] buildTrimCommand(ProcessingInfo processingInfo) {
    final String FFMPEG_AUDIO_TRIM_COMMAND;
    final String FFMPEG_AUDIO_TRIM_WITH_NO_PARAMS =
      "-y "
        + "-hide_banner "
        + "-i " + "INPUT_FILE_PATH"
        + " " + "OUTPUT_FILE_PATH";

    // Keeps the first START_TIME of the first audio stream and everything from END_TIME onward,
    // then joins the two parts at 48000 Hz. With start 10 and end 20, the output lacks seconds 10
    // to 20.
    final String FFMPEG_AUDIO_TRIM_WITH_START_TIME_AND_END_TIME =
      "-y "
        + "-hide_banner "
        + "-i " + "INPUT_FILE_PATH"
        + " -filter_complex [0:a:0]atrim=duration=" + "START_TIME" + "[b];[0:a:0]atrim=start=" + "END_TIME" + "[c];[b][c]concat=n=2:v=0:a=1[out1]"
        + " -map [out1] -ar 48000"
        + " " + "OUTPUT_FILE_PATH"
        + " -threads 4";

    // Only a non-empty start time selects the cutting command. An empty one converts the whole
    // input with no trimming, and a null one throws.
    if (!processingInfo.getStartTime().equals("")) {
      FFMPEG_AUDIO_TRIM_COMMAND = FFMPEG_AUDIO_TRIM_WITH_START_TIME_AND_END_TIME;
    } else {
      FFMPEG_AUDIO_TRIM_COMMAND = FFMPEG_AUDIO_TRIM_WITH_NO_PARAMS;
    }
    String[] command = FFMPEG_AUDIO_TRIM_COMMAND.split(" ");
    replaceArg(command, "INPUT_FILE_PATH", SafPathHelper.readSafPath(processingInfo.getInputUri(), processingInfo.getInputFormat()));
    replaceArg(command, "OUTPUT_FILE_PATH", processingInfo.getOutputFilePath());
    replaceArg(command, "START_TIME", processingInfo.getStartTime());
    replaceArg(command, "END_TIME", processingInfo.getEndTime());

    logCommand("AUDIO_TRIM_COMMAND__", command);
    return command;
  }
}
