package app.ffmpeg;

import com.draranor.audio_video_manager.model.ProcessingInfo;

/**
 * Contract for ffmpeg jobs: execute2 starts the work and stop ends it.
 */
public interface MediaTask {
  void stop();

  void execute2(ProcessingInfo processingInfo);

  String getTaskName();
}
