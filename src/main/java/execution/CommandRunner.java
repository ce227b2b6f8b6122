package execution;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.arthenica.ffmpegkit.usecase.FFmpegKitUseCase;

/**
 * Runs one ffmpeg command at a time through FFmpegKitUseCase and reports it to a CommandListener
 * on the main thread: progress as the processed media time in ms, then success or failure, then
 * finish.
 */
public class CommandRunner {

    public interface CommandListener {
        void onProgress(long partialProgress, long totalProgress);

        void onSuccess();

        void onFailure(boolean canceled, String message);

        void onFinish();
    }

    private final FFmpegKitUseCase useCase;
    private CommandListener listener;
    private boolean canceled;

    public CommandRunner(FFmpegKitUseCase useCase) {
        this.useCase = useCase;
    }

    public void execute(String[] args, CommandListener commandListener) {
        listener = commandListener;
        canceled = false;
        useCase.execute(args, new ExecuteBinaryResponseHandler() {
            @Override
            public void onProgress(String message) {
                // message is "<time ms> <size bytes> <bitrate> <speed>"
                if (listener == null) return;
                try {
                    long time = Long.parseLong(message.split(" ")[0]);
                    listener.onProgress(time, 0);
                } catch (NumberFormatException ignored) {
                }
            }

            @Override
            public void onSuccess(String message) {
                if (listener != null) listener.onSuccess();
            }

            @Override
            public void onFailure(String message) {
                if (listener != null) listener.onFailure(canceled, message == null ? "" : message);
            }

            @Override
            public void onFinish() {
                if (listener != null) listener.onFinish();
            }
        });
    }

    public void cancel() {
        canceled = true;
        useCase.cancelTask();
    }

    public void removeListener(CommandListener commandListener) {
        if (listener == commandListener) listener = null;
    }
}
