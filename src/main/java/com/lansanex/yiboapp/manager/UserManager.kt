/*
 * Account state from the saved settings: signed in means a non-empty token is stored, and logout
 * clears the token and the guest flag. Both read the settings with a null context.
 */
package com.lansanex.yiboapp.manager

import android.content.Context
import com.lansanex.yiboapp.activity.LoginActivity
import com.lansanex.yiboapp.data.YiboPreference

object UserManager {
    val isLogin: Boolean
        get() = !YiboPreference.instance(null).token.isNullOrEmpty()

    fun logout() {
        YiboPreference.instance(null).apply { token = null; isGuest = false }
    }

    fun openLoginPage(context: Context) = LoginActivity.createIntent(context, false)

    fun openRegisterPage(context: Context) = LoginActivity.createIntent(context, true)
}
