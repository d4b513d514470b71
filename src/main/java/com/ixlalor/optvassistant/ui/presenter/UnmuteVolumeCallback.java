/*
 * Handles the volume reply for a DelayedVolumeQuery: it ends the pending unmute whether the read
 * succeeds or fails, then updates the volume panel and icon.
 */
package com.ixlalor.optvassistant.ui.presenter;

import com.ixlalor.tv.call.api.CodeListener;
import com.ixlalor.tv.util.TvLog;

class UnmuteVolumeCallback implements CodeListener {
    final DelayedVolumeQuery query;

    UnmuteVolumeCallback(DelayedVolumeQuery query) {
        this.query = query;
    }

    @Override
    public void onCode(int volume) {
        // Cleared before setVolume because setVolume ignores calls while unmuting is set, which
        // would otherwise drop the setVolume(1) below.
        query.presenter.unmuting = false;

        if (!query.presenter.isViewAttached()) {
            return;
        }

        TvLog.logDebug("OPControlDevPresenter", "getVolume callback:" + volume);
        // unmute(true) with a reading of 0 raises the volume to 1 and shows it as unmuted.
        if (query.unmute && volume == 0) {
            query.presenter.setVolume(1);
            query.presenter.getView().onVolumePanelUpdate(true, 1);
            query.presenter.getView().setVolumeIcon(false);
        } else {
            query.presenter.getView().onVolumePanelUpdate(true, volume);
            query.presenter.getView().setVolumeIcon(volume == 0);
        }
    }


    @Override
    public void onFail(int code) {
        TvLog.logError("OPControlDevPresenter", "getVolume fail:" + code);
        query.presenter.unmuting = false;
    }
}
