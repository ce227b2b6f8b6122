/*
 * Manages two notifications for long-running processing: an ongoing low-importance progress
 * notification under id 111 and a high-importance result notification under id 222. The first
 * buildNotification call creates both builders, their channels on Android O and later, and one
 * shared tap intent. updateTitle and updateProgress reuse the ongoing builder, so showNotification
 * or buildNotification must run first. cancelNotification sets a flag that silences later ongoing
 * calls; updateResult still posts.
 */
package com.draranor.audio_video_manager.batch_processing.usecase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.Builder;

import app.constants.AppConstants;
import app.util.AppPaths;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.batch_processing.batchlistscreen.BatchListActivity;
import com.draranor.audio_video_manager.module.newVideoMergerModule.processingScreen.ProcessingScreenActivity;
import com.draranor.audio_video_manager.single_processing.ProgressActivity;

import java.util.Locale;

public class NotificationHelper {
    private Context context;
    /**
     * True until the first buildNotification call has created both builders.
     */
    private boolean needsBuild = true;
    private Builder ongoingBuilder, resultBuilder;
    private NotificationManager notificationManager;
    /**
     * Starts at 0, so the first progress update always passes the throttle.
     */
    private long lastUpdateTime = 0;
    // whether the ongoing notification has been cancelled
    private boolean cancelled = false;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Lets one update through per 2000 ms window. Calls at 10,000 and 11,500 ms give true then
     * false, and a call at 12,001 ms gives true and restarts the window.
     */
    private boolean canUpdateProgress() {
        long currentTime = System.currentTimeMillis();

        if (currentTime - lastUpdateTime > 2000) {
            lastUpdateTime = currentTime;
            return true;
        }

        return false;
    }

    private Context getContext() {
        return context;
    }

    /**
     * The preview flag is checked before the premium flag; with neither set, taps open
     * BatchListActivity.
     */
    private Class getTargetActivity() {
        if (AppPaths.previewEnabled)
            return ProgressActivity.class;

        if (AppPaths.premiumEnabled)
            return ProcessingScreenActivity.class;

        return BatchListActivity.class;
    }

    /**
     * On Android O and later the builder is tied to a channel made sure to exist first; older
     * versions use a channel-less builder.
     */
    private Builder createBuilder(Context context,
                                  String CHANNEL_ID,
                                  String CHANNEL_NAME,
                                  String CHANNEL_DESC, int CHANNEL_IMPORTANCE) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ensureChannel(context, CHANNEL_ID, CHANNEL_NAME, CHANNEL_DESC, CHANNEL_IMPORTANCE);
            return new Builder(context, CHANNEL_ID);
        }

        return new Builder(context);
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager =
                    (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    /**
     * Creates the channel only when none exists with that id, so repeated builds register it once.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void ensureChannel(Context context,
                               String CHANNEL_ID,
                               String CHANNEL_NAME,
                               String CHANNEL_DESC, int CHANNEL_IMPORTANCE) {
        final NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE
        );
        if (mNotifyMgr == null) {
            return;
        }
        if (mNotifyMgr.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    CHANNEL_IMPORTANCE
            );
            notificationChannel.setDescription(CHANNEL_DESC);
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }

    }

    /**
     * The first call builds the tap intent and both builders from the given titles. Later calls
     * only set the new title and clear the text, ignoring subTitle. Either way it returns a fresh
     * ongoing notification.
     */
    public Notification buildNotification(String mainTitle, String subTitle) {
        if (needsBuild) {
            Intent intent = new Intent(getContext(), getTargetActivity());

            // The preview and premium targets reuse an existing instance at the top of the stack.
            // The fallback starts BatchListActivity in a fresh task.
            if (AppPaths.previewEnabled || AppPaths.premiumEnabled) {
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            } else {
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            if (AppPaths.previewEnabled || AppPaths.premiumEnabled) {
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
            }

            // We will track if it is the notification response
            intent.putExtra("startFromNotification", true);
            // Request code 0 with FLAG_UPDATE_CURRENT means a matching pending intent has its
            // extras replaced instead of a second one being created.
            PendingIntent pIntent = PendingIntent.getActivity(getContext(), 0,
                    intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            ongoingBuilder = createBuilder(getContext(),
                    getContext().getString(R.string.audio_video_manager_progress),
                    context.getString(R.string.audio_video_manager_ongoing),
                    context.getString(R.string.tracks_ongoing),
                    NotificationManager.IMPORTANCE_LOW);

            ongoingBuilder.setSmallIcon(R.drawable.logo_audio_video_manager)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setOnlyAlertOnce(true)
                    .setContentTitle(mainTitle)
                    .setContentText(subTitle)
                    .setContentIntent(pIntent)
                    .setPriority(Notification.PRIORITY_LOW);


            resultBuilder = createBuilder(getContext(),
                    getContext().getString(R.string.audio_video_manager_result),
                    getContext().getString(2131952404),
                    getContext().getString(R.string.tracks_result),
                    NotificationManager.IMPORTANCE_HIGH);

            // setProgress(0, 0, false) removes any bar. DEFAULT_ALL lets the result alert with the
            // system defaults, unlike the silent ongoing one.
            resultBuilder.setSmallIcon(R.drawable.logo_audio_video_manager)
                    .setOnlyAlertOnce(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setProgress(0, 0, false)
                    .setDefaults(Notification.DEFAULT_ALL);

            needsBuild = false;
        } else {
            ongoingBuilder.setContentTitle(mainTitle);
            ongoingBuilder.setContentText("");
        }

        return ongoingBuilder.build();
    }

    /**
     * Always cancels the ongoing notification, then posts the result only if buildNotification ran
     * earlier.
     */
    public void updateResult(String mainTitle, String subTitle) {
        getNotificationManager().cancel(111);

        if (resultBuilder == null)
            return;

        resultBuilder
                .setContentTitle(mainTitle)
                .setContentText(subTitle);

        getNotificationManager().notify(222, resultBuilder.build());
    }

    /**
     * The flag is never reset, so after this call showNotification, updateTitle and updateProgress
     * do nothing for this instance.
     */
    public void cancelNotification() {
        cancelled = true;
        getNotificationManager().cancel(111);
    }

    public void showNotification(String mainTitle, String subTitle) {
        if (cancelled) return;

        getNotificationManager().notify(111, buildNotification(mainTitle, subTitle));
    }

    /**
     * Needs the ongoing builder, so buildNotification or showNotification must have run first.
     */
    public void updateTitle(String title) {
        if (cancelled) return;

        ongoingBuilder.setContentTitle(title);
        getNotificationManager().notify(111, ongoingBuilder.build());
    }

    /**
     * Throttled to once per 2000 ms. A progress of 42.5 sets the bar to 42 out of
     * AppConstants.MAX_PROGRESS and the text to "42.50%".
     */
    public void updateProgress(double progress) {
        if (cancelled) return;

        if (canUpdateProgress()) {
            ongoingBuilder.setProgress(
                    AppConstants.MAX_PROGRESS, (int) progress, false);
            ongoingBuilder.setContentText(String.format(Locale.US, "%.2f%%", progress));
            getNotificationManager().notify(111, ongoingBuilder.build());
        }
    }
}
