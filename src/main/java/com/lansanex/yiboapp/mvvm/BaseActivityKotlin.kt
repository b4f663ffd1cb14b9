/*
 * Base for the Kotlin pages, giving a toast helper, the stored guest flag, and the session check
 * that BaseViewModelActivity runs on every failure code it collects.
 */
package com.lansanex.yiboapp.mvvm

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.lansanex.yiboapp.data.YiboPreference
import com.lansanex.yiboapp.manager.UserManager

open class BaseActivityKotlin : AppCompatActivity() {
    /**
     * Uses the runtime class, so each subclass gets its own name.
     */
    val TAG: String = javaClass.simpleName

    /** Whether the signed-in account is a guest account, as stored at login. */
    val isGuest: Boolean
        get() = YiboPreference.instance(this).isGuest

    fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /** Code 0 on a failed answer means the session is no longer valid: forget it and sign in again. */
    fun checkSessionValidity(code: Int) {
        if (code == 0) {
            UserManager.logout()
            UserManager.openLoginPage(this)
        }
    }
}
