/*
 * A state whose back handling switches the presenter to panel 0, sends command 26 through
 * sendCommand, and returns false.
 */
package com.ixlalor.optvassistant.state;

import com.ixlalor.tv.util.TvLog;

class CloseTvState extends DefaultStateController {
    public CloseTvState(TvControl presenter) {
        super(presenter);
    }

    @Override
    public boolean handleBack() {
        TvLog.logDebug("OpenTVState", "TV is opennig close tv");
        presenter.switchPanel(0);
        sendCommand(26);
        return false;
    }
}
