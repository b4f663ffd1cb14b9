/*
 * Shows one change record, passed as JSON in the intent, as four labelled lines under the title
 * bar.
 */
package com.lansanex.yiboapp.mvvm.function.wageringvolchange

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.google.gson.Gson
import com.lansanex.yiboapp.activity.setPage
import com.lansanex.yiboapp.entify.ListItem
import com.lansanex.yiboapp.mvvm.BaseActivityKotlin
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The detail page of one bet-number change record. */
class WageringVolChangeDetailActivity : BaseActivityKotlin() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // typeName travels in the JSON, so the page shows whatever name the list set.
        val item = Gson().fromJson(intent.getStringExtra("item"), ListItem::class.java)
        // bizDatetime is in epoch milliseconds, formatted in the default time zone and locale.
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(item.bizDatetime))
        // The spread turns the mapped TextViews into setPage's views, in label order.
        setPage("打码量变动详情", *listOf("类型：${item.typeName}", "变动打码量：${item.betNum}",
            "变动后提款所需：${item.afterDrawNeed}", "时间：$time").map {
            TextView(this).apply {
                text = it
                setPadding(32, 24, 32, 0)
            }
        }.toTypedArray())
    }

    companion object {
        fun createIntent(context: Context, itemJson: String) {
            context.startActivity(Intent(context, WageringVolChangeDetailActivity::class.java).putExtra("item", itemJson))
        }
    }
}
