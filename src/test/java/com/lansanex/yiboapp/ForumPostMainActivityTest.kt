/*
 * Robolectric tests of the post-writing page. The editor is a WebView whose page talks to the
 * activity through a JavaScript bridge, so the tests call that bridge directly and read the
 * JavaScript the activity evaluates. Publishing runs in this order: the title, a content report,
 * the confirm click, the HTML request and its answer, then the dialog's publish button. Each
 * result is checked on the server through the API.
 */
package com.lansanex.yiboapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lansanex.yiboapp.TestApp.Companion.clickText
import com.lansanex.yiboapp.TestApp.Companion.find
import com.lansanex.yiboapp.TestApp.Companion.login
import com.lansanex.yiboapp.TestApp.Companion.textViews
import com.lansanex.yiboapp.TestApp.Companion.toast
import com.lansanex.yiboapp.TestApp.Companion.waitIdle
import com.lansanex.yiboapp.fragment.QuillWebViewFragment
import com.lansanex.yiboapp.mvvm.forum.ForumPostMainActivity
import com.lansanex.yiboapp.network.RetrofitFactory
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ForumPostMainActivityTest {
    /**
     * Every page gets a title extra; the Long extras, such as id, are optional.
     */
    private fun open(vararg extras: Pair<String, Long>): ForumPostMainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ForumPostMainActivity::class.java).putExtra("title", "重庆时时彩")
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(ForumPostMainActivity::class.java, intent).setup().get().also { waitIdle() }
    }

    /**
     * The first fragment is the editor, and its view is the WebView itself.
     */
    private fun ForumPostMainActivity.editor() = supportFragmentManager.fragments.first().view as WebView

    /** The editor page's JavaScript bridge, called as the page would call it. */
    private fun ForumPostMainActivity.bridge() = shadowOf(editor()).getJavascriptInterface("Android") as QuillWebViewFragment.Bridge

    private fun ForumPostMainActivity.publish(title: String) {
        find<EditText>(R.id.edit_title).setText(title)
        // Reporting content through the bridge, with the title set, is what enables the publish
        // button.
        bridge().postBtnClickable(false)
        waitIdle()
        find<View>(R.id.button_confirm).performClick()
        // The click asks the page for its HTML, and the activity goes on only when postEditorHtml
        // answers.
        assertEquals("getEditorHtml()", shadowOf(editor()).lastEvaluatedJavascript)
        bridge().postEditorHtml("<p>内容</p>")
        waitIdle()
        ShadowDialog.getLatestDialog().window!!.decorView.clickText("发布")
    }

    private fun dialogText() = ShadowDialog.getLatestDialog().window!!.decorView.textViews().joinToString { it.text }

    private fun pick(page: ForumPostMainActivity, recycler: Int, name: String, bytes: ByteArray) {
        // The first cell opens the picker for a result, and the test answers it with a file
        // written to the temp directory.
        page.find<RecyclerView>(recycler).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val file = File(System.getProperty("java.io.tmpdir"), name).apply { writeBytes(bytes) }
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(file)))
        waitIdle()
    }

    /**
     * Blocks on the API for author 1's posts and takes the first, which the tests treat as the one
     * just published.
     */
    private fun newestPost() = runBlocking { RetrofitFactory.apiService.getAuthorPosts("1") }.content!!.first()

    @Test
    fun theButtonIsEnabledOnlyWithTitleAndContent() {
        val page = open("id" to 1)
        assertEquals("发布帖子", page.find<TextView>(R.id.middle_title).text)
        assertEquals("重庆时时彩", page.find<TextView>(R.id.lottery_type_name).text)
        val button = page.find<View>(R.id.button_confirm)
        page.find<EditText>(R.id.edit_title).setText("标题")
        // A title alone does not enable the button.
        assertFalse(button.isEnabled)
        page.bridge().postBtnClickable(false)
        waitIdle()
        assertTrue(button.isEnabled)
        page.find<EditText>(R.id.edit_title).setText("")
        // Clearing the title disables the button again.
        assertFalse(button.isEnabled)
    }

    @Test
    fun publishingWithoutMediaPostsAndConfirmCloses() {
        login("demo")
        val page = open("id" to 1)
        page.publish("无图帖")
        assertTrue(dialogText().contains("发帖成功！"))
        ShadowDialog.getLatestDialog().window!!.decorView.clickText("确认")
        assertTrue(page.isFinishing)
        assertEquals("无图帖", newestPost().title)
    }

    @Test
    fun aFailureToastsAndWithNoIdNothingIsSent() {
        // When signed out, the server refuses and its reason follows the failure prefix.
        open("id" to 1).publish("未登录")
        assertEquals("发布失败: 请先登录", toast())
        login("demo")
        open().publish("无分类")
        // With no id extra, no confirm dialog shows and nothing is sent.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("发布失败: 请先登录", toast())
    }

    @Test
    fun withTheAwardSwitchOnPickedFilesAreUploadedThenPosted() {
        login("demo")
        // Robolectric's MimeTypeMap starts empty, so png must be registered for the picked file to
        // count as an image.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        val page = open("id" to 1)
        assertEquals(View.VISIBLE, page.find<View>(R.id.view_upload_video).visibility)
        pick(page, R.id.recycler_add_image, "a.png", byteArrayOf(1, 2, 3))
        assertEquals(1, page.imageUris.size)
        page.publish("有图帖")
        assertTrue(dialogText().contains("发帖成功！"))
        // The stored image path comes back from the server under the upload folder.
        assertTrue(newestPost().image1!!.startsWith("upload/w000/s"))
    }

    @Test
    fun aFileThatFailsTheChecksIsNotListed() {
        val page = open("id" to 1)
        // A .txt file is refused with a toast and never added to imageUris.
        pick(page, R.id.recycler_add_image, "a.txt", byteArrayOf(1))
        assertEquals("只能上传图片或影片", toast())
        assertTrue(page.imageUris.isEmpty())
    }
}
