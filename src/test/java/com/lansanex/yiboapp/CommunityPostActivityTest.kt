/*
 * Robolectric tests of the community post page, opened through TestApp helpers with an article id
 * and a lottery code and backed by the test server. They cover the article with its media and
 * comments, the lottery header, following, the login gate for signed-out users and guests, and the
 * page each control opens. Toasts and dialogs are read as the most recent one, so each assertion
 * must follow the action that produced it.
 */
package com.lansanex.yiboapp

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lansanex.yiboapp.TestApp.Companion.clickText
import com.lansanex.yiboapp.TestApp.Companion.find
import com.lansanex.yiboapp.TestApp.Companion.login
import com.lansanex.yiboapp.TestApp.Companion.nextActivity
import com.lansanex.yiboapp.TestApp.Companion.start
import com.lansanex.yiboapp.TestApp.Companion.textViews
import com.lansanex.yiboapp.TestApp.Companion.toast
import com.lansanex.yiboapp.TestApp.Companion.waitIdle
import com.lansanex.yiboapp.activity.LoginActivity
import com.lansanex.yiboapp.activity.PersonalPostActivity
import com.lansanex.yiboapp.activity.SimpleWebActivity
import com.lansanex.yiboapp.activity.TouzhuActivity
import com.lansanex.yiboapp.data.YiboPreference
import com.lansanex.yiboapp.manager.UserManager
import com.lansanex.yiboapp.mvvm.forum.CommunityPostActivity
import com.lansanex.yiboapp.mvvm.forum.PostCommentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CommunityPostActivityTest {
    /**
     * The default article and lottery code are those of the seeded post, which has a video and a
     * saved lottery.
     */
    private fun open(articleId: String = "1", lotCode: String = "CQSSC") =
        start(CommunityPostActivity::class.java, "articleId" to articleId, "lotCode" to lotCode)

    private fun CommunityPostActivity.text(id: Int) = find<TextView>(id).text.toString()

    /**
     * waitIdle lets the click's asynchronous work and its toast settle before the test reads them.
     */
    private fun CommunityPostActivity.click(id: Int) = find<View>(id).performClick().also { waitIdle() }

    /**
     * Gives false, rather than throwing, when no dialog was ever shown.
     */
    private fun loginDialogShows() = ShadowDialog.getLatestDialog()?.isShowing == true

    @Test
    fun showsTheArticleItsMediaAndComments() {
        val page = open()
        assertEquals("重庆时时彩走势分析", page.text(R.id.articleTitle))
        assertEquals("小明", page.text(R.id.name))
        assertEquals("小", page.text(R.id.avatar))
        assertTrue(page.text(R.id.articleTime).matches(Regex("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d")))
        assertEquals(View.GONE, page.find<View>(R.id.cardView2).visibility)
        assertEquals(View.VISIBLE, page.find<View>(R.id.textVideo).visibility)
        // Only the digits of the label are kept, so a label containing 12 gives 12, and that must
        // equal the adapter's row count.
        val comments = page.text(R.id.messageCount).filter { it.isDigit() }.toInt()
        assertEquals(comments, page.find<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        val views = page.text(R.id.views).toInt()
        // A second resume records another view, so the count rises by one.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(page)
        waitIdle()
        assertEquals(views + 1, page.text(R.id.views).toInt())
        // Article 2 has no comments, so the empty view shows; article 999 does not exist and only
        // a toast appears.
        assertEquals(View.VISIBLE, open("2").find<View>(R.id.messageEmpty).visibility)
        open("999")
        assertEquals("无法取得文章信息", toast())
    }

    @Test
    fun theLotteryHeaderShowsOnlyForASavedLottery() {
        val page = open()
        assertTrue(page.text(R.id.LotteryQihao).startsWith("重庆时时彩 第"))
        // The last draw's numbers fill five TextViews, one for each non-blank comma-separated
        // value.
        assertEquals(5, page.find<android.view.ViewGroup>(R.id.linearLastNumbers).childCount)
        // An unknown code hides the header and the bet button, and shows a toast.
        val other = open(lotCode = "NONE")
        assertEquals(View.GONE, other.find<View>(R.id.LotteryQihao).visibility)
        assertEquals(View.GONE, other.find<View>(R.id.touzhuButton).visibility)
        assertEquals("彩种不存在", toast())
    }

    @Test
    fun followTogglesWhenSignedInAndFailsWithTheMessage() {
        login("demo")
        val page = open("2")
        page.click(R.id.followButton)
        assertEquals("跟随成功", toast())
        assertEquals("关注中", page.text(R.id.followButton))
        page.click(R.id.followButton)
        assertEquals("取消跟随成功", toast())
        assertEquals("关注", page.text(R.id.followButton))
        // A stale token makes the server refuse, and its message follows the failure prefix in the
        // toast.
        YiboPreference.instance(null).token = "expired"
        page.click(R.id.followButton)
        assertEquals("操作失败: 登录已过期，请重新登录", toast())
    }

    @Test
    fun signedOutAsksToLogInAndAGuestGetsNothing() {
        val page = open()
        page.click(R.id.followButton)
        assertTrue(loginDialogShows())
        // Each login dialog is dismissed so the next check cannot pass on the old one.
        ShadowDialog.getLatestDialog().dismiss()
        page.click(R.id.messagePost)
        assertTrue(loginDialogShows())
        ShadowDialog.getLatestDialog().dismiss()
        login("guest", "guest")
        val guestPage = open()
        guestPage.click(R.id.followButton)
        guestPage.click(R.id.messagePost)
        // A guest is neither asked to log in nor sent anywhere: both clicks do nothing.
        assertTrue(!loginDialogShows() && nextActivity(guestPage) == null)
    }

    @Test
    fun messagePostOpensTheCommentPage() {
        login("demo")
        val page = open()
        page.click(R.id.messagePost)
        val intent = nextActivity(page)!!
        assertEquals(PostCommentActivity::class.java.name, intent.component!!.className)
        // The comment page gets the article's id as parentArticleId.
        assertEquals("1", intent.getStringExtra("parentArticleId"))
    }

    @Test
    fun betOpensTheBetPageWithThePlaysToken() {
        login("demo")
        val token = YiboPreference.instance(null).token
        val page = open()
        page.click(R.id.touzhuButton)
        val intent = nextActivity(page)!!
        assertEquals(TouzhuActivity::class.java.name, intent.component!!.className)
        assertEquals("CQSSC", intent.getStringExtra("gameCode"))
        // The click leaves the stored token as it was.
        assertEquals(token, YiboPreference.instance(null).token)
    }

    @Test
    fun imagesAndTheVideoOpenTheWebPage() {
        val page = open()
        val media = "${TestApp.server.url}media/"
        page.click(R.id.cardView1)
        assertEquals(media + "seed/cover.png", nextActivity(page)!!.getStringExtra("url"))
        page.click(R.id.textVideo)
        val video = nextActivity(page)!!
        assertEquals(SimpleWebActivity::class.java.name to media + "seed/intro.mp4", video.component!!.className to video.getStringExtra("url"))
        // The two clicks opened one page each and nothing more.
        assertNull(nextActivity(page))
    }

    @Test
    fun theAuthorOpensThePersonalPageWithTheirPosts() {
        val page = open()
        page.click(R.id.avatar)
        // The author's page is started by hand from the intent, since Robolectric does not launch
        // started activities.
        val personal = start(PersonalPostActivity::class.java, "articleId" to nextActivity(page)!!.getStringExtra("articleId")!!)
        assertTrue(personal.window.decorView.textViews().any { it.text.startsWith("重庆时时彩走势分析") })
    }

    @Test
    fun loggingInFromTheDialogLetsFollowWork() {
        val page = open("2")
        page.click(R.id.followButton)
        // The login dialog's button opens LoginActivity, and the test then drives that page
        // itself.
        ShadowDialog.getLatestDialog().window!!.decorView.clickText("前往登录")
        assertEquals(LoginActivity::class.java.name, nextActivity(page)!!.component!!.className)
        val login = start(LoginActivity::class.java)
        val fields = login.window.decorView.textViews().filterIsInstance<EditText>()
        fields[0].setText("lucky")
        fields[1].setText("123456")
        login.window.decorView.clickText("登录")
        // Logging in finishes the login page, and the still-open post page picks up the login
        // without reopening.
        assertTrue(login.isFinishing && UserManager.isLogin)
        page.click(R.id.followButton)
        assertEquals("跟随成功", toast())
    }
}
