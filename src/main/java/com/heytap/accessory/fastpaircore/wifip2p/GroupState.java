package com.heytap.accessory.fastpaircore.wifip2p;

import com.heytap.accessory.fastpaircore.log.Logger2;

/**
 * The steps a Wi-Fi P2P holder (the controller, or a pairing step) goes through; applyTo moves the
 * holder to the state and logs the change.
 */
public enum GroupState {
    IDLE,
    CREATE_GP,
    CONNECT_GP,
    TRY_CONNECT_GP,
    REMOVE_GP,
    REMOVE_GP_NOW,
    DECISION_SND,
    WAIT_GC,
    WAIT_GO,
    SEARCH_GC,
    REQUEST_GP_INFO,
    REQUEST_CN_INFO,
    PREPARE_DECISION,
    GP_CREATED_COUNTDOWN,
    GP_CONNECTED_COUNTDOWN,
    CANCEL_COUNTDOWN,
    RESUME_COUNTDOWN,
    GP_DISCONNECTED,
    GP_REMOVED,
    PAIR_SUCCESS,
    PAIR_ERROR;

    public final void applyTo(P2pStateHolder holder) {
        GroupState from = holder.getState();
        if (holder.isActive() || from != this) {
            Logger2.info("GroupState", holder.description() + ": " + from + " -> " + this);
        }
        holder.setState(this);
    }
}
