/*
 * Drives the comment page under Robolectric against the server that TestApp starts. Each case
 * opens the page with a parentArticleId extra, signs in through TestApp.login, fills the comment
 * box and the follow box, and presses send. It then reads the toast, the send button's colour and
 * the article detail fetched through ForumManager to see what the server stored. Article 1 also
 * receives comments from other cases, so counts are compared before and after rather than against
 * fixed totals.
 */
package com.lansanex.yiboapp

import android.graphics.Color
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.lansanex.yiboapp.TestApp.Companion.find
import com.lansanex.yiboapp.TestApp.Companion.login
import com.lansanex.yiboapp.TestApp.Companion.start
import com.lansanex.yiboapp.TestApp.Companion.toast
import com.lansanex.yiboapp.TestApp.Companion.waitIdle
import com.lansanex.yiboapp.data.YiboPreference
import com.lansanex.yiboapp.manager.ForumManager
import com.lansanex.yiboapp.mvvm.forum.PostCommentActivity
import com.lansanex.yiboapp.network.RetrofitFactory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PostCommentActivityTest {
    /**
     * Each call opens a fresh page and waits until no request is in flight. The toast and
     * isFinishing read afterwards therefore reflect the server's answer to this send.
     */
    private fun send(text: String, articleId: String = "1", follow: Boolean = false): PostCommentActivity {
        val page = start(PostCommentActivity::class.java, "parentArticleId" to articleId)
        page.find<EditText>(R.id.edit_comment).setText(text)
        page.find<CheckBox>(R.id.follow_button).isChecked = follow
        page.find<Button>(R.id.button_send).performClick()
        waitIdle()
        return page
    }

    @Test
    fun opensTitledAndBackCloses() {
        val page = start(PostCommentActivity::class.java, "parentArticleId" to "1")
        assertEquals("评论帖子", page.find<TextView>(R.id.middle_title).text)
        page.find<TextView>(R.id.back_text).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun typingSwitchesTheButtonAndBlankTextSendsNothing() {
        login("demo")
        // The count taken before sending lets the last assertion prove that blank text posted
        // nothing, whatever other cases have already added to article 1.
        val before = runBlocking { ForumManager.fetchArticleDetail("1") }.size
        val page = send("   ")
        assertEquals("请输入您的评论...", toast())
        // Text of only spaces counts as empty here too, so the button keeps the grey colour. One
        // visible character switches it to white.
        assertEquals(Color.parseColor("#555555"), page.find<Button>(R.id.button_send).currentTextColor)
        page.find<EditText>(R.id.edit_comment).setText("x")
        assertEquals(Color.WHITE, page.find<Button>(R.id.button_send).currentTextColor)
        assertEquals(before, runBlocking { ForumManager.fetchArticleDetail("1") }.size)
    }

    @Test
    fun sendPostsTheCommentWithTheFollowBox() {
        login("lucky")
        val page = send("写得好", follow = true)
        assertEquals("留言成功", toast())
        assertTrue(page.isFinishing)
        val detail = runBlocking { ForumManager.fetchArticleDetail("1") }
        // The detail list holds the article first and its comments after it, so the new comment is
        // last. The article's isFollow reads "1" because the box was sent ticked.
        assertEquals("写得好", detail.last().content)
        assertEquals("1", detail.first().isFollow)
    }

    @Test
    fun theReviewSwitchSaysTheCommentAwaitsReview() {
        login("demo")
        // Writing the review switch into the stored config is enough for the page to choose the
        // awaiting-review wording asserted below.
        YiboPreference.instance(null).config = """{"onoff_forum_article_review_status":"on"}"""
        send("等审核")
        assertEquals("留言成功，等待审核", toast())
    }

    @Test
    fun aFailedAnswerShowsItsMessageAndNoAnswerShowsRequestFail() {
        login("demo")
        // Article 999 does not exist, so the server answers with success false and its own
        // message. The page stays open and shows that message after its failure prefix.
        assertFalse(send("好", articleId = "999").isFinishing)
        assertEquals("留言失败: 文章不存在", toast())
        // Retrofit now points at port 1 of this machine, where no server is expected, so the
        // request itself fails. The page reports that with its generic request-failed toast.
        RetrofitFactory.init("http://127.0.0.1:1/")
        send("好")
        assertEquals("请求失败", toast())
    }
}
