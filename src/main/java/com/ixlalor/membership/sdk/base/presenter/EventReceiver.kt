/*
 * Base subscriber for presenters: its empty ModelPlaceholder handler gives EventBus a subscriber
 * method, so registering a presenter succeeds.
 */
package com.ixlalor.membership.sdk.base.presenter

import com.ixlalor.membership.sdk.base.model.placeholder.ModelPlaceholder
import org.greenrobot.eventbus.Subscribe

/**
 * 可被调用方继承的事件接收基类
 */
open class EventReceiver {
    @Subscribe
    fun onNotNullEvent(event: ModelPlaceholder) {

    }
}
