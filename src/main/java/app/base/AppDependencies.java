/*
 * Lazily builds and caches the app's shared services from one Context: the Play Core
 * AppUpdateManager, an UpdateChecker that uses that same manager, and a SingleProcessPresenter.
 * Each getter creates its object on the first call and returns the same instance afterwards, so
 * all callers of one AppDependencies share these objects.
 */
package app.base;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import android.content.Context;

import com.draranor.audio_video_manager.single_processing.SingleProcessPresenter;

import app.share.UpdateChecker;

public class AppDependencies {
    private Context context;
    private UpdateChecker updateChecker;
    private AppUpdateManager updateManager;
    private SingleProcessPresenter processingState;

    private Context getContext(){
        return this.context;
    }

    public AppDependencies(Context context){
        this.context = context;
    }

    public AppUpdateManager getAppUpdateManager(){
        if(updateManager == null){
            updateManager = AppUpdateManagerFactory.create(getContext());
        }
        return updateManager;
    }

    public UpdateChecker getUpdateChecker() {
        if(updateChecker == null){
            // Goes through getAppUpdateManager so the checker and direct callers of that getter
            // work with one manager.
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
