/*
 * Lets a Retrofit response converter accept plain JSON or DES-encrypted text: the body is read as
 * one UTF-8 string, decrypted through DesUtils unless it starts with a brace or bracket, then
 * rebuilt with its original content type for the delegate to parse.
 */
package com.lansanex.yiboapp.network

import com.lansanex.yiboapp.utils.DesUtils
import java.io.IOException
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Converter

class DesDecryptionConverter<T>(
    private val delegate: Converter<ResponseBody, T>
) : Converter<ResponseBody, T> {

    @Throws(IOException::class)
    override fun convert(value: ResponseBody): T {
        // The source is consumed here, which is why a fresh body is built for the delegate.
        val responseString = value.source().readUtf8()
        val contentType = value.contentType()
        
        // Bodies that already look like JSON are passed through unchanged
        val cleanBody = responseString.trim()
        if (cleanBody.startsWith("{") || cleanBody.startsWith("[")) {
            // Already plain JSON, pass through
            return delegate.convert(responseString.toResponseBody(contentType))
        }

        // Anything else is treated as DES-encrypted text
        val decryptedJson = try {
            DesUtils.decrypt(cleanBody)
        } catch (e: Exception) {
            throw IOException("Decryption failed for body: $cleanBody", e)
        }
        return delegate.convert(decryptedJson.toResponseBody(contentType))
    }
}
