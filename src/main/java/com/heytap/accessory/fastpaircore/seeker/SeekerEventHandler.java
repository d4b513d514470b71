package com.heytap.accessory.fastpaircore.seeker;

import com.heytap.accessory.fastpaircore.device.BaseDevice;
import com.heytap.accessory.fastpaircore.event.BaseEventHandler;

/**
 * 广播事件的处理器
 */
public abstract class SeekerEventHandler extends BaseEventHandler<BaseDevice,SeekerEvent> {

}
