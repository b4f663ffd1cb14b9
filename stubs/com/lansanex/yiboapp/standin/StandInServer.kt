// Stand-in for the app's backend server, which is not to be had: a small HTTP server (the JDK's)
// that serves what the app calls, its state in memory, seeded from stubs/standin-data.json, and
// every answer computed from the request and that state. The two wagering-record calls are
// answered DES-encrypted (Base64 of DES with the app's key), the rest as plain JSON.
package com.lansanex.yiboapp.standin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lansanex.yiboapp.utils.DesUtils
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlin.random.Random

class StandInServer private constructor(private val http: HttpServer, data: JsonObject) {
    private val gson = Gson()
    val url: String get() = "http://127.0.0.1:${http.address.port}/"

    /** The system config's switches; media_center_url is this server's media part. */
    val config: MutableMap<String, String> = data["config"].asJsonObject.entrySet().associate { it.key to it.value.asString }.toMutableMap()
    private val lotterys = data["lotterys"].asJsonArray.map { it.asJsonObject }
    private val users = data["users"].asJsonArray.associateBy { it.asJsonObject["username"].asString }.mapValues { it.value.asJsonObject }.toMutableMap()
    private val sessions = mutableMapOf<String, String>()
    private val follows = mutableSetOf<String>()
    private val articles = data["articles"].asJsonArray.map { article ->
        article.asJsonObject.apply {
            addProperty("createDatetime", daysAgo(this, 10))
            get("comments").asJsonArray.forEach { it.asJsonObject.addProperty("createDatetime", daysAgo(it.asJsonObject, 600)) }
        }
    }.toMutableList()
    private val types = data["betNumChangeTypes"].asJsonArray
    private val records = data["records"].asJsonArray.flatMap { seed ->
        val s = seed.asJsonObject
        (1..s["count"].asInt).map { i -> JsonObject().apply {
            addProperty("type", s["type"].asInt)
            addProperty("betNum", s["betNum"].asDouble)
            addProperty("bizDatetime", daysAgo(s, i))
        } }
    }.sortedBy { it["bizDatetime"].asLong }.also { sorted ->
        var need = 0.0
        sorted.forEach { need = maxOf(0.0, need + it["betNum"].asDouble); it.addProperty("afterDrawNeed", need) }
    }
    private val media = data["media"].asJsonObject.entrySet().associate { it.key to ("image/png" to Base64.getDecoder().decode(it.value.asString)) }.toMutableMap()
    private var serverNumbers = 0

    init {
        http.createContext("/") { exchange -> synchronized(this) { handle(exchange) } }
        http.start()
    }

    /** Epoch ms of the seed's "daysAgo" day at [minutes] past midnight. */
    private fun daysAgo(seed: JsonObject, minutes: Int): Long = Calendar.getInstance().apply {
        add(Calendar.DATE, -seed["daysAgo"].asInt)
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, minutes); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes()
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val params = form(exchange.requestURI.rawQuery) + if (type.startsWith("application/x-www-form-urlencoded")) form(String(body)) else emptyMap()
        val token = exchange.requestHeaders.getFirst("token")
        val user = token?.let { sessions[it] }
        if (path.startsWith("/media/") && exchange.requestMethod == "GET" && path != "/media/server_number") {
            val file = media[path.removePrefix("/media/")]
            exchange.responseHeaders.add("Content-Type", file?.first ?: "text/plain")
            exchange.sendResponseHeaders(if (file == null) 404 else 200, 0)
            exchange.responseBody.use { it.write(file?.second ?: "not found".toByteArray()) }
            return
        }
        val answer: Any? = if (token != null && user == null && !path.startsWith("/native/") && !path.startsWith("/user/")) {
            fail("登录已过期，请重新登录", 0)
        } else when (path) {
            "/native/sys_config" -> ok(config + ("media_center_url" to url + "media"))
            "/native/lotterys" -> ok(lotterys.map { mapOf("code" to it["code"].asString, "name" to it["name"].asString) })
            "/user/login" -> login(params, false)
            "/user/register" -> login(params, true)
            "/forum/article_detail" -> article(params["id"])?.let { ok(detail(it, user)) } ?: fail("文章不存在")
            "/forum/author_posts" -> article(params["articleId"])?.let { a ->
                ok(articles.filter { it["author"] == a["author"] }.reversed().map { articleJson(it, user) })
            } ?: fail("文章不存在")
            "/forum/follow" -> follow(params, user)
            "/forum/comment" -> comment(params, user)
            "/forum/new_post" -> newPost(params, user)
            "/game/lottery_plays" -> lottery(params["lotCode"])?.let {
                ok(mapOf("code" to it["code"].asString, "name" to it["name"].asString), accessToken = if (user != null) token else null)
            } ?: fail("彩种不存在")
            "/game/current_issue" -> lottery(params["lotCode"])?.let { ok(currentIssue(it)) } ?: fail("彩种不存在")
            "/media/server_number" -> if (params["stationCode"].isNullOrBlank()) mapOf("success" to false, "msg" to "缺少站点编号")
                else mapOf("success" to true, "serverPath" to "s${++serverNumbers}")
            "/media/upload" -> upload(params, type, body)
            "/wager/bet_num_change_types" -> types
            "/wager/bet_num_change_records" -> records(params)
            else -> null
        }
        val text = if (answer == null) "not found" else gson.toJson(answer)
        val out = (if (path.startsWith("/wager/")) encrypt(text) else text).toByteArray()
        exchange.responseHeaders.add("Content-Type", if (path.startsWith("/wager/")) "text/plain" else "application/json")
        exchange.sendResponseHeaders(if (answer == null) 404 else 200, out.size.toLong())
        exchange.responseBody.use { it.write(out) }
    }

    private fun form(text: String?): Map<String, String> = text.orEmpty().split("&").filter { "=" in it }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
    }

    private fun ok(content: Any?, msg: String = "操作成功", accessToken: String? = null) =
        mapOf("success" to true, "code" to 1, "msg" to msg, "content" to content, "accessToken" to accessToken)

    private fun fail(msg: String, code: Int = 1) = mapOf("success" to false, "code" to code, "msg" to msg)

    private fun article(id: String?) = articles.find { it["id"].asString == id }

    private fun lottery(code: String?) = lotterys.find { it["code"].asString == code }

    private fun nickName(username: String?) = users[username]?.get("nickName")?.asString ?: username

    private fun articleJson(a: JsonObject, user: String?) = JsonObject().apply {
        listOf("id", "title", "content", "image1", "image2", "video1", "createDatetime").forEach { a[it]?.let { v -> add(it, v) } }
        addProperty("nickName", nickName(a["author"].asString))
        addProperty("viewCount", a["viewCount"].asInt.toString())
        addProperty("isFollow", if ("$user:${a["id"].asString}" in follows) "1" else "0")
    }

    /** The article, counted as viewed once more, then its comments. */
    private fun detail(a: JsonObject, user: String?): List<JsonObject> {
        a.addProperty("viewCount", a["viewCount"].asInt + 1)
        return listOf(articleJson(a, user)) + a["comments"].asJsonArray.map { c ->
            JsonObject().apply {
                addProperty("id", a["id"].asString)
                addProperty("nickName", nickName(c.asJsonObject["author"].asString))
                add("content", c.asJsonObject["content"])
                add("createDatetime", c.asJsonObject["createDatetime"])
            }
        }
    }

    private fun login(params: Map<String, String>, register: Boolean): Any {
        val name = params["username"].orEmpty()
        val password = params["password"].orEmpty()
        if (register) {
            if (name.isBlank() || password.length < 6) return fail("用户名不能为空，密码至少6位")
            if (name in users) return fail("用户名已存在")
            users[name] = JsonObject().apply {
                addProperty("password", password); addProperty("nickName", name); addProperty("guest", false)
            }
        }
        val account = users[name]
        if (account == null || account["password"].asString != password) return fail("用户名或密码错误")
        val token = UUID.randomUUID().toString()
        sessions[token] = name
        return ok(account["guest"].asBoolean, accessToken = token)
    }

    private fun follow(params: Map<String, String>, user: String?): Any {
        if (user == null) return fail("请先登录", 0)
        val a = article(params["id"]) ?: return fail("文章不存在")
        val key = "$user:${a["id"].asString}"
        if (params["isFollow"] == "true") follows += key else follows -= key
        return ok(null)
    }

    private fun comment(params: Map<String, String>, user: String?): Any {
        if (user == null) return fail("请先登录", 0)
        val a = article(params["parentArticleId"]) ?: return fail("文章不存在")
        if (params["content"].isNullOrBlank()) return fail("评论不能为空")
        a["comments"].asJsonArray.add(JsonObject().apply {
            addProperty("author", user); addProperty("content", params["content"]); addProperty("createDatetime", System.currentTimeMillis())
        })
        if (params["isFollow"] == "true") follows += "$user:${a["id"].asString}"
        return ok(null)
    }

    private fun newPost(params: Map<String, String>, user: String?): Any {
        if (user == null) return fail("请先登录", 0)
        if ((params["id"]?.toLongOrNull() ?: 0) <= 0) return fail("分类不存在")
        if (params["title"].isNullOrBlank() || params["content"].isNullOrBlank()) return fail("标题和内容不能为空")
        articles += JsonObject().apply {
            addProperty("id", ((articles.maxOfOrNull { it["id"].asLong } ?: 0) + 1).toString())
            addProperty("author", user)
            listOf("title", "content", "image1", "image2", "video1").forEach { addProperty(it, params[it]?.ifEmpty { null }) }
            addProperty("viewCount", 0)
            addProperty("createDatetime", System.currentTimeMillis())
            add("comments", JsonArray())
        }
        return ok(null, "发帖成功")
    }

    /** The issue on sale now, counted in periods since the epoch, and the numbers of the last one. */
    private fun currentIssue(lottery: JsonObject): Map<String, Any> {
        val period = lottery["period"].asLong
        val now = System.currentTimeMillis() / 1000
        val random = Random(now / period - 1 + lottery["code"].asString.hashCode())
        val numbers = (1..lottery["balls"].asInt).map { random.nextInt(lottery["max"].asInt + 1) }
        return mapOf("qiHao" to (now / period).toString(), "countDown" to period - now % period, "lastHaoMa" to numbers.joinToString(","))
    }

    private fun upload(params: Map<String, String>, type: String, body: ByteArray): Any {
        val boundary = type.substringAfter("boundary=", "")
        val part = String(body, Charsets.ISO_8859_1).split("--$boundary").find { "name=\"file\"" in it }
        if (boundary.isEmpty() || part == null || params["serverNumber"].isNullOrBlank()) {
            return mapOf("filePath" to "", "fileString" to "", "msg" to "没有文件", "success" to false)
        }
        val headers = part.substringBefore("\r\n\r\n")
        val name = headers.substringAfter("filename=\"").substringBefore("\"")
        val path = "upload/${params["stationCode"]}/${params["serverNumber"]}/$name"
        media[path] = headers.substringAfter("Content-Type: ", "application/octet-stream").substringBefore("\r\n") to
            part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        return mapOf("filePath" to path, "fileString" to name, "msg" to "上传成功", "success" to true)
    }

    private fun records(params: Map<String, String>): Any {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val start = format.parse(params["startTime"]).time
        val end = format.parse(params["endTime"]).time
        val type = params["type"]?.toInt() ?: 0
        val matches = records.filter { it["bizDatetime"].asLong in start..end && (type == 0 || it["type"].asInt == type) }.reversed()
        val pageSize = params["pageSize"]?.toInt() ?: 20
        val page = matches.drop(((params["page"]?.toInt() ?: 1) - 1) * pageSize).take(pageSize)
        return ok(mapOf("list" to page, "aggsData" to mapOf("totalMoney" to matches.sumOf { it["betNum"].asDouble }),
            "totalCount" to matches.size))
    }

    private fun encrypt(text: String): String {
        val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(DesUtils.KEY.toByteArray(), "DES"))
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.toByteArray()))
    }

    companion object {
        /** Starts a stand-in on [port] of this machine (0: any free port), seeded from [dataFile]. */
        fun start(port: Int, dataFile: String = "stubs/standin-data.json") = StandInServer(
            HttpServer.create(InetSocketAddress("127.0.0.1", port), 0),
            JsonParser.parseString(File(dataFile).readText()).asJsonObject)
    }
}

/** Runs the stand-in alone: on the port given, else 8899 (the app's server_url). */
fun main(args: Array<String>) {
    println("stand-in server at " + StandInServer.start(args.firstOrNull()?.toInt() ?: 8899).url)
}
