/*
 * A state whose back handling, when the presenter is connected, shows panel 1, sends command 26
 * and returns false. When not connected, it returns the result of presenter.openBle().
 */
package com.ixlalor.optvassistant.state;

import com.ixlalor.tv.util.TvLog;

class DisconnectState extends DefaultStateController {
    public DisconnectState(TvControl presenter) {
        super(presenter);
    }

    @Override
    public boolean handleBack() {
        if (presenter.isConnected()) {
            presenter.switchPanel(1);
            sendCommand(26);
            return false;
        } else {
            TvLog.logDebug("DisconnectState", "TV is not conneted use bluetooth to open");
            return presenter.openBle();
        }
    }
}
