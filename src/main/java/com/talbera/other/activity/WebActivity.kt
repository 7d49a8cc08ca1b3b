/*
 * Hosts a WebView under the base title bar that loads the url extra with JavaScript and DOM
 * storage on. It exposes a WebJsBridge for this activity to pages under the name android and
 * switches the title to the page's own title once it arrives. start packs url and title into the
 * launching intent.
 */
package com.talbera.other.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.talbera.bizlibrary.uibase.activity.BaseTitleActivity
import com.talbera.other.jsbridge.WebJsBridge

/**
 * 网页：标题栏 + 加载传入地址的 WebView，网页通过 WebJsBridge 调用原生功能
 */
class WebActivity : BaseTitleActivity() {

    /**
     * Created in getContentLayout; onCreate uses it right after super.onCreate, so the base class
     * must have called getContentLayout by then or the lateinit access throws.
     */
    lateinit var webView: WebView

    /**
     * 网页禁止返回时，返回键不起作用
     */
    var goBackProhibited = false

    override fun getContentLayout(): View {
        webView = WebView(this)
        return webView
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleBar(intent.getStringExtra(EXTRA_TITLE) ?: "")
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                setTitleBar(title ?: "")
            }
        }
        webView.addJavascriptInterface(WebJsBridge(this), JS_NAME)
        // A missing url extra loads the empty string.
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
    }

    fun setTitleBarVisible(visible: Boolean) {
        titleBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Back is ignored while prohibited; otherwise it steps back through the page history and
     * closes the page only when there is no history left.
     */
    override fun onBackPressed() {
        when {
            goBackProhibited -> return
            webView.canGoBack() -> webView.goBack()
            else -> super.onBackPressed()
        }
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"
        const val JS_NAME = "android"

        @JvmStatic
        @JvmOverloads
        fun start(activity: Activity, url: String, title: String? = null) {
            activity.startActivity(
                Intent(activity, WebActivity::class.java)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_TITLE, title)
            )
        }
    }
}
