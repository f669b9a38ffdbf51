/*
 * Activity that loads the URL from the "contentUrl" intent extra into the WebView of its layout,
 * with JavaScript enabled for that page.
 */
package com.cybeno

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebView

open class HtmlViewActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.htmlcontentview)

        var webView = findViewById<View>(R.id.html_content_holder) as WebView

        webView.settings.javaScriptEnabled = true

        webView.loadUrl(intent.getStringExtra("contentUrl"))

    }

}
