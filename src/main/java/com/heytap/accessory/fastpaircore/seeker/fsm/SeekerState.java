/*
 * Defines the seeker worker's states and the rule for moving between them. enter switches a worker
 * into a state, calling onExit on the old state and onEntry on the new one. Of the constant
 * bodies, only ERROR's changes anything: it logs entry at error level.
 */
package com.heytap.accessory.fastpaircore.seeker.fsm;

import com.heytap.accessory.fastpaircore.log.Logger2;

enum SeekerState {
    IDLE,
    EARLY_GATT {

    },
    EARLY_WAIT {

    },
    GATT_CONNECTING {

    },
    INITIALIZATION {

    },
    KEY_BASED_PAIRING {

    },
    AUTHENTICATION {

    },
    PAIRING {

    },
    ACCOUNT_KEY {

    },
    KSC {

    },
    WAIT_A2DP_CONNECTED,
    SUCCESS,
    /**
     * ERROR logs its entry at error level, while the other states use the default info log.
     */
    ERROR {

        @Override
        public void onEntry(FastPairSeekerWorker worker) {
            Logger2.error(TAG, worker + ", onEntry: " + this);
        }
    },
    USER_CANCEL {

    };
    
    static final String TAG = SeekerState.class.getSimpleName();

    public void onEntry(FastPairSeekerWorker worker) {
        Logger2.info(TAG, "onEntry: " + this + ", " + worker);
    }

    public void onExit(FastPairSeekerWorker worker) {
        Logger2.info(TAG, "onExit: " + this + ", " + worker);
    }
    
    public final boolean enter(final FastPairSeekerWorker worker) {
        // Entering the state the worker is already in fails, and no state can be entered from
        // ERROR. For example, SUCCESS.enter on a worker in ERROR returns false and the worker
        // stays in ERROR.
        if (worker.state == this) {
            Logger2.warn(TAG, worker + ", enter failed, duplicate FastPairSeekerFsm: " + this);
            return false;
        }
        else if (worker.state == ERROR) {
            Logger2.warn(TAG, worker + ", enter " + this + " failed, preFsm is " + ERROR);
            return false;
        }
        else {
            // A worker with no state yet skips onExit.
            if (worker.state != null) {
                worker.state.onExit(worker);
            }
            // The state is assigned before onEntry, so the hook sees the new state.
            worker.state = this;
            onEntry(worker);
            return true;
        }
    }
}
