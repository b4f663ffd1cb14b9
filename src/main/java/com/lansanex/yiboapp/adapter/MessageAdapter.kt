/*
 * Shows each comment as one plain TextView row built in code, with no layout file.
 */
package com.lansanex.yiboapp.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lansanex.yiboapp.extension.toHtmlSpanned
import com.lansanex.yiboapp.mvvm.forum.ArticleDetailWrapper
import java.text.SimpleDateFormat

/** The comments of an article: nickname and time, then the comment. */
class MessageAdapter(private val messages: List<ArticleDetailWrapper>) : RecyclerView.Adapter<MessageAdapter.Holder>() {
    /**
     * One formatter is shared by every bind; createDatetime is in epoch milliseconds.
     */
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(TextView(parent.context).apply { setPadding(32, 16, 32, 16) })

    override fun getItemCount() = messages.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val message = messages[position]
        // Putting the Spanned values into a string keeps only their text: tags are gone and
        // entities are decoded, but no styling survives.
        holder.text.text = "${message.nickName.toHtmlSpanned()}  ${dateFormat.format(message.createDatetime)}\n" +
            message.content.toHtmlSpanned()
    }
}
