/*
 * Keeps one lazily created process-wide instance that fetches FFmpegKitUseCase once. If that
 * lookup throws, the stack trace is printed and getUseCase returns null from then on.
 */
package app.ffmpeg;

import android.content.Context;

import com.arthenica.ffmpegkit.usecase.FFmpegKitUseCase;

public class FFmpegKitProvider {
  private FFmpegKitUseCase useCase;

  private static FFmpegKitProvider instance;

  private FFmpegKitProvider(Context context) {
    initialize(context);
  }

  public static FFmpegKitProvider getInstance(Context context) {
    if (instance == null) {
      instance = new FFmpegKitProvider(context);
    }
    return instance;
  }

  private void initialize(Context context) {
    try {
      useCase = FFmpegKitUseCase.getInstance();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public FFmpegKitUseCase getUseCase() {
    return useCase;
  }
}
