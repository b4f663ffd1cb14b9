/*
 * A spinner dialog with a fixed upload message, docked at the bottom of the screen.
 */
package com.lansanex.yiboapp.views

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A dialog at the bottom of the screen showing that files are uploading. */
class UploadLoadingBottomDialog(context: Context) : Dialog(context) {
    init {
        setContentView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(48, 32, 48, 32)
            addView(ProgressBar(context))
            addView(TextView(context).apply { text = "文件上传中，请稍候..." })
        })
        // Neither back nor an outside tap closes it, so whoever shows it must dismiss it when the
        // upload ends.
        setCancelable(false)
        window?.setGravity(Gravity.BOTTOM)
    }
}
