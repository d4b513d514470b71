/*
 * Registry of the method names the JS bridge accepts. Each constant registers its name while the
 * object initializes, and isRegistered checks incoming names against the stored set.
 */
package com.ixlalor.membership.sdk.base.bridge.method

import android.util.ArrayMap

object MethodNames {
    /**
     * Declared above the constants so the map exists when their initializers call register.
     */
    private val registry = ArrayMap<String, String>()
    @JvmStatic
    fun isRegistered(method: String?) = registry.containsValue(method)
    @JvmStatic
    private fun register(method: String): String {
        // If a name is registered twice, the existing entry stays and the name is still returned.
        if (!registry.containsKey(method))
            registry[method] = method
        return method
    }

    /**
     * JS桥接支持的方法名
     */
    @JvmStatic
    val deviceUuidMethod = register("GET_DEVICE_UUID_BY_EXTERNAL")
    @JvmStatic
    val deviceImeiMethod = register("GET_DEVICE_IMEI_BY_EXTERNAL")
    @JvmStatic
    val memberLevelChangedMethod = register("MEMBER_LEVEL_CHANGED")
    @JvmStatic
    val startExpectActivityMethod = register("START_EXPECT_ACTIVITY")
    @JvmStatic
    val tvBindDeviceMethod = register("TV_BIND_DEVICE")
    @JvmStatic
    val tvUnbindDeviceMethod = register("TV_UNBIND_DEVICE")
    @JvmStatic
    val tvConnectedStatusMethod = register("TV_CONNECTED_STATUS")

}
