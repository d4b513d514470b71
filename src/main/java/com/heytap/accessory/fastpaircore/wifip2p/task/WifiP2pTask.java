package com.heytap.accessory.fastpaircore.wifip2p.task;

/**
 * A wifi p2p task definition.
 *
 */
public class WifiP2pTask {
    public int taskType;
    /**
     * Set by TaskScheduler when the task starts and cleared to null when it finishes.
     */
    TaskScheduler.TaskDoneCallback doneCallback;
}
