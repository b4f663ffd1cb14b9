/*
 * Gson models for the bet-number change records: the change types, one record row, and a page of
 * rows with its totals. The defaults let a reply that is missing fields still parse.
 */
package com.lansanex.yiboapp.entify

data class BetNumChangeTypes(val name: String, val type: Int)

/** One bet-number change record; typeName is set by the list's adapter for the detail page. */
data class ListItem(
    val type: Int = 0,
    var typeName: String? = null,
    val betNum: Double = 0.0,
    val afterDrawNeed: Double = 0.0,
    val bizDatetime: Long = 0
)

data class AggsData(val totalMoney: Double = 0.0)

/** A page of records, with the total of all that match and how many they are. */
data class BetNumChangeRecord(
    val list: List<ListItem> = emptyList(),
    val aggsData: AggsData = AggsData(),
    val totalCount: Int = 0
)
