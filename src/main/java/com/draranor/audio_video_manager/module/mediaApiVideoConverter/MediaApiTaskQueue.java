package com.draranor.audio_video_manager.module.mediaApiVideoConverter;

import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

public class MediaApiTaskQueue {
    private Queue taskQueue;
    private static MediaApiTaskQueue instance;
    private ConverterTask currentTask;

    private MediaApiTaskQueue() {

    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized MediaApiTaskQueue getInstance() {
        if (instance == null) {
            instance = new MediaApiTaskQueue();
        }
        return instance;
    }

    private synchronized Queue getTaskQueue() {
        if (taskQueue == null) {
            taskQueue = new LinkedList<ConverterTask>();
        }
        return taskQueue;
    }
    /**
     * Not synchronized itself; enqueue and taskFinished call it while holding the lock. A task
     * starts only when none is running, so currentTask is always the running one.
     */
    private void startNextTask() {
        if (!getTaskQueue().isEmpty() && currentTask == null) {
            // peek followed by remove takes the head of the queue. An empty queue leaves
            // currentTask unchanged.
            currentTask = (ConverterTask) getTaskQueue().peek();
            getTaskQueue().remove();
            currentTask.execute();
        }
    }

    /**
     * Called by ConverterTask when its conversion has ended.
     */
    synchronized void taskFinished() {
        currentTask = null;
        startNextTask();
    }

    /**
     * Reaches only the running task, and removes nothing from the queue.
     */
    public void cancelTask(){
        Log.d("MediaApi", "cancelTask: ");
        if (currentTask != null) {
            currentTask.cancelConversion();
        }
    }

    public synchronized void enqueue(VideoConverter videoConverterWithMediaApi) {
        getTaskQueue().add(new ConverterTask(videoConverterWithMediaApi));
        startNextTask();
    }
}
