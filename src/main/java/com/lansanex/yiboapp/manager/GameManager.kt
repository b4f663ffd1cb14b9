/*
 * Game calls and navigation: fetches a lottery's plays and opens the bet page, passing the
 * lottery's JSON through the intent.
 */
package com.lansanex.yiboapp.manager

import android.content.Context
import com.lansanex.yiboapp.activity.TouzhuActivity
import com.lansanex.yiboapp.network.RetrofitFactory

object GameManager {
    suspend fun fetchLotteryPlays(lotCode: String) = RetrofitFactory.apiService.getLotteryPlays(lotCode)

    /** Opens the bet page of the lottery [lotteryJson] (a LotteryData) whose code is [gameCode]. */
    fun openTouzhuPage(context: Context, gameCode: String, lotteryJson: String) {
        TouzhuActivity.createIntent(context, gameCode, lotteryJson)
    }
}
