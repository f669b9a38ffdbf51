package com.cybeno

import android.os.Bundle

/**
 * Plays the YouTube video whose id is in the "videoId" extra: its embed page, shown as
 * HtmlViewActivity shows a page.
 */
class YTVideoPlayerActivity : HtmlViewActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        intent.putExtra("contentUrl", getString(R.string.ytEmbedUrl) + intent.getStringExtra("videoId"))
        super.onCreate(savedInstanceState)
    }
}
