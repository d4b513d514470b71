package com.heytap.accessory.fastpaircore.provider.state;

import com.heytap.accessory.fastpaircore.log.Logger2;

/**
 * Provider 状态流程
 */
enum ProviderState {
    //空闲态
    IDLE,
    // GATT连接中
    GATT_CONNECTING,
    //初始化
    INITIALIZATION,
    KEY_BASED_PAIRING,
    //握手鉴权
    AUTHENTICATION,
    //等待配对
    PAIRING,
    ACCOUNT_KEY,
    KSC,
    //成功
    SUCCESS,
    // Error occur.
    ERROR,
    // The user canceled the pairing process.
    USER_CANCEL;

    /**
     * Logs use the enum's class name; each state's own name is appended to the message.
     */
    private static final String TAG = ProviderState.class.getSimpleName();

    /**
     * 切换到该状态
     * @param context 会话上下文
     * @return 切换成功返回true
     */
    public final boolean enter(SessionContext context) {

        ProviderState currentState = context.getCurrentState();
        // Making sure to not reenter the same state
        if (currentState == this) {
            Logger2.warn(TAG, "enter failed, duplicate FastPairProviderFsm: " + this);
            return false;
        }
        // ERROR is terminal. Once it is current, every other state, USER_CANCEL included, is
        // refused here and false is returned.
        if (currentState == ERROR) {
            Logger2.warn(TAG, "enter " + this + " failed, preFsm is " + ProviderState.ERROR);
            return false;
        }
        // Null means no state has been entered yet, so the first call skips onExit.
        if (currentState != null) {
            currentState.onExit(context);
        }

        // The old state's onExit runs before the swap, and onEntry runs after it, so onEntry
        // already sees this state as current in the context.
        context.setCurrentState(this);
        onEntry(context);
        return true;
    }

    /**
     * 进入该状态时执行的操作
     *
     * @param context 会话上下文
     */
    public final void onEntry(SessionContext context) {
        Logger2.info(TAG, "onEntry: " + this + ", " + context);
    }

     /**退出该状态时执行的操作
     * @param context 会话上下文
     */
    public final void onExit(SessionContext context) {
        Logger2.info(TAG, "onExit: " + this + ", " + context);
    }
}
