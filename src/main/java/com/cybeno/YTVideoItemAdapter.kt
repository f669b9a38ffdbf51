package com.cybeno

import android.content.Context

/**
 * The YouTube grid's adapter: one cell a video, as VideoItemAdapter shows one category.
 */
class YTVideoItemAdapter(currentContext: Context, videos: ArrayList<Video>) :
        VideoItemAdapter(currentContext, arrayListOf(VideoGroups(items = videos)))
