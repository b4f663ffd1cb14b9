/*
 * Gson models of forum answers: the article and comment rows that the detail and author lists
 * return, and the media center's server-number answer, which comes without the ApiResult envelope.
 */
package com.lansanex.yiboapp.mvvm.forum

/** An article or one of its comments; paths of images and videos are the media center's. */
data class ArticleDetailWrapper(
    val id: String = "",
    val title: String? = null,
    val nickName: String? = null,
    val isFollow: String? = null,
    val createDatetime: Long = 0,
    val viewCount: String? = null,
    val content: String? = null,
    val image1: String? = null,
    val image2: String? = null,
    val video1: String? = null
)

data class ServerNumberResponse(val success: Boolean = false, val serverPath: String = "", val msg: String? = null)
