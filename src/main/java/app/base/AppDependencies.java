package app.base;

import G2.b_2;
import G2.c_2;

import android.content.Context;

import com.draranor.audio_video_manager.single_processing.SingleProcessPresenter;

import app.share.UpdateChecker;

/**
 * Each getter creates its object on the first call and returns that same instance afterwards.
 */
public class AppDependencies {
    private Context context;
    private UpdateChecker updateChecker;
    private b_2 updateManager;
    private SingleProcessPresenter processingState;

    private Context getContext(){
        return this.context;
    }

    public AppDependencies(Context context){
        this.context = context;
    }

    public b_2 getAppUpdateManager(){
        if(updateManager == null){
            updateManager = c_2.a(getContext());
        }
        return updateManager;
    }

    public UpdateChecker getUpdateChecker() {
        if(updateChecker == null){
            // Built from getAppUpdateManager, so the checker and other callers share one manager.
            updateChecker = new UpdateChecker(getAppUpdateManager());
        }
        return updateChecker;
    }

    public SingleProcessPresenter getProcessingState() {
        if(processingState == null){
            processingState = new SingleProcessPresenter();
        }
        return processingState;
    }
}
