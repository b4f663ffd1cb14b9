/*
 * Checks the DES response converter wrapped around a plain Gson list converter. The first test
 * encrypts the body as StandInServer.encrypt does: DES in ECB mode with PKCS5 padding under
 * DesUtils.KEY, then Base64. That body must decode to the same list as plain JSON. A body that is
 * neither must fail as an IOException, which httpRequest is expected to turn into an
 * HttpResult.Error.
 */
package com.lansanex.yiboapp

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lansanex.yiboapp.entify.BetNumChangeTypes
import com.lansanex.yiboapp.network.DesDecryptionConverter
import com.lansanex.yiboapp.network.HttpResult
import com.lansanex.yiboapp.network.httpRequest
import com.lansanex.yiboapp.utils.DesUtils
import java.io.IOException
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Converter

class NetworkTest {
    /**
     * The inner converter only parses JSON, so any decryption these tests see comes from the
     * DesDecryptionConverter around it.
     */
    private val converter = DesDecryptionConverter(Converter<okhttp3.ResponseBody, List<BetNumChangeTypes>> {
        Gson().fromJson(it.string(), object : TypeToken<List<BetNumChangeTypes>>() {}.type)
    })
    private val json = """[{"name":"充值","type":1}]"""

    @Test
    fun decryptsAnEncryptedBody() {
        val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(DesUtils.KEY.toByteArray(), "DES"))
        val body = Base64.getEncoder().encodeToString(cipher.doFinal(json.toByteArray()))
        assertEquals(listOf(BetNumChangeTypes("充值", 1)), converter.convert(body.toResponseBody()))
    }

    @Test
    fun passesJsonThrough() {
        // The leading space checks that whitespace before the opening bracket still lets the body
        // through as plain JSON.
        assertEquals(listOf(BetNumChangeTypes("充值", 1)), converter.convert(" $json".toResponseBody()))
    }

    @Test
    fun aBodyThatIsNeitherReachesTheCallerAsAnError() {
        // Run through httpRequest, the failure must come back as an HttpResult.Error with a
        // "Decryption failed" message. Called directly, as below, the same kind of body must throw
        // an IOException.
        val result = runBlocking { httpRequest { converter.convert("<html>oops</html>".toResponseBody()) } }
        assertTrue((result as HttpResult.Error).message.startsWith("Decryption failed"))
        assertTrue(runCatching { converter.convert("oops".toResponseBody()) }.exceptionOrNull() is IOException)
    }
}
