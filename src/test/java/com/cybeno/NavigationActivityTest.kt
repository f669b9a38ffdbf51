/*
 * Runs the app from NavigationActivity under Robolectric, end to end. A MockWebServer dispatcher
 * answers each path from the answers map (404 otherwise) and records it in requested, so a test
 * can change what the server returns partway through and count the fetches. launch waits until the
 * start-up fetch has written the CMS list to the Room cache. waitFor runs the main looper while
 * the background work finishes. RxJava errors that no subscriber handles are collected and must be
 * empty after every test.
 */
package com.cybeno

import android.content.Intent
import android.os.Looper
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import io.reactivex.plugins.RxJavaPlugins
import java.time.Duration
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowVideoView

/**
 * The app as a user runs it from NavigationActivity, with the servers answered by a MockWebServer on
 * the port that strings.xml names.
 */
@RunWith(RobolectricTestRunner::class)
class NavigationActivityTest {
    private val server = MockWebServer()
    /**
     * Concurrent, because the dispatcher reads it on server threads while the test thread changes
     * it.
     */
    private val answers = ConcurrentHashMap<String, String>()
    /**
     * Synchronized, because server threads add to it while the test counts it.
     */
    private val requested = Collections.synchronizedList(ArrayList<String>())
    /** Errors that no subscriber handles: on a device they end the app. */
    private val unhandled = Collections.synchronizedList(ArrayList<Throwable>())

    /**
     * The videoUrl is built from the id, so the URI a player gets names which video was chosen.
     */
    private fun video(id: String) =
        """{"id":"$id","title":"Title $id","description":"","videoUrl":"http://localhost/$id.mp4","hdposterUrl":"","hdBackgroundImageUrl":""}"""

    /**
     * For example, cms("A" to listOf("x")) gives a one-element array: a group titled A whose items
     * hold video("x").
     */
    private fun cms(vararg groups: Pair<String, List<String>>) = groups.joinToString(",", "[", "]") {
        """{"title":"${it.first}","items":[${it.second.joinToString(",") { id -> video(id) }}]}"""
    }

    /**
     * Live plays live1 from this list, the first item of "Live TV". The video-on-demand tabs show
     * only Movies and Sports.
     */
    private val cmsList = cms("Movies" to listOf("m1", "m2"), "Live TV" to listOf("live1", "live2"), "Sports" to listOf("s1"))

    @Before
    fun startServer() {
        AppDatabase.destroyInstance()
        // Set before any activity starts, so an error during start-up lands in unhandled instead
        // of the default handler.
        RxJavaPlugins.setErrorHandler { unhandled.add(it) }
        answers["/asset/list"] = cmsList
        answers["/playlist.json"] = """{"items":[
            {"snippet":{"title":"First clip","description":"","resourceId":{"videoId":"yt1"},"thumbnails":{"medium":{"url":""}}}},
            {"snippet":{"title":"Second clip","description":"","resourceId":{"videoId":"yt2"},"thumbnails":{"medium":{"url":""}}}}]}"""
        // The second item also has an empty image element.
        answers["/news.xml"] = """<rss><channel>
            <item><title>Headline one</title><description>d</description><link>http://localhost/one</link><pubDate>p</pubDate></item>
            <item><title>Headline two</title><description>d</description><link>http://localhost/two</link><pubDate>p</pubDate><image></image></item>
            </channel></rss>"""
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The path is recorded before the answer is chosen, so a 404 counts as a request
                // too.
                requested.add(request.path)
                return answers[request.path]?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404).setBody("Not found")
            }
        }
        // The port comes from restApiUrl, so the app's configured address reaches this server; it
        // has to be listening before launch.
        server.start(HttpUrl.get(RuntimeEnvironment.getApplication().getString(R.string.restApiUrl)).port())
    }

    @After
    fun stopServer() {
        server.shutdown()
        RxJavaPlugins.setErrorHandler(null)
        // Checked after shutdown, so an error that escaped fails the test even when its own
        // asserts passed.
        assertEquals(emptyList<Throwable>(), unhandled)
    }

    /** Runs the main looper until the background work has delivered what check waits for. */
    private fun waitFor(check: () -> Boolean) {
        // Ten-second deadline. Each round idles the main looper so results posted there run, then
        // sleeps 20 ms so background threads can go on.
        val end = System.currentTimeMillis() + 10000
        while (!check()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Room refuses the main thread, which runs the test. */
    private fun <T> offMainThread(block: () -> T): T {
        var result: T? = null
        // join makes the value written on the worker thread visible here.
        thread { result = block() }.join()
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    private fun cache() = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).videoCacheDAO()

    /**
     * Null when no row is stored under CACHE_KEY.
     */
    private fun cached(): VideoCache? = offMainThread { cache().getVideoList(Helper.CACHE_KEY) }

    /**
     * Stores an empty string under the same key; the tests use it to make the app go to the server
     * instead of the cache.
     */
    private fun emptyCache() = offMainThread { cache().saveVideoList(VideoCache(Helper.CACHE_KEY, "")) }

    /** Launches the app and waits until its start-up fetch has filled the cache. */
    private fun launch(): NavigationActivity {
        // setup takes the activity through create, start and resume; the cache must then equal
        // cmsList exactly.
        val activity = Robolectric.buildActivity(NavigationActivity::class.java).setup().get()
        waitFor { cached()?.data == cmsList }
        return activity
    }

    private fun tap(activity: NavigationActivity, item: Int) {
        activity.findViewById<BottomNavigationView>(R.id.navigation).findViewById<View>(item).performClick()
        // Idling runs what the click posted, such as a fragment change.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits for the VideoPlayerActivity that the app starts, runs it, and returns what its VideoView plays. */
    private fun played(activity: NavigationActivity): String {
        var intent: Intent? = null
        // nextStartedActivity takes the intent off the queue, and it is polled because the start
        // can follow a background fetch.
        waitFor { intent = shadowOf(activity).nextStartedActivity; intent != null }
        // The player gets the intent the app sent, so it plays the Video the app chose.
        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get()
        val videoView = shadowOf(player.findViewById<VideoView>(R.id.video_view))
        assertEquals(ShadowVideoView.START, videoView.currentVideoState)
        return videoView.videoURIString
    }

    private fun titles(grid: GridView) = (0 until grid.adapter.count).map {
        // Each position is bound fresh, with no view to reuse, and its title is read.
        grid.adapter.getView(it, null, grid).findViewById<TextView>(R.id.video_title).text.toString()
    }

    @Test
    fun launchShowsYouTubeScreenAndBottomBarAndCachesTheCmsList() {
        val activity = launch()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.content_frame) is YTVideosFragment)
        assertEquals("YouTube", activity.title)
        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        assertEquals(listOf(R.id.yt_videos, R.id.videos, R.id.live, R.id.news, R.id.settings),
            (0 until navigation.menu.size()).map { navigation.menu.getItem(it).itemId })
        val icon = (navigation.getChildAt(0) as BottomNavigationMenuView).getChildAt(0).findViewById<View>(android.support.design.R.id.icon)
        // The icon's height must be 15 dp in pixels, truncated: at density 1.5 that is 22.
        assertEquals((15 * activity.resources.displayMetrics.density).toInt(), icon.layoutParams.height)
        assertEquals(3, activity.findViewById<NavigationView>(R.id.nav_view).menu.size())
    }

    @Test
    fun youTubeScreenListsThePlaylistAndItsCarouselMovesEveryTenSeconds() {
        val activity = launch()
        val grid = activity.findViewById<GridView>(R.id.ytVideoList)
        waitFor { grid.adapter != null }
        assertEquals(listOf("First clip", "Second clip"), titles(grid))
        assertEquals("Click below to watch live", activity.findViewById<TextView>(android.support.design.R.id.snackbar_text).text)
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.content_frame) as YTVideosFragment
        assertEquals(3, activity.findViewById<LinearLayout>(R.id.carousel).childCount)
        // Each step moves the looper's clock ten seconds and reads carouselIndex; the list pins
        // the four values in order.
        val shown = (1..4).map { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); fragment.carouselIndex }
        assertEquals(listOf(1, -1, 0, 1), shown)
    }

    @Test
    fun tappingAYouTubeCellPlaysItsEmbedPage() {
        val activity = launch()
        val grid = activity.findViewById<GridView>(R.id.ytVideoList)
        waitFor { grid.adapter != null }
        // Position 1 is the second playlist entry, yt2, whose embed page must load with JavaScript
        // on.
        grid.performItemClick(null, 1, 0)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(YTVideoPlayerActivity::class.java.name, intent.component!!.className)
        val player = Robolectric.buildActivity(YTVideoPlayerActivity::class.java, intent).setup().get()
        val webView = player.findViewById<WebView>(R.id.html_content_holder)
        assertEquals("https://www.youtube.com/embed/yt2", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
    }

    @Test
    fun liveTakesTheCacheFirstAndTheCmsWhenTheCacheIsEmpty() {
        val activity = launch()
        // Cache hit: the server's newer list is not read.
        answers["/asset/list"] = cms("Other" to listOf("o1"), "Live TV" to listOf("new"))
        // The carousel's third child starts live TV. The cache still holds cmsList, so live1
        // plays, not the new list's item.
        activity.findViewById<LinearLayout>(R.id.carousel).getChildAt(2).performClick()
        assertEquals("http://localhost/live1.mp4", played(activity))
        // Only the launch fetch has reached the server.
        assertEquals(1, requested.count { it == "/asset/list" })

        // Cache miss: an empty cache sends the Live button to the CMS.
        emptyCache()
        // After emptyCache, Live reads the server: the first "Live TV" item there is "new", and a
        // second fetch is counted.
        tap(activity, R.id.live)
        assertEquals("http://localhost/new.mp4", played(activity))
        assertEquals(2, requested.count { it == "/asset/list" })
    }

    @Test
    fun videoOnDemandShowsATabACategoryWithoutLiveTvAndPlaysTheTappedVideo() {
        val activity = launch()
        // Cache hit: the server's newer list is not read.
        answers["/asset/list"] = cms("Other" to listOf("o1"))
        // The answer was changed after launch, so the tabs can only come from the cached cmsList,
        // without "Live TV".
        tap(activity, R.id.videos)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.content_frame) is VODFragment)
        val grid = activity.findViewById<GridView>(R.id.videoList)
        waitFor { grid.adapter != null }
        val tabs = activity.findViewById<TabLayout>(R.id.videoCategories)
        assertEquals(listOf("Movies", "Sports"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(listOf("Title m1", "Title m2"), titles(grid))

        // Selecting the second tab rebinds the grid to the Sports group.
        tabs.getTabAt(1)!!.select()
        assertEquals(listOf("Title s1"), titles(grid))
        grid.performItemClick(null, 0, 0)
        assertEquals("http://localhost/s1.mp4", played(activity))
        assertEquals(1, requested.count { it == "/asset/list" })
    }

    @Test
    fun videoOnDemandReadsTheCmsWhenTheCacheIsEmpty() {
        val activity = launch()
        emptyCache()
        answers["/asset/list"] = cms("Live TV" to listOf("l"), "Drama" to listOf("d1"))
        tap(activity, R.id.videos)
        val grid = activity.findViewById<GridView>(R.id.videoList)
        waitFor { grid.adapter != null }
        val tabs = activity.findViewById<TabLayout>(R.id.videoCategories)
        assertEquals(listOf("Drama"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(answers["/asset/list"], cached()!!.data)
    }

    @Test
    fun aFailedCmsFetchAtLaunchIsNotCachedAndDoesNotEndTheApp() {
        // An error status at launch: nothing is cached, so VOD asks the CMS again.
        answers.remove("/asset/list")
        val activity = Robolectric.buildActivity(NavigationActivity::class.java).setup().get()
        // The log line shows the launch fetch has finished; the cache must still be empty, so VOD
        // fetches again.
        waitFor { ShadowLog.getLogsForTag("video").any { it.msg == "Cache updation completed." } }
        assertEquals(null, cached())
        answers["/asset/list"] = cmsList
        tap(activity, R.id.videos)
        val grid = activity.findViewById<GridView>(R.id.videoList)
        waitFor { grid.adapter != null }

        // No network at launch.
        server.shutdown()
        // With the server down this launch can't connect. An error in unhandled would still fail
        // stopServer, so this part passes only if the error was logged.
        Robolectric.buildActivity(NavigationActivity::class.java).setup()
        waitFor { unhandled.isNotEmpty() || ShadowLog.getLogsForTag("video").any { it.msg.startsWith("Exception") } }
    }

    @Test
    fun newsShowsACardAnItemAndATapOpensItsLink() {
        val activity = launch()
        tap(activity, R.id.news)
        assertEquals("News", activity.title)
        val list = activity.findViewById<RecyclerView>(R.id.news_recycler_view)
        // Two rows, one for each RSS item.
        waitFor { list.childCount == 2 }
        assertEquals("Headline two", list.getChildAt(1).findViewById<TextView>(R.id.news_title).text)

        val card = list.getChildAt(1)
        val x = card.left + 5f
        val y = card.top + 5f
        // A down and an up 10 ms apart, 5 px inside the card's top-left corner, make a tap on the
        // second item.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(HtmlViewActivity::class.java.name, intent.component!!.className)
        // The extra must be that item's link.
        assertEquals("http://localhost/two", intent.getStringExtra("contentUrl"))
    }

    /** Ends the drawer's slide, which runs as the drawer is drawn, and Robolectric draws nothing. */
    private fun settle(drawer: DrawerLayout) {
        // An idle second lets the slide's time pass, computeScroll moves the drawer to where the
        // slide ends, and the last idle runs what that posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        drawer.computeScroll()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun settingsDrawerOpensPagesAndVideoOnDemandAndBackClosesItFirst() {
        val activity = launch()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        // The settings tab opens the drawer rather than changing the fragment.
        tap(activity, R.id.settings)
        settle(drawer)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))

        menu.performIdentifierAction(R.id.nav_contact, 0)
        assertEquals(activity.getString(R.string.contact_us_url), shadowOf(activity).nextStartedActivity.getStringExtra("contentUrl"))
        menu.performIdentifierAction(R.id.nav_about, 0)
        val about = shadowOf(activity).nextStartedActivity
        assertEquals(activity.getString(R.string.about_us_url), about.getStringExtra("contentUrl"))
        val page = Robolectric.buildActivity(HtmlViewActivity::class.java, about).setup().get()
        val webView = page.findViewById<WebView>(R.id.html_content_holder)
        assertEquals(activity.getString(R.string.about_us_url), shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)

        // The drawer's vod entry switches the content to VODFragment.
        menu.performIdentifierAction(R.id.vod, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.content_frame) is VODFragment)

        // Opened without animation. The first back press must only close the drawer, and the
        // second finishes the activity.
        drawer.openDrawer(GravityCompat.START, false)
        activity.onBackPressed()
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
