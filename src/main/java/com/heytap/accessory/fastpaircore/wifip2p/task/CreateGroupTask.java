/*
 * Queues a group-creation step as a scheduler task. Success or failure is passed to the caller's
 * callback, and then the scheduler is told the task is finished.
 */
package com.heytap.accessory.fastpaircore.wifip2p.task;

import com.heytap.accessory.fastpaircore.wifip2p.WifiP2pController2;

public class CreateGroupTask extends WifiP2pTask {
    private WifiP2pController2.RemoveGroupCallback userCallback;

    public WifiP2pController2.RemoveGroupCallback callback;

    public CreateGroupTask(WifiP2pController2.RemoveGroupCallback userCallback) {
        super();
        // The scheduler includes this type value in its log lines.
        taskType = 6;
        this.userCallback = userCallback;
        callback = new CreateGroupCallback();
    }

    final class CreateGroupCallback implements WifiP2pController2.RemoveGroupCallback {
        private CreateGroupCallback() {
            super();
        }

        @Override
        public final void onSuccess() {
            userCallback.onSuccess();
            // doneCallback is null outside a scheduled run; finishTask clears it, so only the
            // first result ends the task.
            if (doneCallback != null) {
                doneCallback.onDone();
            }
        }

        @Override
        public final void onFailure(int reason) {
            userCallback.onFailure(reason);
            if (doneCallback != null) {
                doneCallback.onDone();
            }
        }
    }

}
