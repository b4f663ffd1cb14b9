/*
 * Thin forum calls over ApiService. Apart from fetchArticleDetail's null handling, they return the
 * raw answer and let exceptions reach the caller, which may wrap them in httpRequest.
 */
package com.lansanex.yiboapp.manager

import com.lansanex.yiboapp.data.UsualMethod
import com.lansanex.yiboapp.mvvm.forum.ArticleDetailWrapper
import com.lansanex.yiboapp.network.RetrofitFactory
import okhttp3.MultipartBody

object ForumManager {
    /** The article first, then its comments; empty when the server has no such article. */
    suspend fun fetchArticleDetail(articleId: String): List<ArticleDetailWrapper> =
        RetrofitFactory.apiService.getArticleDetail(articleId).content ?: emptyList()

    suspend fun fetchFollow(params: Map<String, String>) = RetrofitFactory.apiService.follow(params)

    /** The media center's URL of a stored [path]. */
    fun getMediaUrl(path: String?): String = "${UsualMethod.getConfigFromJson(null).media_center_url}/${path.orEmpty()}"

    suspend fun postForumNewMain(id: Long, title: String, html: String, image1: String, image2: String, video1: String) =
        RetrofitFactory.apiService.postNewMain(id, title, html, image1, image2, video1)

    suspend fun fetchServerNumber(mediaCenterUrl: String?, stationCode: String) =
        RetrofitFactory.apiService.getServerNumber("$mediaCenterUrl/server_number", stationCode)

    suspend fun postStationFileUpload(mediaCenterUrl: String?, serverNumber: String, stationCode: String, part: MultipartBody.Part) =
        RetrofitFactory.apiService.uploadFile("$mediaCenterUrl/upload", serverNumber, stationCode, part)
}
