/*
 * Decides whether a model has a stored configuration by checking for a per-model directory. That
 * directory lives under modelId in the device-protected files area and is named after the model
 * ID's hex form. findDevice returns the result, and handleAdvertisement passes the same result to
 * a callback. rssi reports the outcome: -1 when no directory exists, and 0 when it does. For a
 * found model, name holds the directory path and address holds the path to config_os12.xml inside
 * it.
 */
package com.heytap.accessory.fastpaircore.session

import com.heytap.accessory.fastpaircore.seeker.DeviceInfo2
import com.heytap.accessory.fastpaircore.seeker.DeviceResolver
import com.heytap.accessory.fastpaircore.seeker.StatusCallback
import com.heytap.accessory.fastpaircore.utils.AppContext
import com.heytap.accessory.fastpaircore.utils.HexUtils
import java.io.File

class ModelConfigLoader : DeviceResolver {
    private val configDirName = "modelId"

    override fun findDevice(modelId: ByteArray?): DeviceInfo2 {
        val strModelId = HexUtils.bytesToHex(modelId)
        val modelidDirFile = File(buildModelDir(strModelId))
        var result = false
        // Only a directory counts; a plain file with the same name gives -1.
        if (modelidDirFile.exists() && modelidDirFile.isDirectory) {
            result = true
        }
        val deviceInfo2 = DeviceInfo2()
        // -1 marks a model without a stored config directory
        if (!result) {
            deviceInfo2.rssi = -1
            return deviceInfo2
        }
        deviceInfo2.rssi = 0
        deviceInfo2.name = buildModelDir(strModelId)
        deviceInfo2.address = buildModelDir(strModelId) + "config_os12.xml"
        return deviceInfo2
    }

    override fun handleAdvertisement(modelId: ByteArray?, callback: StatusCallback?) {
        val strModelId = HexUtils.bytesToHex(modelId)
        val modelidDirFile = File(buildModelDir(strModelId))
        var result = false
        if (modelidDirFile.exists() && modelidDirFile.isDirectory) {
            result = true
        }
        val deviceInfo2 = DeviceInfo2()
        if (!result) {
            deviceInfo2.rssi = -1
            // The callback is called in both the missing and found cases; a null callback means
            // nothing is reported.
            callback?.onStatusChanged(deviceInfo2)
            return
        }
        deviceInfo2.rssi = 0
        deviceInfo2.name = buildModelDir(strModelId)
        deviceInfo2.address = buildModelDir(strModelId) + "config_os12.xml"
        callback?.onStatusChanged(deviceInfo2)
        return
    }

    fun buildModelDir(strModelId: String): String {
        // The trailing separator lets callers append a file name directly, as with config_os12.xml
        // above.
        val filedir: String =
            AppContext.getContext().createDeviceProtectedStorageContext().filesDir.absolutePath + File.separator +
                    configDirName + File.separator +
                    strModelId + File.separator
        return filedir
    }
}
