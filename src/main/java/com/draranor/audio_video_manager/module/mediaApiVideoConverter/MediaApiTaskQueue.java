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
     * Not synchronized itself; enqueue calls it while holding the lock.
     */
    private void startNextTask() {
        if (!getTaskQueue().isEmpty()) {
            // peek followed by remove takes the head of the queue. An empty queue leaves
            // currentTask unchanged.
            currentTask = (ConverterTask) getTaskQueue().peek();
            getTaskQueue().remove();
            currentTask.execute();
        }
    }

    /**
     * Reaches only the task that was started last, and removes nothing from the queue.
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
