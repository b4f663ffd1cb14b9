package com.lansanex.yiboapp.mvvm.forum

import com.lansanex.yiboapp.network.RetrofitFactory

/** Posts a comment (parentArticleId, content, isFollow) on an article. */
suspend fun postCommentRequest(params: Map<String, String>) = RetrofitFactory.apiService.postComment(params)
