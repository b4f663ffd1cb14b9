/*
 * Builds each tile in code as a fixed square, choosing its view by position and kind, with picked
 * files first and the add tile last. The uri list belongs to the caller, so changes to it show
 * only after the adapter is notified.
 */
package com.lansanex.yiboapp.mvvm.forum

import android.content.Context
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lansanex.yiboapp.R

enum class AdapterType { IMAGE, VIDEO }

/**
 * The picked files of one kind, then, while there are fewer than [maxItems], an add tile whose tap
 * calls [onClick] with its position and [type].
 */
class AddImageVideoAdapter(
    private val context: Context,
    private val type: AdapterType,
    private val uris: MutableList<Uri?>,
    private val maxItems: Int,
    private val onClick: (Int, AdapterType) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The add tile counts toward maxItems. With a limit of 3, no uris give 1 item, 2 uris give 3
     * with the add tile last, and 3 uris give 3 with no add tile.
     */
    override fun getItemCount() = minOf(uris.size + 1, maxItems)

    override fun getItemViewType(position: Int) = if (position < uris.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 72 dp in pixels, for example 144 at density 2.
        val size = (72 * context.resources.displayMetrics.density).toInt()
        // Only picked images get an ImageView; add tiles and video files are grey TextViews, which
        // onBindViewHolder casts to.
        val tile = if (viewType == 0 && type == AdapterType.IMAGE) ImageView(context) else TextView(context).apply {
            gravity = Gravity.CENTER
            setBackgroundColor(0xFFEEEEEE.toInt())
        }
        tile.layoutParams = ViewGroup.MarginLayoutParams(size, size).apply { marginEnd = 16 }
        return object : RecyclerView.ViewHolder(tile) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tile = holder.itemView
        if (position >= uris.size) {
            (tile as TextView).text = if (type == AdapterType.IMAGE) "＋图片" else "＋影片"
            // The position is read at tap time, so it is current even after the list changes; it
            // equals the uri count.
            tile.setOnClickListener { onClick(holder.bindingAdapterPosition, type) }
        } else if (tile is ImageView) {
            Glide.with(context).load(uris[position]).error(R.drawable.default_placeholder_picture).centerCrop().into(tile)
        } else {
            (tile as TextView).text = uris[position]?.lastPathSegment
        }
    }
}
