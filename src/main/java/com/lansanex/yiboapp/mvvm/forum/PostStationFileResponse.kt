/*
 * The result of a file upload: the stored path, the content string, a message and a success flag.
 */
package com.lansanex.yiboapp.mvvm.forum

data class PostStationFileResponse(
    val filePath: String,
    val fileString: String,
    val msg: String,
    val success: Boolean
)
