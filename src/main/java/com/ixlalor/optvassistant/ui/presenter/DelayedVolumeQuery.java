/*
 * A Runnable that unmute posts 500 ms later; when it runs, it asks for the volume with an
 * UnmuteVolumeCallback that carries the presenter and the unmute flag.
 */
package com.ixlalor.optvassistant.ui.presenter;

import com.ixlalor.tv.util.TvLog;

class DelayedVolumeQuery implements Runnable {
    final ControlDevPresenter presenter;
    final boolean unmute;

    DelayedVolumeQuery(ControlDevPresenter presenter, boolean unmute) {
        this.presenter = presenter;
        this.unmute = unmute;
    }

    @Override
    public void run() {
        TvLog.logDebug("OPControlDevPresenter", "getVolume");
        presenter.deviceManager.setStateListener(new UnmuteVolumeCallback(this));
    }
}
