/*
 * Handles the second, stream-copy probe pass that MediaProbeTask starts when the first pass left
 * duration or video bitrate non-positive. On either outcome it fills only those missing values
 * from the copy log, clears the task's running flag, and passes the stored text and this log to
 * the caller's handler. The caller's finish is forwarded from here.
 */
package app.ffmpeg;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;

class CopyProbeHandler extends ExecuteBinaryResponseHandler {
  final MediaProbeTask task;
  /**
   * MediaProbeTask passes the first probe's log here, so the caller receives it joined to this
   * pass's log.
   */
  final String command;

  CopyProbeHandler(MediaProbeTask task, String command) {
    this.task = task;
    this.command = command;
  }

  @Override
  public void onFailure(String logOutput) {
    super.onFailure(logOutput);
    // Values found by the first pass win, and only non-positive ones are replaced.
    if (MediaProbeTask.readDuration(task) <= 0) {
      MediaProbeTask.writeDuration(task, MediaProbeTask.readParsedTime(task, logOutput));
    }
    if (MediaProbeTask.readVideoBitrate(task) <= 0) {
      MediaProbeTask.writeVideoBitrate(task, MediaProbeTask.readComputedBitrate(task, logOutput));
    }
    MediaProbeTask.writeRunning(task, false);
    if (MediaProbeTask.readHandler(task) != null) {
      MediaProbeTask.readHandler(task).onFailure(command + "\n" + logOutput);
    }
  }

  @Override
  public void onSuccess(String logOutput) {
    super.onSuccess(logOutput);
    if (MediaProbeTask.readDuration(task) <= 0) {
      MediaProbeTask.writeDuration(task, MediaProbeTask.readParsedTime(task, logOutput));
    }
    if (MediaProbeTask.readVideoBitrate(task) <= 0) {
      MediaProbeTask.writeVideoBitrate(task, MediaProbeTask.readComputedBitrate(task, logOutput));
    }
    MediaProbeTask.writeRunning(task, false);
    if (MediaProbeTask.readHandler(task) != null) {
      MediaProbeTask.readHandler(task).onFailure(command + "\n" + logOutput);
    }
  }

  @Override
  public void onFinish() {
    super.onFinish();
    if (MediaProbeTask.readHandler(task) != null) {
      MediaProbeTask.readHandler(task).onFinish();
    }
  }
}
