/*
 * Wraps the yibo SharedPreferences file in typed properties: each getter reads the current value,
 * and each setter writes with apply, so a new value is readable at once while the disk write
 * happens later. The companion keeps the last opened instance, so code without a context can call
 * instance(null) once the Application has run open.
 */
package com.lansanex.yiboapp.data

import android.content.Context
import android.content.SharedPreferences

/** The app's stored settings and account state. */
class YiboPreference private constructor(private val prefs: SharedPreferences) {

    /** The saved lottery list as JSON, "[]" while none is saved. */
    var lotterys: String
        get() = prefs.getString("lotterys", null) ?: "[]"
        set(value) = prefs.edit().putString("lotterys", value).apply()

    /** The system config as JSON, saved at start. */
    var config: String?
        get() = prefs.getString("config", null)
        set(value) = prefs.edit().putString("config", value).apply()

    /**
     * The login token: null or empty means signed out, and RetrofitFactory sends it as a header
     * when it is set.
     */
    var token: String?
        get() = prefs.getString("token", null)
        set(value) = prefs.edit().putString("token", value).apply()

    var isGuest: Boolean
        get() = prefs.getBoolean("guest", false)
        set(value) = prefs.edit().putBoolean("guest", value).apply()

    /** The server address; the string resource server_url while none is set. */
    val serverUrl: String?
        get() = prefs.getString("server_url", null)

    companion object {
        private var opened: YiboPreference? = null

        /** Opens the settings of [context]'s application; the Application calls it first. */
        fun open(context: Context): YiboPreference =
            YiboPreference(context.getSharedPreferences("yibo", Context.MODE_PRIVATE)).also { opened = it }

        /** The settings the Application opened: activities call it before they have a context. */
        @JvmStatic
        fun instance(context: Context?): YiboPreference = opened ?: open(context!!.applicationContext)
    }
}
