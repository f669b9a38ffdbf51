/*
 * Builds a screen with a full-width logo, an auto-scrolling carousel of three featured images, a
 * hint snackbar pinned near the top, and a grid of videos loaded from a JSON endpoint.
 * onCreateView sizes views to the display width, adds the carousel items, starts the video fetch
 * and starts the scroll loop. fetchVideoList runs performApiRequest on an IO thread, then on the
 * main thread stores the result in videoList and binds it to the grid. Grid clicks read videoList
 * by position, and carouselIndex is state shared across every tick of the scroll loop.
 */
package com.cybeno

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser
import com.beust.klaxon.string
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

class YTVideosFragment : Fragment() {
    val TAG = "YTVideo"
    private lateinit var videoList: ArrayList<Video>
    lateinit var videoListAdapter: YTVideoItemAdapter
    /**
     * Index of the carousel child shown by the last scroll tick; it is incremented before use, so
     * starting at 0 the first tick scrolls to child 1.
     */
    var carouselIndex = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity!!.title = getString(R.string.title_activity_ytvideo)
        val rootView = inflater.inflate(R.layout.fragment_ytvideos, container, false)

        val display = activity!!.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)

        val logo = rootView.findViewById<ImageView>(R.id.logo)
        // Display width in pixels, so the logo spans the screen.
        logo.layoutParams.width = size.x

        val carousel = rootView.findViewById(R.id.carousel) as LinearLayout

        // Each item takes the full display width, so one image fills the visible part of the
        // scroll view.
        addCarouselItem(R.drawable.featuredimage1, carousel, container, size.x)
        addCarouselItem(R.drawable.featuredimage2, carousel, container, size.x)
        addCarouselItem(R.drawable.featuredimage3, carousel, container, size.x)

        // Asynchronous: this returns before the grid has an adapter.
        fetchVideoList()

        startAutoScroll(rootView, carousel)

        // The duration argument is in milliseconds, so the hint shows for 2 seconds.
        val snackbar = Snackbar.make(rootView.findViewById(R.id.snack_bar_layout) as CoordinatorLayout, "Click below to watch live", 2000)
        val view = snackbar.view
        val params = view.layoutParams as CoordinatorLayout.LayoutParams
        params.topMargin = rootView.resources.getDimensionPixelSize(R.dimen.hint_position)
        params.gravity = Gravity.TOP
        view.layoutParams.width = rootView.resources.getDimensionPixelSize(R.dimen.hint_width)
        // view.layoutParams is the same object as params, so the width set above is kept;
        // reassigning it makes the view apply the new margin, gravity and width.
        view.layoutParams = params
        snackbar.show()

        return rootView
    }

    fun startAutoScroll(rootView: View, carousel:LinearLayout) {
        val carouselHolder = rootView.findViewById(R.id.carousel_holder) as HorizontalScrollView

        // Each tick schedules the next one, so the carousel keeps advancing every 10 seconds.
        carouselHolder.postDelayed({
            carouselIndex++
            carouselHolder.fullScroll(View.FOCUS_FORWARD)
            val currentCarouselChild = carousel.getChildAt(carouselIndex)
            val nextChildLeft = currentCarouselChild.left
            carouselHolder.smoothScrollTo(nextChildLeft, 0)
            // After child 2 (the third of the three added items) the index becomes -1, so the next
            // increment gives 0. From the start the indexes run 1, 2, 0, 1, ...
            if (carouselIndex >= 2) {
                carouselIndex = -1
            }

            startAutoScroll(rootView, carousel)
        }, 10000) // Display each carousel item for 10 seconds
    }

    fun addCarouselItem(resourceId: Int, carousel: LinearLayout, container: ViewGroup?, width: Int) {
        val additionalCarouselItem = layoutInflater.inflate(R.layout.carousel_item, container, false)
        val imageView = additionalCarouselItem.findViewById<ImageView>(R.id.imageView)
        imageView.layoutParams.width = width
        imageView.setImageResource(resourceId)
        // Every carousel item has the same click action, whichever image it shows.
        additionalCarouselItem.setOnClickListener {
            Helper.processLiveItem(context!!, activity!!)
        }
        carousel.addView(additionalCarouselItem)
    }

    fun fetchVideoList() {
        // An exception thrown by performApiRequest reaches the error handler below, which only
        // logs it, so the grid stays empty.
        Observable.fromCallable { performApiRequest() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                videoList = response
                val context = activity!!
                // The grid is found through the activity rather than rootView, so the fragment's
                // view must already be attached when this runs.
                val ytVideoList = context.findViewById(R.id.ytVideoList) as GridView
                videoListAdapter = YTVideoItemAdapter(context, response)
                ytVideoList.adapter = videoListAdapter

                ytVideoList.onItemClickListener = object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                        val intent = Intent(getActivity(), YTVideoPlayerActivity::class.java)
                        // The adapter is built from the same list, so a grid position indexes
                        // videoList directly.
                        intent.putExtra("videoId", videoList[position].id)
                        startActivityForResult(intent, 1)
                    }
                }

            }, { e ->
                Log.d(TAG, "Video failed loading")
            })
    }

    @Throws(IOException::class)
    fun performApiRequest(): ArrayList<Video> {
        val videos = ArrayList<Video>()

        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.MINUTES)
            .readTimeout(10, TimeUnit.MINUTES)
            .writeTimeout(10, TimeUnit.MINUTES)
            .build()
        val request = Request.Builder()
            .url(getString(R.string.YTDataApiUrl))
            .build()
        val response = client.newCall(request).execute()
        val body = response.body()
        val text = body?.string()
        // The whole body is parsed as one JSON object that must contain an "items" array.
        val result = Parser().parse(StringBuilder(text)) as JsonObject
        val videoItems = result["items"] as JsonArray<JsonObject>

        var videoIndex = 0
        for (videoItem in videoItems) {
            val video = Video()
            // 0-based position in response order: the first item gets 0, the second 1.
            video.columnIndex = videoIndex
            // Each item needs snippet.resourceId, snippet.thumbnails and thumbnails.medium; if any
            // is missing, the cast throws and the whole request fails instead of skipping that
            // item.
            val snippet = videoItem["snippet"] as JsonObject
            val resourceId = snippet["resourceId"] as JsonObject
            val thumbnails = snippet["thumbnails"] as JsonObject
            val medium = thumbnails["medium"] as JsonObject

            video.id = resourceId.string("videoId")
            video.title = snippet.string("title")
            video.description = snippet.string("description")
            video.cardImageUrl = medium.string("url")

            videos.add(video)

            videoIndex++
        }

        return videos
    }
}
