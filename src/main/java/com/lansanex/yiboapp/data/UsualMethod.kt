/*
 * Reads the system config JSON that YiboApplication saves into a SysConfig. While nothing is
 * saved, Gson returns null for the null string, so the all-default SysConfig is used, with
 * switches off and an empty media url.
 */
package com.lansanex.yiboapp.data

import android.content.Context
import com.google.gson.Gson

/** The server's system config, with defaults while none is saved. */
data class SysConfig(
    val onoff_forum_article_award: String? = "off",
    val onoff_forum_article_review_status: String? = "off",
    val media_center_url: String? = ""
)

object UsualMethod {
    /** The system config the Application saved; it needs no context of its own. */
    fun getConfigFromJson(context: Context?): SysConfig =
        Gson().fromJson(YiboPreference.instance(context).config, SysConfig::class.java) ?: SysConfig()
}
