/*
 * Builds small pages in code rather than from layouts: setPage stacks a title bar and the given
 * views in a vertical LinearLayout, and each activity here fills that layout from its intent
 * extras. Each companion createIntent starts its page itself, putting in the extras that onCreate
 * reads back under the same keys. Login and the author page call the server through httpRequest in
 * lifecycleScope, so their work stops when the page is destroyed.
 */
package com.lansanex.yiboapp.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.lansanex.yiboapp.R
import com.lansanex.yiboapp.data.LotteryData
import com.lansanex.yiboapp.data.YiboPreference
import com.lansanex.yiboapp.databinding.TopTitleBinding
import com.lansanex.yiboapp.extension.toHtmlSpanned
import com.lansanex.yiboapp.mvvm.BaseActivityKotlin
import com.lansanex.yiboapp.network.HttpResult
import com.lansanex.yiboapp.network.RetrofitFactory
import com.lansanex.yiboapp.network.httpRequest
import java.text.SimpleDateFormat
import kotlinx.coroutines.launch

/** Shows [views] one under another below the app's title bar, titled [title]; back closes the page. */
fun AppCompatActivity.setPage(title: String, vararg views: View): LinearLayout {
    val page = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    // The bar is attached to page straight away, so it is always the first child and views added
    // now or later appear under it.
    val bar = TopTitleBinding.inflate(layoutInflater, page, true)
    bar.middleTitle.text = title
    bar.backText.setOnClickListener { finish() }
    views.forEach { page.addView(it) }
    setContentView(page)
    return page
}

/** The login page, or the register page: a name and password sent to the server. */
class LoginActivity : BaseActivityKotlin() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An intent without this extra opens the login form.
        val register = intent.getBooleanExtra("register", false)
        val action = if (register) "注册" else "登录"
        val name = EditText(this).apply { hint = "用户名" }
        val password = EditText(this).apply {
            hint = "密码"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        val button = Button(this).apply { text = action }
        setPage(action, name, password, button)
        button.setOnClickListener {
            lifecycleScope.launch {
                // One form serves both actions: the path becomes user/register or user/login, the
                // name is trimmed, and the password is sent as typed.
                val result = httpRequest {
                    RetrofitFactory.apiService.login(if (register) "register" else "login",
                        name.text.toString().trim(), password.text.toString())
                }
                if (result is HttpResult.Error) {
                    showToast(getString(R.string.request_fail) + ":" + result.message)
                } else if (result is HttpResult.Success) {
                    val data = result.data
                    if (data.isSuccess) {
                        YiboPreference.instance(this@LoginActivity).apply {
                            // Once stored here, the token goes out on every later request through
                            // RetrofitFactory's interceptor.
                            token = data.accessToken
                            // content is the answer's Boolean; comparing it with true makes a null
                            // content count as not a guest.
                            isGuest = data.content == true
                        }
                        showToast(action + "成功")
                        finish()
                    } else {
                        showToast(action + "失败: " + data.msg)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Starts the page rather than returning the Intent.
         */
        fun createIntent(context: Context, register: Boolean) {
            context.startActivity(Intent(context, LoginActivity::class.java).putExtra("register", register))
        }
    }
}

/** The personal page of an article's author, listing the author's posts. */
class PersonalPostActivity : BaseActivityKotlin() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = setPage("个人主页")
        val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")
        lifecycleScope.launch {
            val result = httpRequest {
                // With no extra, an empty id is sent.
                RetrofitFactory.apiService.getAuthorPosts(intent.getStringExtra("articleId") ?: "")
            }
            // This is null after a failed request or a missing content; that case, or an empty
            // list, leaves only the title bar and a toast.
            val posts = (result as? HttpResult.Success)?.data?.content
            if (posts.isNullOrEmpty()) {
                showToast("无法取得作者信息")
                return@launch
            }
            page.addView(TextView(this@PersonalPostActivity).apply {
                // The list is non-empty here, so the author's nickname is read from its first
                // post.
                text = posts[0].nickName.toHtmlSpanned()
                textSize = 18f
            })
            posts.forEach {
                page.addView(TextView(this@PersonalPostActivity).apply {
                    // createDatetime is in epoch milliseconds, which SimpleDateFormat formats as a
                    // Date in the default time zone.
                    text = "${it.title}  ${dateFormat.format(it.createDatetime)}"
                    setPadding(0, 16, 0, 16)
                })
            }
        }
    }

    companion object {
        fun createIntent(context: Context, articleId: String) {
            context.startActivity(Intent(context, PersonalPostActivity::class.java).putExtra("articleId", articleId))
        }
    }
}

/** A page with a title whose WebView loads a url. */
class SimpleWebActivity : BaseActivityKotlin() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        // Missing extras become an empty title and an empty url.
        setPage(intent.getStringExtra("title") ?: "", webView)
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    companion object {
        fun createIntent(context: Context, title: String, url: String) {
            context.startActivity(Intent(context, SimpleWebActivity::class.java)
                .putExtra("title", title).putExtra("url", url))
        }
    }
}

/** The bet page of the lottery it was opened with. */
class TouzhuActivity : BaseActivityKotlin() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra holds a LotteryData as JSON, in the form GameManager.openTouzhuPage passes it.
        val lottery = Gson().fromJson(intent.getStringExtra("lottery"), LotteryData::class.java)
        setPage(lottery.name, TextView(this).apply {
            // For a lottery named X with game code Y, this reads 彩种：X（Y）.
            text = "彩种：${lottery.name}（${intent.getStringExtra("gameCode")}）"
            setPadding(24, 24, 24, 24)
        })
    }

    companion object {
        fun createIntent(context: Context, gameCode: String, lotteryJson: String) {
            context.startActivity(Intent(context, TouzhuActivity::class.java)
                .putExtra("gameCode", gameCode).putExtra("lottery", lotteryJson))
        }
    }
}
