/*
 * A lottery's code and name; the defaults give Gson empty strings for missing fields.
 */
package com.lansanex.yiboapp.data

data class LotteryData(val code: String = "", val name: String = "")
