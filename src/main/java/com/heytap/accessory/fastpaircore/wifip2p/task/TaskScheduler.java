/*
 * Runs queued Wi-Fi P2P tasks one at a time. addTask appends to a FIFO queue; executeNext starts
 * the head only while status is 0, handing it to the shared WifiP2pController2 with a running
 * timeout and a done hook, and sets status to 1. When the task's callback fires, the hook runs
 * finishTask, which cancels the timeout and resets status to 0 so a later executeNext can start
 * the next task.
 */
package com.heytap.accessory.fastpaircore.wifip2p.task;

import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.wifip2p.WifiP2pController2;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A scheduler of wifi p2p task queue.
 */
public class TaskScheduler {
    private static final String TAG = "TaskScheduler";

    private BlockingQueue<WifiP2pTask> taskQueue = new LinkedBlockingQueue<>();

    private WifiP2pController2 wifiP2p = WifiP2pController2.getInstance();

    /**
     * 0 when idle, 1 while a task is running.
     */
    public volatile int status;

    private void runTask(WifiP2pTask task) {
        wifiP2p.startTaskTimeout();
        // The hook is attached before the task is handed over, so a result reported during
        // enqueueTask still reaches finishTask.
        task.doneCallback = new TaskDoneCallback() {
            @Override
            public void onDone() {
                finishTask(task);
            }
        };
        wifiP2p.enqueueTask(task);
        // The task is removed only after it has been handed to the controller, so the next peek in
        // executeNext sees the following task.
        taskQueue.remove();
    }

    private void finishTask(WifiP2pTask task) {
        Logger2.log(TAG, "status change, it mean the working task " + task.taskType + " has " +
                        "succeeded or failed, status change to idle ");
        // Clearing the hook makes any later event from the same task skip the scheduler entirely.
        task.doneCallback = null;
        wifiP2p.cancelTimeout();
        status = 0;
        wifiP2p.enqueueTask(null);
    }

    /**
     * Execute the next task.
     */
    public final void executeNext() {
        WifiP2pTask task = taskQueue.peek();

        if (task == null) {
            Logger2.log(TAG, "current tasks queue is empty,no need to execute new task");
            return;
        }

        // A task still running keeps status at 1, so queued tasks wait until finishTask resets it.
        if (status != 0) {
            Logger2.log(TAG, "current status is working, no need to execute new task");
            return;
        }

        Logger2.log(TAG, "execute task " + task.taskType);
        runTask(task);
        status = 1;
    }

    /**
     * Add a wifi p2p task into queue.
     */
    public final void addTask(WifiP2pTask task) {
        Logger2.log(TAG, "add new task in : " + task.taskType);

        taskQueue.offer(task);

        Logger2.log(TAG, "tasks size is : " + taskQueue.size());
        wifiP2p.enqueueTask(null);
    }

    /**
     * Callback for the end of a task.
     *
     */
    public interface TaskDoneCallback {
        /**
         * Notify the scheduler when the task is done.
         */
        void onDone();
    }
}
