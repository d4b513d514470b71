/*
 * Builds web-view URLs and launches Android activities: app settings, the dialer, a check-update
 * action, and any activity described by JSON. Each launcher is a stateless static call that ends
 * in Context.startActivity. startIntentFromJson parses the JSON with Gson and copies the first
 * IntentInfo into an Intent. It then checks the resolved activity and falls back to a market
 * details page when no activity is found. The fixed launchers add FLAG_ACTIVITY_NEW_TASK, so a
 * non-Activity Context can start them.
 */
package com.ixlalor.membership.sdk.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import com.google.gson.Gson
import com.ixlalor.membership.sdk.AgentConfig
import com.ixlalor.membership.sdk.data.entity.ExtraDTO
import com.ixlalor.membership.sdk.data.entity.ExtraInfo
import com.ixlalor.membership.sdk.data.entity.IntentInfo

/**
 * 【Intent帮助类】跳转应用
 *
 */
object IntentHelper : Any() {

    /**
     * Adds the package name, with dots turned into underscores, and the params to a URL. With no
     * getUrl, both are filled into the AgentConfig template's FROM_PACKAGE and URL_STRING
     * placeholders. Otherwise they are appended as a webview= parameter: getUrl "page?id=1",
     * packageName "a.b" and params "k=v" give "page?id=1&webview=a_b&k=v", and without a "?" the
     * joiner is "?". Null or empty params become "", which leaves a trailing "&".
     */
    @JvmStatic
    fun buildWebViewUrl(getUrl: String?, params: String?, packageName: String): String {
        var url: String
        val pkg = packageName.replace(".", "_")
        if (TextUtils.isEmpty(getUrl)) {
            var urlString = params
            if (TextUtils.isEmpty(urlString)) {
                urlString = ""
            }
            url = AgentConfig.getWebUrl()
            url = url.replace("FROM_PACKAGE", pkg)
            // urlString was reset to "" above when null or empty, so this !! cannot throw.
            url = url.replace("URL_STRING", urlString!!)
            LogUtils.logDebug("webview load url :" + url)
        } else {
            // This branch runs only when getUrl is non-empty, so the !! cannot throw here.
            url = getUrl!!
            val webview = "webview="
            val c = "&"
            val q = "?"
            val start = pkg + "&"
            var urlString = params
            if (TextUtils.isEmpty(urlString)) {
                urlString = ""
            }
            url = if (url.contains(q)) {
                "${url}${c}$webview$start$urlString"
            } else {
                "${url}${q}$webview$start$urlString"
            }
            LogUtils.logDebug("webview load url :" + url)
        }
        return url
    }

    @JvmStatic
    fun openUpdateCheck(context: Context) {
        // This is an implicit action with no package set. If nothing handles it, startActivity
        // throws ActivityNotFoundException to the caller.
        val intent = Intent("oneplus.intent.action.CheckUpdate")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    @JvmStatic
    fun isActivityContext(context: Context): Boolean {
        return context is Activity
    }

    /**
     * 通过json格式的intent属性来启动
     */
    @JvmStatic
    fun startIntentFromJson(context: Context, jsonStr: String?): Boolean {
        // Returns true only when the target activity or the market fallback was started. Malformed
        // JSON, a missing first IntentInfo, a non-exported target and launch errors all give
        // false.
        var extraDTO: ExtraDTO?
        try {
            extraDTO = Gson().fromJson(jsonStr, ExtraDTO::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        // Only the first entry of data is used. A null DTO or an empty list gives null here, and
        // the method reaches the final return false.
        val intentInfo = extraDTO?.data?.firstOrNull() as IntentInfo?
        if (null != intentInfo) {
            val intent = Intent()
            // -1 means no flags were supplied, so the Intent keeps flags 0.
            if (intentInfo.flag != -1) {
                // Clears the four URI grant bits from the requested flags, so the JSON cannot make
                // this launch hand out read, write, persistable or prefix URI access. Example:
                // NEW_TASK plus GRANT_READ_URI_PERMISSION keeps only NEW_TASK.
                intent.flags = intentInfo.flag and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
            }
            if (intentInfo.extras != null) {
                // Each extra is put with the overload named by its type string. Entries with a
                // null key, value, type or extra are skipped, and so are unknown types. Parsing
                // runs outside any try, so "abc" with type "int" throws NumberFormatException out
                // of this method, and "char" with "" throws on extra[0]. "boolean" is true only
                // for "true" in any case.
                for ((key, value) in intentInfo.extras) {
                    if (key != null && value != null) {
                        val info = value
                        val keyStr = key
                        if (info.type == null) {
                            continue
                        }
                        if (info.extra != null) {
                            val type = info.type
                            val extra = info.extra

                            if (type != null) {
                                when (type) {
                                    "byte" -> intent.putExtra(keyStr, extra!!.toByte())
                                    "int" -> intent.putExtra(keyStr, extra!!.toInt())
                                    "long" -> intent.putExtra(keyStr, extra!!.toLong())
                                    "float" -> intent.putExtra(keyStr, extra!!.toFloat())
                                    "double" -> intent.putExtra(keyStr, extra!!.toDouble())
                                    "boolean" -> intent.putExtra(keyStr, extra.toBoolean())
                                    "short" -> intent.putExtra(keyStr, extra!!.toShort())
                                    "char" -> intent.putExtra(keyStr, extra[0])
                                    "String" -> intent.putExtra(keyStr, extra)
                                    else -> {
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(intentInfo.url)) {
                // In the implicit branch below, a data field replaces this URI. A type given alone
                // clears it, because Intent.setType drops the data.
                intent.data = Uri.parse(intentInfo.url)
            }

            // With both package and class names the launch is explicit, and the action, data, type
            // and categories from the JSON are ignored.
            if (!TextUtils.isEmpty(intentInfo.packageName) && !TextUtils.isEmpty(intentInfo.className)) {
                //打开应用某个页面
                intent.setClassName(intentInfo.packageName, intentInfo.className)
            } else {
                // 打开action或隐式跳转 设置action、type、data、categories属性
                if (!TextUtils.isEmpty(intentInfo.action)) {
                    intent.action = intentInfo.action
                }

                //设置data和type属性 - 设置data时，会去掉type属性，设置type时，会去掉data属性
                if (!TextUtils.isEmpty(intentInfo.data) && !TextUtils.isEmpty(intentInfo.type)) {
                    intent.setDataAndType(Uri.parse(intentInfo.data), intentInfo.type)
                } else if (!TextUtils.isEmpty(intentInfo.data)) {
                    intent.data = Uri.parse(intentInfo.data)
                } else if (!TextUtils.isEmpty(intentInfo.type)) {
                    intent.type = intentInfo.type
                }

                //categories属性
                if (intentInfo.category != null) {
                    for (category in intentInfo.category) {
                        intent.addCategory(category)
                    }
                }
            }
            // Resolves with flags 0, and a target that exists but is not exported is refused. When
            // nothing resolves, target is null and startActivity below throws
            // ActivityNotFoundException, which leads to the market fallback.
            val target = intent.resolveActivityInfo(context.packageManager, 0)
            if (target != null && !target.exported) {
                return false
            }
            try {
                context.startActivity(intent)
                return true
            } catch (e: ActivityNotFoundException) {
                // 如果打开失败,则跳转到应用市场中该包名的详情页
                val pkg = intentInfo.packageName
                try {
                    if (!TextUtils.isEmpty(pkg)) {
                        val uri = Uri.parse("market://details?id=$pkg")
                        val i = Intent(Intent.ACTION_VIEW, uri)
                        val marketPkg = ""
                        if (!TextUtils.isEmpty(marketPkg)) {
                            i.setPackage(marketPkg)
                        }
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(i)
                    }

                    return !TextUtils.isEmpty(pkg)
                } catch (e1: Exception) {
                    // If the market launch also fails, control leaves both catches and reaches the
                    // final return false.
                    e1.printStackTrace()
                }

            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }

        }
        return false
    }

    /**
     * Opens this app's own details page in system settings, through a package: URI built from
     * context.packageName.
     */
    @JvmStatic
    fun openAppSettings(context: Context) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", context.packageName, null)
        intent.data = uri
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * 打开拨号界面,并填入指定电话号码
     */
    @JvmStatic
    fun dialNumber(context: Context, phoneNumber: String) {
        // ACTION_DIAL only fills the dialer with the number and places no call. phoneNumber is put
        // into the tel: URI without encoding.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
