/*
 * Receives the TV's reply text, stores it in the task's single result slot and releases the
 * waiting latch.
 */
package com.ixlalor.optvassistant.presenter;

import com.ixlalor.tv.call.api.TextListener;

class TopActivityCallback implements TextListener {
    final TopActivityTask task;

    TopActivityCallback(TopActivityTask task) {
        this.task = task;
    }

    @Override
    public void onText(String text) {
        this.task.result[0] = text;
        this.task.latch.countDown();
    }
}
