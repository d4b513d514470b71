/*
 * Runnable started on a separate thread by VodPlayPresenter.getTopActivityName. It calls
 * requestAuth on the presenter's client and shares the result array and latch with the caller
 * through TopActivityCallback.
 */
package com.ixlalor.optvassistant.presenter;

import java.util.concurrent.CountDownLatch;

class TopActivityTask implements Runnable {
    final VodPlayPresenter presenter;
    final String[] result;
    final CountDownLatch latch;

    TopActivityTask(VodPlayPresenter presenter, String[] result, CountDownLatch latch) {
        this.presenter = presenter;
        this.result = result;
        this.latch = latch;
    }

    @Override
    public void run() {
        this.presenter.tvClient.requestAuth(new TopActivityCallback(this));
    }
}
