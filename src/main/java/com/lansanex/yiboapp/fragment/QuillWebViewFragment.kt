/*
 * Hosts a local Quill editor page in a WebView and relays its JavaScript calls to a QuillCallBack
 * on the main thread. The host calls getEditorHtml, and the page answers by calling the Android
 * bridge. The HTML then reaches the callback's postEditorHtml later, never as a return value.
 */
package com.lansanex.yiboapp.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.fragment.app.Fragment

interface QuillCallBack {
    /** The editor's content turned empty, or not empty. */
    fun postBtnClickable(isEmpty: Boolean)

    /** The editor's HTML, asked for by getEditorHtml(). */
    fun postEditorHtml(value: String)
}

/** A rich-text editor: the Quill editor page of the app's assets in a WebView. */
class QuillWebViewFragment(private val callBack: QuillCallBack) : Fragment() {
    /**
     * Null until onCreateView runs; before that, getEditorHtml does nothing and bridge calls are
     * dropped.
     */
    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        WebView(requireContext()).also {
            webView = it
            it.settings.javaScriptEnabled = true
            // The page's script reaches Bridge under the name Android.
            it.addJavascriptInterface(Bridge(), "Android")
            it.loadUrl("file:///android_asset/quill_editor.html")
        }

    /** Asks the page for the editor's HTML, which comes back through postEditorHtml. */
    fun getEditorHtml() {
        webView?.evaluateJavascript("getEditorHtml()", null)
    }

    /** What the editor page calls, from the WebView's thread. */
    inner class Bridge {
        @JavascriptInterface
        fun postBtnClickable(isEmpty: Boolean) {
            // Posted to the view so the callback runs on the main thread.
            webView?.post { callBack.postBtnClickable(isEmpty) }
        }

        @JavascriptInterface
        fun postEditorHtml(html: String) {
            webView?.post { callBack.postEditorHtml(html) }
        }
    }
}
