/*
 * Shows a lottery's current issue in a bet header and keeps it up to date. The constructor fetches
 * at once. Each fetch fills the issue label and the row of last drawn numbers, counts the
 * countdown down once a second, then fetches again when it ends. One coroutine chain therefore
 * runs in scope until scope is cancelled, which stops it at the next delay. The view updates run
 * in scope, so scope has to dispatch on the main thread.
 */
package com.lansanex.yiboapp.ui

import android.widget.TextView
import com.lansanex.yiboapp.data.LotteryData
import com.lansanex.yiboapp.databinding.TouzhuHeaderBinding
import com.lansanex.yiboapp.network.HttpResult
import com.lansanex.yiboapp.network.RetrofitFactory
import com.lansanex.yiboapp.network.httpRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** A lottery's current issue: its number, seconds until its draw and the last drawn numbers. */
data class CurrentIssue(val qiHao: String = "", val countDown: Long = 0, val lastHaoMa: String = "")

/**
 * Fills the lottery header of [lottery] from the server's current issue, and counts down to its
 * draw each second in [scope], fetching the next issue at zero.
 */
class CommunityPostHeader(private val scope: CoroutineScope, private val binding: TouzhuHeaderBinding,
                          private val lottery: LotteryData?) {
    init {
        fetchCurrentIssue()
    }

    private fun fetchCurrentIssue() {
        // With no lottery or no code, nothing is fetched and the header stays as it was inflated.
        val code = lottery?.code ?: return
        scope.launch {
            val result = httpRequest { RetrofitFactory.apiService.getCurrentIssue(code) }
            // A failed request or empty content ends the chain here, with no retry.
            val issue = ((result as? HttpResult.Success)?.data?.content) ?: return@launch
            binding.LotteryQihao.text = "${lottery.name} 第${issue.qiHao}期"
            binding.linearLastNumbers.removeAllViews()
            issue.lastHaoMa.split(",").filter { it.isNotBlank() }.forEach {
                binding.linearLastNumbers.addView(TextView(binding.root.context).apply {
                    text = it
                    setPadding(8, 0, 8, 0)
                })
            }
            var seconds = issue.countDown
            while (seconds > 0) {
                // For example, 3725 seconds shows 01:02:05. The loop ends before it shows zero,
                // and a countdown of zero or less fetches again at once.
                binding.LotteryCountDown.text = String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                delay(1000)
                seconds--
            }
            fetchCurrentIssue()
        }
    }
}
