/*
 * Base activity that sets the layout, builds the presenter and subscribes it to the default
 * EventBus, then handles the intent and initializes views. The presenter is unsubscribed again on
 * destroy.
 */
package com.ixlalor.membership.sdk.base.activity

import android.content.Intent
import android.os.Bundle
import com.ixlalor.lib.app.appcompat.AppCompatActivity
import com.ixlalor.membership.sdk.base.presenter.EventReceiver
import org.greenrobot.eventbus.EventBus

/**
 * 提供基本能力支撑的Activity
 */
abstract class BaseActivity<T : EventReceiver> : AppCompatActivity() {
    protected lateinit var presenter: T
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        presenter = createPresenter()
        // EventBus throws if the same object is registered twice, so this check skips registration
        // when the presenter is already subscribed.
        if (!EventBus.getDefault().isRegistered(presenter)) {
            EventBus.getDefault().register(presenter)
        }
        // The presenter is assigned before handleIntent and initView, so subclasses can use it
        // inside both.
        handleIntent(intent, savedInstanceState)
        initView()
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(presenter)) EventBus.getDefault().unregister(presenter)
        super.onDestroy()
    }

    /**
     * 创建presenter
     */
    abstract fun createPresenter(): T

    abstract fun handleIntent(intent: Intent?, savedInstanceState: Bundle?)

    /**
     * 该界面的布局id
     */
    abstract fun getLayoutId(): Int

    /**
     * 初始化view
     */
    abstract fun initView()
}
