/*
 * Shows one forum article, its comments and a lottery header for the lottery code passed in the
 * launching intent. onCreate reads the two extras and calls initView, which wires the title bar
 * and login-gated buttons, hides the lottery widgets when the code is not in the cached lottery
 * list, and requests the lottery plays for the header. onResume reloads the article every time.
 * The article request returns one list whose first entry is the article and whose remaining
 * entries are comments. initArticleView reads entry 0, and initMessageRecyclerView shows the rest.
 * The follow button's state lives in isFollow, which setFollowButton flips on every call.
 */
package com.lansanex.yiboapp.mvvm.forum

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.simon.view.webview.WebUtil
import com.lansanex.yiboapp.R
import com.lansanex.yiboapp.activity.PersonalPostActivity
import com.lansanex.yiboapp.adapter.MessageAdapter
import com.lansanex.yiboapp.data.LotteryData
import com.lansanex.yiboapp.data.YiboPreference
import com.lansanex.yiboapp.databinding.ViewCommunityPostLayoutBinding
import com.lansanex.yiboapp.extension.firstVisibleCharacter
import com.lansanex.yiboapp.extension.toHtmlSpanned
import com.lansanex.yiboapp.kt.extension.ifNullOrEmpty
import com.lansanex.yiboapp.manager.ManagerFactory
import com.lansanex.yiboapp.manager.UserManager
import com.lansanex.yiboapp.mvvm.BaseActivityKotlin
import com.lansanex.yiboapp.network.HttpResult
import com.lansanex.yiboapp.network.httpRequest
import com.lansanex.yiboapp.ui.CommunityPostHeader
import com.lansanex.yiboapp.utils.Utils
import com.lansanex.yiboapp.views.V7CustomConfirmDialog

import java.text.SimpleDateFormat

import kotlinx.coroutines.launch

class CommunityPostActivity : BaseActivityKotlin() {

    private lateinit var binding: ViewCommunityPostLayoutBinding
    /**
     * Holds the full list from the last successful article request; every read in initArticleView
     * and fetchFollow uses index 0, so it must not be read while still empty.
     */
    private var articleDetailData: List<ArticleDetailWrapper> = emptyList()
    private var headerDelegate: CommunityPostHeader? = null
    /**
     * Starts as the same list as articleDetailData and is then replaced by a copy without the
     * first entry, so it holds only comments once shown.
     */
    private var messageData: List<ArticleDetailWrapper> = emptyList()
    private lateinit var messageAdapter: MessageAdapter
    private lateinit var articleId: String
    lateinit var lotCode: String
    /**
     * Not the server's raw flag: after initArticleView it holds the state the button shows, and
     * each setFollowButton call inverts it.
     */
    private var isFollow = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ViewCommunityPostLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A missing extra becomes an empty string, so later requests and the lottery lookup still
        // run with "".
        articleId = intent.getStringExtra("articleId")?: ""
        lotCode = intent.getStringExtra("lotCode")?: ""
        initView()
    }

    private fun initView() {
        with(binding) {
            title.middleTitle.text = "社区大厅"
            val oldLayoutParams = title.title.layoutParams
            // Adds 220 pixels to the title view's current height and assigns the params back so
            // the new height takes effect.
            oldLayoutParams.height = title.title.height + 220
            title.title.layoutParams = oldLayoutParams
            title.backText.setOnClickListener { onBackPressed() }
            messagePost.setOnClickListener {
                // Guests get no response at all; logged-out non-guests get the login dialog
                // instead.
                if (!isGuest) {
                    if (ManagerFactory.userManager.isLogin) {
                        PostCommentActivity.createIntent(context = this@CommunityPostActivity, parentArticleId = articleId)
                    } else {
                        showLoginDialog()
                    }
                }
            }

            val jsonArray = YiboPreference.instance(this@CommunityPostActivity).lotterys
            val lotteries: List<LotteryData> = Gson().fromJson(jsonArray,
                object : TypeToken<List<LotteryData?>?>() {}.type)
            // The lottery widgets are hidden when no cached lottery has this code, for example
            // when lotCode is the empty fallback.
            if (lotteries.find { it.code == this@CommunityPostActivity.lotCode } == null) {
                hideLotteryInfo()
            }
        }

        fetchLotteryPlays()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so a comment posted in PostCommentActivity appears
        // when the user comes back.
        getArticleDetail()
    }

    private fun hideLotteryInfo() {
        with(binding) {
            touzhuHeader.LotteryQihao.visibility = View.GONE
            touzhuHeader.LotteryCountDown.visibility = View.GONE
            touzhuHeader.line.visibility = View.GONE
            touzhuHeader.openResultLayout.visibility = View.GONE
            touzhuHeader.linearLastNumbers.visibility = View.GONE
            article.touzhuButton.visibility = View.GONE
        }
    }

    private fun initArticleView() {
        val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")
        with(binding.article) {
            // Entry 0 of the result is the article itself; getArticleDetail returns early on an
            // empty result, so this index exists here.
            articleTitle.text = articleDetailData[0].title
            name.text = articleDetailData[0].nickName.toHtmlSpanned()
            avatar.text = articleDetailData[0].nickName.firstVisibleCharacter()
            // If the server sends "0", isFollow is set to true, and setFollowButton(false) then
            // shows the plain label and flips it to false. A server value other than "0" ends with
            // the highlighted label and isFollow true.
            isFollow = articleDetailData[0].isFollow == "0"
            setFollowButton(false)
            if (!isGuest) {
                followButton.setOnClickListener {
                    if (ManagerFactory.userManager.isLogin) {
                        fetchFollow()
                    } else {
                        showLoginDialog()
                    }
                }
            }

            articleTime.text = dateFormat.format(articleDetailData[0].createDatetime)
            views.text = articleDetailData[0].viewCount

            touzhuButton.setOnClickListener {
                if (ManagerFactory.userManager.isLogin) {
                    onCaipiaoClicked(lotCode)
                } else {
                    showLoginDialog()
                }
            }
            // The count excludes the article entry; a result of 4 entries shows 3.
            messageCount.text = "评论区 (" + (articleDetailData.size - 1) + ")"
            WebUtil.setVocalconcerDetail(webView, articleDetailData[0].content)
            with(articleDetailData[0]) {
                // The whole media row and its divider are hidden only when both images and the
                // video are null or empty.
                if (this.image1.isNullOrEmpty() && this.image2.isNullOrEmpty() && this.video1.isNullOrEmpty()) {
                    viewDivider.visibility = View.GONE
                    linearImages.visibility = View.GONE
                } else {
                    viewDivider.visibility = View.VISIBLE
                    linearImages.visibility = View.VISIBLE
                    if (this.image1.isNullOrEmpty()) {
                        cardView1.visibility = View.GONE
                    } else {
                        cardView1.visibility = View.VISIBLE
                        // A failed load shows the default placeholder; the image is center-cropped
                        // to the card.
                        Glide.with(binding.root)
                            .load(ManagerFactory.forumManager.getMediaUrl(this.image1))
                            .apply(RequestOptions().centerCrop().error(R.drawable.default_placeholder_picture))
                            .into(imageView1)
                        cardView1.setOnClickListener {
                            ManagerFactory.routesManager.openSimpleWebActivity(this@CommunityPostActivity, "图片1", ManagerFactory.forumManager.getMediaUrl(image1))
                        }
                    }

                    if (this.image2.isNullOrEmpty()) {
                        cardView2.visibility = View.GONE
                    } else {
                        cardView2.visibility = View.VISIBLE
                        Glide.with(binding.root)
                            .load(ManagerFactory.forumManager.getMediaUrl(this.image2))
                            .apply(RequestOptions().centerCrop().error(R.drawable.default_placeholder_picture))
                            .into(imageView2)
                        cardView2.setOnClickListener {
                            ManagerFactory.routesManager.openSimpleWebActivity(this@CommunityPostActivity, "图片2", ManagerFactory.forumManager.getMediaUrl(image2))
                        }
                    }

                    // The video link opens through the same simple web page route as the images,
                    // using the media URL built by forumManager.
                    textVideo.visibility = if (this.video1.isNullOrEmpty()) View.GONE else View.VISIBLE
                    textVideo.setOnClickListener {
                        ManagerFactory.routesManager.openSimpleWebActivity(this@CommunityPostActivity, "影片", ManagerFactory.forumManager.getMediaUrl(video1))
                    }
                }
            }
        }

        binding.article.name.setOnClickListener {
            // Both the name and the avatar open the personal post page with the article id.
            PersonalPostActivity.createIntent(this, articleId)
        }
        binding.article.avatar.setOnClickListener {
            PersonalPostActivity.createIntent(this, articleId)
        }
    }

    private fun initMessageRecyclerView() {
        // One entry means only the article came back, so the empty-comments view is shown instead.
        if (messageData.size > 1) {
            binding.recyclerView.visibility = View.VISIBLE
            binding.messageEmpty.visibility = View.GONE
            // The first entry is the article itself; the rest are the comments
            messageData = messageData.toMutableList().apply { removeFirst() }
            binding.recyclerView.layoutManager = LinearLayoutManager(this)
            // A new adapter is built on each reload because onResume refetches and replaces
            // messageData.
            messageAdapter = MessageAdapter(messageData)
            binding.recyclerView.adapter = messageAdapter
            messageAdapter.notifyDataSetChanged()
        } else {
            binding.recyclerView.visibility = View.GONE
            binding.messageEmpty.visibility = View.VISIBLE
        }
    }

    private fun getArticleDetail() {
        lifecycleScope.launch {
            try {
                val result = ManagerFactory.forumManager.fetchArticleDetail(articleId)
                // On an empty list the screen keeps whatever it showed before, because
                // initArticleView would fail reading entry 0.
                if (result.isEmpty()) {
                    showToast("无法取得文章信息")
                    return@launch
                }
                // Both fields get the same list; initMessageRecyclerView later swaps messageData
                // for a trimmed copy, leaving articleDetailData whole.
                articleDetailData = result
                messageData = result
                initArticleView()
                initMessageRecyclerView()
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("无法取得文章信息")
            }
        }
    }

    private fun fetchLotteryPlays() {
        lifecycleScope.launch {
            val result = httpRequest {
                ManagerFactory.gameManager.fetchLotteryPlays(lotCode)
            }
            when (result) {
                is HttpResult.Success -> {
                    with(result.data) {
                        if (this.isSuccess) {
                            // The header is built only on a successful response; on failure
                            // headerDelegate stays null and the header widgets get no data.
                            headerDelegate = CommunityPostHeader(lifecycleScope,
                                binding.touzhuHeader, this.content)
                        } else {
                            showToast(this.msg ifNullOrEmpty { "同步玩法失败" })
                            // Passes the server's failure code to the inherited session check.
                            checkSessionValidity(this.code)
                        }
                    }
                }
                is HttpResult.Error -> {
                    showToast(result.message ifNullOrEmpty {  "同步玩法失败"  })
                }
            }
        }
    }

    private fun onCaipiaoClicked(code: String) {
        lifecycleScope.launch{
            val result = httpRequest {
                // Fetches the plays again at tap time rather than reusing the header's copy, so
                // the token and lottery data are current.
                ManagerFactory.gameManager.fetchLotteryPlays(code)
            }

            when (result) {
                is HttpResult.Success -> {
                    val resultContent = result.data

                    if (!resultContent.isSuccess) {
                        showToast("无法取得彩种玩法")
                    } else {
                        // The returned access token is stored before the betting page opens.
                        YiboPreference.instance(this@CommunityPostActivity).token =
                            resultContent.accessToken
                        val content = resultContent.content
                        // A successful response with no content opens nothing and shows no
                        // message.
                        if (content != null) {
                            val gameCode = content.code
                            Utils.LOG(TAG, "after play rule, gameCode = $gameCode")
                            // The play content is serialized as LotteryData JSON and handed to the
                            // betting page with its game code.
                            val lotteryJson = Gson().toJson(content, LotteryData::class.java)
                            ManagerFactory.gameManager.openTouzhuPage(this@CommunityPostActivity, gameCode, lotteryJson)
                        }
                    }
                }

                is HttpResult.Error -> {
                    showToast(getString(R.string.request_fail) + ":" + result.message)
                }
            }
        }
    }

    private fun fetchFollow() {
        // The request is built from the current state before launch; with isFollow false it sends
        // "true", asking to follow.
        val data = mapOf(
            "id" to articleDetailData[0].id,
            "isFollow" to (!isFollow).toString(),
        )
        lifecycleScope.launch {
            val result = httpRequest {
                ManagerFactory.forumManager.fetchFollow(data)
            }

            when (result) {
                is HttpResult.Success -> {
                    with(result.data) {
                        if (this.isSuccess) {
                            // Flipping the button only after success keeps isFollow matching the
                            // server; a failure leaves both unchanged.
                            setFollowButton(true)
                        } else {
                            showToast("操作失败: ${this.msg}")
                        }
                    }
                }

                is HttpResult.Error -> {
                    showToast("操作失败: ${result.message}")
                }
            }

        }
    }

    private fun showLoginDialog() {
        // Both buttons dismiss the dialog after opening their page; the dialog is otherwise left
        // to its own default closing.
        val dialog = V7CustomConfirmDialog(this)
        dialog.setTimeoutTitle("温馨提示")
        dialog.setContent("请您先登录!")
        dialog.setRightButton("前往登录") {
            UserManager.openLoginPage(this)
            dialog.dismiss()
        }
        dialog.setLeftButton("前往注册") {
            UserManager.openRegisterPage(this)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * isTip only decides whether a toast is shown. Each call inverts isFollow, so a true value
     * switches to the plain unfollowed style and a false value to the highlighted following style.
     */
    private fun setFollowButton(isTip: Boolean) {
        with(binding.article.followButton) {
            if (isFollow) {
                if (isTip) {
                    showToast("取消跟随成功")
                }
                backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.colorBG4
                    )
                )
                text = "关注"
                isFollow = false
            } else {
                if (isTip) {
                    showToast("跟随成功")
                }
                backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.colorBGGradientStart
                    )
                )
                text = "关注中"
                isFollow = true
            }
        }
    }

    companion object {
        /**
         * Starts the activity itself and returns nothing; both extras must be passed because
         * onCreate reads them by these keys.
         */
        fun createIntent(context: Context, articleId: String, lotCode: String) {
            val intent = Intent(
                context,
                CommunityPostActivity::class.java
            )
            intent.putExtra("articleId", articleId)
            intent.putExtra("lotCode", lotCode)
            context.startActivity(intent)
        }
    }
}
