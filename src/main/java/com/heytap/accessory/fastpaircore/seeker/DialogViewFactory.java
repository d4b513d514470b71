/*
 * Builds DialogViewData for the seeker's pairing dialogs from a DeviceConfigInfo. A PairingStatus
 * is mapped to a state name, and that name selects a ConfigState from the config. A clone of that
 * ConfigState is attached together with the page name, tag, payload, a position code, a failure
 * style and a hidden flag. buildAuthViewData reuses this path for the authentication state, then
 * clears titles and button states so the view shows as the pairing-process step. formatRemainTimes
 * separately picks the text form for remaining auth attempts from stored wrong-try counts.
 */
package com.heytap.accessory.fastpaircore.seeker;

import android.text.TextUtils;

import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.sdk.seeker.config.DeviceConfigInfo;
import com.heytap.accessory.fastpaircore.seeker.controller.DialogViewData;
import com.heytap.accessory.fastpaircore.seeker.device.config.ConfigState;
import com.heytap.accessory.fastpaircore.utils.AuthLimitStore;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

import java.util.Locale;
import java.util.Optional;

public class DialogViewFactory {
    public static final String TAG = "DialogViewFactory";

    /**
     * Clears only rightButtonState on the given ConfigState; its title field is left as it is.
     */
    private static void clearTitle(ConfigState configState) {
        configState.rightButtonState = null;
    }

    /**
     * Clears only leftButtonState on the given ConfigState; its message text is left as it is.
     */
    private static void clearMessage(ConfigState configState) {
        configState.leftButtonState = null;
    }

    /**
     * Maps a status to the key used to look up its ConfigState. Pair failure and auth timeout
     * share one key, and statuses without a case, such as DEVICE_CHOOSE_PAIR_TYPE or
     * DEVICE_FINISH, map to an empty string. A null status throws NullPointerException at the
     * switch.
     */
    public static String getStateName(PairingStatus pairingStatus) {
        switch (pairingStatus) {
            case DEVICE_DISCOVERY:
                return "discovery";
            case CONNECT_CONFIRM:
                return "connect_confirm";
            case DEVICE_PAIR_PROCESS:
                return "connecting";
            case DEVICE_PAIR_CONNECTED_SUCCESS:
                return "fast_pair_success";
            case DEVICE_PAIR_CONNECTED_FAILED:
            case DEVICE_AUTHENTICATION_TIME_OUT:
                return "fast_pair_failure";
            case DEVICE_AUTHENTICATION:
                return "code_auth";
            case DEVICE_AUTHENTICATION_FAILED:
                return "code_auth_failure";
            case DEVICE_AUTHENTICATION_LIMIT:
                return "code_auth_limit";
            case DEVICE_RECONNECT_SUCCESS:
                return "reconnect_success";
            case DEVICE_RECONNECT_FAILED:
                return "reconnect_failure";
            case DEVICE_AUTHENTICATION_PROCESS:
                return "remote_process";
            default:
                return "";
        }
    }

    /**
     * Returns null when no config is given; otherwise it returns the config's lookup result by
     * state name, which callers treat as possibly null.
     */
    public static ConfigState getConfigState(DeviceConfigInfo deviceConfigInfo, PairingStatus pairingStatus) {
        if (deviceConfigInfo == null) {
            return null;
        }
        return deviceConfigInfo.getConfigState(getStateName(pairingStatus));
    }

    /**
     * Mind the argument order: message becomes the view's message and productAppAction its page
     * name inside buildBaseViewData.
     */
    public static DialogViewData buildAuthViewData(DeviceConfigInfo deviceConfigInfo, String productAppAction, String message, String tag, byte[] payload) {
        // Built as DEVICE_AUTHENTICATION, so the auth ConfigState is the one cloned into the view
        // before its position is overwritten.
        DialogViewData viewData = buildBaseViewData(deviceConfigInfo, message, productAppAction, tag, payload, PairingStatus.DEVICE_AUTHENTICATION);
        // Null when the config is null or cloning failed; in that case nothing is changed and null
        // is passed back.
        if (viewData != null) {
            Logger2.info(TAG, "notifyIntegrator tag: " + LogMasker.maskString(viewData.tag));
            // 修改position为 PAIR_PROCESS
            viewData.position = PairingStatusMapper.toCode(PairingStatus.DEVICE_PAIR_PROCESS);
            // Title and description are cleared on the view, and both button states are cleared on
            // the view's cloned ConfigState.
            viewData.setTitle(null);
            viewData.setDescription(null);
            // configState is null when the config has no auth entry, so the Optional wrappers
            // simply skip clearing in that case.
            Optional.ofNullable(viewData.configState).ifPresent(configState -> clearMessage(configState));
            Optional.ofNullable(viewData.configState).ifPresent(configState -> clearTitle(configState));
        }
        return viewData;
    }

    /**
     * Returns null for DEVICE_FINISH, for a null config, or when cloning the ConfigState fails;
     * every other case yields a view.
     */
    public static DialogViewData buildBaseViewData(DeviceConfigInfo deviceConfigInfo, String message, String pageName, String tag, byte[] payload, PairingStatus pairingStatus) {
        ConfigState acquireConfigState;
        Logger2.debug(TAG, "getBaseViewData: state - " + pairingStatus);
        // 设备完成或配置为空 为进入
        if (pairingStatus != PairingStatus.DEVICE_FINISH && deviceConfigInfo != null) {
            DialogViewData dialogViewData = null;
            // 设置配对类型直接返回
            if (pairingStatus == PairingStatus.DEVICE_CHOOSE_PAIR_TYPE) {
                // This branch sets only the title, page name and tag. Position, payload, message
                // and configState keep their DialogViewData defaults.
                dialogViewData = new DialogViewData();
                acquireConfigState = deviceConfigInfo.getConfigState(getStateName(pairingStatus));
                if (acquireConfigState != null) {
                    dialogViewData.setTitle(acquireConfigState.title);
                }
                dialogViewData.pageName = pageName;
                dialogViewData.tag = tag;
            } else {
                // For every other status a missing ConfigState still yields a view, just without
                // configState.
                acquireConfigState = getConfigState(deviceConfigInfo, pairingStatus);
                DialogViewData dialogViewData2 = new DialogViewData();
                if (acquireConfigState == null) {
                    Logger2.info(TAG, "view data acquire state : " + pairingStatus + ", not exist in resource xml.");
                }
                if (acquireConfigState != null) {
                    try {
                        // A clone is stored rather than the config's own entry, so edits to the
                        // view's state, as in buildAuthViewData, are made on that clone.
                        dialogViewData2.configState = (ConfigState) acquireConfigState.clone();
                    } catch (CloneNotSupportedException e) {
                        Logger2.logException("CORE", TAG, e);
                        // A failed clone aborts the whole build with null rather than returning a
                        // view that lacks configState.
                        return null;
                    }
                }
                dialogViewData2.pageName = pageName;
                // 获取模型ID
                Logger2.info(TAG, "view data for modelId: " + pageName);
                dialogViewData2.tag = tag;
                dialogViewData2.title2 = deviceConfigInfo.name;
                dialogViewData2.message = message;
                dialogViewData2.position = PairingStatusMapper.toCode(pairingStatus);
                dialogViewData2.payload = payload;
                // Style 1 marks only pair-failed and reconnect-failed. Auth timeout shares the
                // failure key but still gets style 0.
                dialogViewData2.style = (pairingStatus == PairingStatus.DEVICE_PAIR_CONNECTED_FAILED || pairingStatus == PairingStatus.DEVICE_RECONNECT_FAILED) ? 1 : 0;
                dialogViewData2.appInfo = dialogViewData2.getProductAppInfo();
                boolean hidden = false;
                // hidden follows the config's start-component flag only for the four connect and
                // reconnect outcomes; every other status leaves it false.
                switch (pairingStatus) {
                    case DEVICE_PAIR_CONNECTED_SUCCESS:
                        hidden = deviceConfigInfo.connectedStartComponent;
                        break;
                    case DEVICE_PAIR_CONNECTED_FAILED:
                        hidden = deviceConfigInfo.connectedFailedStartComponent;
                        break;
                    case DEVICE_RECONNECT_SUCCESS:
                        hidden = deviceConfigInfo.reconnectedStartComponent;
                        break;
                    case DEVICE_RECONNECT_FAILED:
                        hidden = deviceConfigInfo.reconnectedFailedStartComponent;
                        break;
                    default:
                        break;
                }
                dialogViewData2.hidden = hidden;
                dialogViewData2.errorType = pairingStatus;
                // Only discovery carries the start animation: the light value goes into hint and
                // the dark value into subtitle2.
                if (pairingStatus == PairingStatus.DEVICE_DISCOVERY) {
                    dialogViewData2.hint = deviceConfigInfo.startAnimation;
                    dialogViewData2.subtitle2 = deviceConfigInfo.startAnimationDark;
                }
                dialogViewData = dialogViewData2;
            }
            return dialogViewData;
        }
        return null;
    }

    /**
     * Picks the form for the remaining auth attempts. quantityText holds two forms separated by "|#|".
     * Index 0 is used when one or fewer attempts remain, index 1 when more remain. Empty input, or
     * input without the separator, is returned unchanged.
     */
    public static String formatRemainTimes(String quantityText, byte[] salt, int authRetryTime) {
        if (TextUtils.isEmpty(quantityText)) {
            return quantityText;
        }
        // The separator is a regex, so its pipes are escaped. Trailing empty parts are dropped, so
        // "one|#|" splits to length 1 and is returned unchanged.
        String[] split = quantityText.split("\\|#\\|");
        if (split.length < 2) {
            Logger2.info(TAG, "split quantity string, length < 2");
            return quantityText;
        }
        Logger2.info(TAG, "need to split one and quantity of string");
        // Remaining = limit minus the wrong tries stored under the hex of salt. For example, authRetryTime = 5
        // with 3 wrong tries gives 2, so split[1] is formatted with "2". The result can be zero or
        // negative.
        int remainTimes = authRetryTime - AuthLimitStore.getWrongTimes(HexUtils.bytesToHex(salt));
        // The count is turned into text once, and that text is what either form receives, so both
        // forms need a string placeholder such as %s; a %d there would throw.
        String remainText = String.format(Locale.getDefault(), "%d", new Object[]{Integer.valueOf(remainTimes)});
        if (remainTimes > 1) {
            Logger2.info(TAG, "auth remain times: " + remainText);
            return String.format(split[1], new Object[]{remainText});
        }
        Logger2.info(TAG, "auth remain times: " + remainText);
        // For example, a limit of 5 with 6 wrong tries gives -1, which is formatted into split[0].
        return String.format(split[0], new Object[]{remainText});
    }
}
