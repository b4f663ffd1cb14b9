/*
 * Checks picked files and packages them for upload: a file's type decides its size limit, and both
 * the check and the multipart part read the whole file into memory.
 */
package com.lansanex.yiboapp.mvvm.forum

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

object FileUtil {
    /**
     * 5 MiB is 5,242,880 bytes; the video limit is ten times that.
     */
    private const val MAX_IMAGE_BYTES = 5L * 1024 * 1024
    private const val MAX_VIDEO_BYTES = 50L * 1024 * 1024

    /** Whether the file at [uri] is an image or a video within its size limit, else false with why. */
    fun checkFileConstraints(context: Context, uri: Uri): Pair<Boolean, String?> {
        val mimeType = mimeType(context, uri)
        val limit = when {
            mimeType.startsWith("image/") -> MAX_IMAGE_BYTES
            mimeType.startsWith("video/") -> MAX_VIDEO_BYTES
            else -> return Pair(false, "只能上传图片或影片")
        }
        val size = try {
            readBytes(context, uri).size
        } catch (e: Exception) {
            return Pair(false, "无法读取文件")
        }
        return when {
            size == 0 -> Pair(false, "文件是空的")
            // The message shows the limit in whole MB, 5 or 50, so a 6 MB image gives 文件不能超过5MB.
            size > limit -> Pair(false, "文件不能超过${limit / 1024 / 1024}MB")
            else -> Pair(true, null)
        }
    }

    /** The multipart part named [name] holding the bytes of the file at [uri]. */
    fun createUriPart(context: Context, name: String, uri: Uri, mimeType: String, fileName: String): MultipartBody.Part =
        MultipartBody.Part.createFormData(name, fileName, readBytes(context, uri).toRequestBody(mimeType.toMediaTypeOrNull()))

    /**
     * Uses the content resolver's type first, then a guess from the url's extension; an empty
     * result fails both prefix tests.
     */
    private fun mimeType(context: Context, uri: Uri): String = context.contentResolver.getType(uri)
        ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))
        ?: ""

    private fun readBytes(context: Context, uri: Uri): ByteArray =
        context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
}
