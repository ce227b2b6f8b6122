/*
 * Builds the video merger's app-wide objects once, when the component is created, and hands out
 * those same instances through its getters, so every caller shares one CommandRunner wrapping the
 * FFmpegKitUseCase singleton.
 */
package di;

import com.arthenica.ffmpegkit.usecase.FFmpegKitUseCase;

import app.merger.di.ProcessingModule;
import execution.CommandRunner;
import merger.command.CommandFactory;

/**
 * App-wide objects of the video merger, held by the Application.
 */
public class AppComponent {
    /**
     * One runner for the whole app: CommandRunner holds a single listener, so a second execute
     * replaces the first caller's listener.
     */
    private final CommandRunner commandRunner = new CommandRunner(FFmpegKitUseCase.getInstance());
    private final CommandFactory commandFactory = new CommandFactory();
    private final ProcessingModule processingComponent = new ProcessingModule();

    public CommandRunner getCommandRunner() {
        return commandRunner;
    }

    public CommandFactory getCommandFactory() {
        return commandFactory;
    }

    public ProcessingModule getProcessingComponent() {
        return processingComponent;
    }
}
