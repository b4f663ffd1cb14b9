/*
 * A confirm dialog built in code: setters fill the title and message, and each button stays hidden
 * until a label and action are set for it.
 */
package com.lansanex.yiboapp.views

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/** A dialog with a title, a message and up to two buttons; a button shows once it is set. */
class V7CustomConfirmDialog(context: Context) : Dialog(context) {
    private val title = TextView(context).apply { textSize = 18f }
    private val content = TextView(context).apply { setPadding(0, 24, 0, 24) }
    /**
     * Gone rather than invisible, so an unset button takes no room in the row.
     */
    private val leftButton = Button(context).apply { visibility = View.GONE }
    private val rightButton = Button(context).apply { visibility = View.GONE }

    init {
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 24)
            addView(title)
            addView(content)
            addView(LinearLayout(context).apply {
                addView(leftButton)
                addView(rightButton)
            })
        })
    }

    fun setTimeoutTitle(text: String) {
        title.text = text
    }

    fun setContent(text: String) {
        content.text = text
    }

    fun setLeftButton(text: String, onClick: () -> Unit) = leftButton.show(text, onClick)

    fun setRightButton(text: String, onClick: () -> Unit) = rightButton.show(text, onClick)

    /**
     * Takes an ARGB colour value, not a resource id as setViewState does.
     */
    fun tintLeftButtonColor(color: Int) {
        leftButton.backgroundTintList = ColorStateList.valueOf(color)
    }

    /**
     * Setting a button again replaces its label and action. A click does not close the dialog, so
     * onClick must dismiss it if needed.
     */
    private fun Button.show(label: String, onClick: () -> Unit) {
        text = label
        visibility = View.VISIBLE
        setOnClickListener { onClick() }
    }
}
