/*
 * A PopupWindow of plain text rows: the listener receives the tapped row and its position, then
 * the window closes itself.
 */
package com.lansanex.yiboapp.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow

/** A drop-down list of [items] as wide as [anchor]; a tap on an item reports it and closes. */
class CustomPopupWindow(context: Context, anchor: View, items: Array<String>) : PopupWindow(context) {
    private var onItemClick: ((View, Int) -> Unit)? = null

    init {
        contentView = ListView(context).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, items)
            setOnItemClickListener { _, view, position, _ ->
                onItemClick?.invoke(view, position)
                dismiss()
            }
        }
        // Before layout, anchor.width is 0 and the popup wraps its content. anchor only sets the
        // width; showing the popup is left to the caller.
        width = if (anchor.width > 0) anchor.width else ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable so the popup takes key input, such as back to close it.
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    fun setOnItemClickListener(listener: (View, Int) -> Unit) {
        onItemClick = listener
    }
}
