/*
 * Shows a full-screen WebView, made in code rather than from a layout, that loads one fixed page;
 * its WebViewClient keeps followed links inside the view.
 */
package com.drabefen

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

class WebActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl("http://slots-config.example/")
    }
}
