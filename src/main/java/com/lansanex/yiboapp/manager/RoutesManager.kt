/*
 * Opens SimpleWebActivity with the given title and url.
 */
package com.lansanex.yiboapp.manager

import android.content.Context
import com.lansanex.yiboapp.activity.SimpleWebActivity

object RoutesManager {
    fun openSimpleWebActivity(context: Context, title: String, url: String) {
        SimpleWebActivity.createIntent(context, title, url)
    }
}
