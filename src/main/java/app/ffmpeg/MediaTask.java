package app.ffmpeg;

import com.draranor.audio_video_manager.model.ProcessingInfo;

/**
 * Contract for ffmpeg jobs: execute starts the work and stop ends it.
 */
public interface MediaTask {
  void stop();

  void execute(ProcessingInfo processingInfo);

  String getTaskName();
}
