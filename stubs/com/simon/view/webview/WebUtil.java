// Stand-in for an outside web view module (not served): shows an article's HTML in a WebView.
package com.simon.view.webview;

import android.webkit.WebView;

public class WebUtil {
    public static void setVocalconcerDetail(WebView webView, String html) {
        webView.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);
    }
}
