/*
 * A screen for writing a comment on a forum article, where the article id arrives as a string
 * intent extra. onCreate inflates the binding, wires the listeners, parses the id and adds a text
 * watcher. The send button gathers the trimmed text and the follow flag, posts them in a lifecycle
 * coroutine, and closes the screen once the server reports success. The companion builds the
 * intent and starts the activity.
 */
package com.lansanex.yiboapp.mvvm.forum

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import androidx.lifecycle.lifecycleScope
import com.lansanex.yiboapp.R
import com.lansanex.yiboapp.activity.BaseActivity
import com.lansanex.yiboapp.data.UsualMethod
import com.lansanex.yiboapp.databinding.ActivityPostCommentLayoutBinding
import com.lansanex.yiboapp.kt.extension.isOn
import com.lansanex.yiboapp.network.HttpResult
import com.lansanex.yiboapp.network.httpRequest
import com.lansanex.yiboapp.utils.Utils
import kotlinx.coroutines.launch

class PostCommentActivity : BaseActivity() {

    /**
     * Mirrors the follow toggle and is sent as the string "true" or "false".
     */
    private var isFollow: Boolean = false
    private var parentArticleId: Long = 0
    private lateinit var binding: ActivityPostCommentLayoutBinding

    /**
     * Evaluated when the instance is constructed, with the activity as context; its review switch
     * picks which success message is shown.
     */
    private val sysConfig = UsualMethod.getConfigFromJson(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPostCommentLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()

        // Throws if the extra is missing or not a number; createIntent always puts it as a string.
        parentArticleId = intent.getStringExtra("parentArticleId")!!.toLong()

        setupEditTextListener()
    }

    override fun initView() {
        super.initView()
        tvMiddleTitle.text = "评论帖子"

        binding.followButton.setOnCheckedChangeListener { _, isChecked ->
            isFollow = isChecked
        }

        binding.buttonSend.setOnClickListener {
            sendPostComment()
        }

        tvBackText.setOnClickListener {
            hideKeyboard(this, tvBackText)
            finish()
        }

    }

    private fun sendPostComment() {
        // The map is built before the empty check, so a blank comment builds it but never sends
        // it.
        val params = mapOf(
            "parentArticleId" to parentArticleId.toString(),
            "content" to binding.editComment.text.toString().trim(), "isFollow" to isFollow.toString()
        )
        // Whitespace-only input counts as empty, which matches the trimmed content that gets sent.
        if (Utils.isEmptyString(binding.editComment.text.toString().trim())){
            showToast("请输入您的评论...")
            return
        }
        lifecycleScope.launch {
            val result = httpRequest { postCommentRequest(params) }
            when (result) {
                is HttpResult.Success -> {
                    val data = result.data
                    // Only a reported success clears the field and closes the screen; a failure
                    // keeps the text so the user can retry.
                    if (data.isSuccess) {
                        if (sysConfig.onoff_forum_article_review_status.isOn()){
                            showToast("留言成功，等待审核")
                        }else{
                            showToast("留言成功")
                        }
                        binding.editComment.setText("")
                        finish()
                    } else {
                        showToast("留言失败: ${data.msg}")
                    }
                }
                else -> {
                    // Any result other than Success, such as a network error, shows the generic
                    // failure string.
                    showToast(getString(R.string.request_fail))
                }
            }
        }
    }

    private fun setupEditTextListener() {
        binding.editComment.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Blank includes whitespace-only text, so the button looks inactive for any input
                // that sendPostComment would reject.
                val hasText = !s.isNullOrBlank()
                updateButtonState(hasText)
            }
        })
    }

    /**
     * Changes only the button's look; the button stays clickable, and the empty check happens in
     * sendPostComment.
     */
    private fun updateButtonState(hasText: Boolean) {
        if (hasText) {
            binding.buttonSend.setBackgroundResource(R.drawable.v7_suggest_btn_background)
            binding.buttonSend.setTextColor(Color.WHITE)
        } else {
            binding.buttonSend.setBackgroundResource(R.drawable.post_comment_btn_background)
            binding.buttonSend.setTextColor(Color.parseColor("#555555"))
        }
    }

    companion object {
        /**
         * Starts the activity itself and returns nothing to the caller.
         */
        fun createIntent(context: Context, parentArticleId: String) {
            val intent = Intent(context, PostCommentActivity::class.java)
            intent.putExtra("parentArticleId", parentArticleId) // 传递文章ID
            context.startActivity(intent)
        }
    }

}
