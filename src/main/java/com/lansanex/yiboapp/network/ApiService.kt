/*
 * Retrofit declarations of the server's API. Paths are relative to the base address given to
 * RetrofitFactory.init. Most answers come wrapped in ApiResult, while the media center calls and
 * the bet-number change type call return their bodies bare. Every answer passes through
 * DesDecryptionConverter before Gson reads it.
 */
package com.lansanex.yiboapp.network

import com.google.gson.JsonElement
import com.lansanex.yiboapp.data.LotteryData
import com.lansanex.yiboapp.entify.BetNumChangeRecord
import com.lansanex.yiboapp.entify.BetNumChangeTypes
import com.lansanex.yiboapp.mvvm.forum.ArticleDetailWrapper
import com.lansanex.yiboapp.mvvm.forum.PostStationFileResponse
import com.lansanex.yiboapp.mvvm.forum.ServerNumberResponse
import com.lansanex.yiboapp.ui.CurrentIssue
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {
    /**
     * JsonElement keeps the content as a tree, which the Application saves as JSON text through
     * toString.
     */
    @GET("native/sys_config")
    suspend fun getSysConfig(): ApiResult<JsonElement>

    @GET("native/lotterys")
    suspend fun getLotterys(): ApiResult<JsonElement>

    /**
     * action is login or register; the Boolean content says whether the account is a guest.
     */
    @FormUrlEncoded
    @POST("user/{action}")
    suspend fun login(@Path("action") action: String, @Field("username") username: String,
                      @Field("password") password: String): ApiResult<Boolean>

    @GET("forum/article_detail")
    suspend fun getArticleDetail(@Query("id") articleId: String): ApiResult<List<ArticleDetailWrapper>>

    @GET("forum/author_posts")
    suspend fun getAuthorPosts(@Query("articleId") articleId: String): ApiResult<List<ArticleDetailWrapper>>

    @FormUrlEncoded
    @POST("forum/follow")
    suspend fun follow(@FieldMap params: Map<String, String>): ApiResult<Any>

    @FormUrlEncoded
    @POST("forum/comment")
    suspend fun postComment(@FieldMap params: Map<String, String>): ApiResult<Any>

    /**
     * The HTML goes in the content field; the media fields are plain strings, one per image or
     * video.
     */
    @FormUrlEncoded
    @POST("forum/new_post")
    suspend fun postNewMain(@Field("id") id: Long, @Field("title") title: String, @Field("content") html: String,
                            @Field("image1") image1: String, @Field("image2") image2: String,
                            @Field("video1") video1: String): ApiResult<Any>

    @GET
    suspend fun getServerNumber(@Url url: String, @Query("stationCode") stationCode: String): ServerNumberResponse

    /**
     * Multipart with one file part; the server number and station code travel in the query string.
     */
    @Multipart
    @POST
    suspend fun uploadFile(@Url url: String, @Query("serverNumber") serverNumber: String,
                           @Query("stationCode") stationCode: String, @Part file: MultipartBody.Part): PostStationFileResponse

    @GET("game/lottery_plays")
    suspend fun getLotteryPlays(@Query("lotCode") lotCode: String): ApiResult<LotteryData>

    @GET("game/current_issue")
    suspend fun getCurrentIssue(@Query("lotCode") lotCode: String): ApiResult<CurrentIssue>

    /**
     * The answer is a bare list, not an ApiResult.
     */
    @GET("wager/bet_num_change_types")
    suspend fun getBetNumChangeTypes(): List<BetNumChangeTypes>

    /**
     * Paged: page and pageSize choose the slice, while the answer's totalCount and aggsData cover
     * every match.
     */
    @GET("wager/bet_num_change_records")
    suspend fun getBetNumChangeRecords(@Query("startTime") startTime: String, @Query("endTime") endTime: String,
                                       @Query("type") type: Int, @Query("page") page: Int,
                                       @Query("pageSize") pageSize: Int): ApiResult<BetNumChangeRecord>
}
