/*
 * Hosts the main screen: a bottom navigation bar and a side drawer that either swap a fragment
 * into R.id.content_frame or open other screens. Both menus pick fragments through loadFragment
 * with a string key, while the drawer's other entries open HtmlViewActivity with a "contentUrl"
 * extra. onCreate sets the layout, shrinks the bottom-bar icons, starts a background video content
 * refresh, shows the "ytVideos" fragment, then attaches both listeners.
 */
package com.cybeno

import android.content.Intent
import android.os.Bundle
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NavigationActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Maps a string key to a new fragment and replaces whatever is in R.id.content_frame with it:
     * "news" gives NewsFragment, "videos" gives VODFragment and "ytVideos" gives YTVideosFragment.
     * Each call builds a fresh instance, so an earlier fragment's state is not reused.
     */
    fun loadFragment(itemId: String) {
        var fragment: Fragment? = null
        when (itemId) {
            "news" -> fragment = NewsFragment()
            "videos" -> fragment = VODFragment()
            "ytVideos" -> fragment = YTVideosFragment()
        }
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.content_frame, fragment)
        transaction.commit()
    }

    //Default bottom bar item initially load
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navigation)
        title = getString(R.string.title_activity_video)
        // Has to run after setContentView, because it finds the bottom bar by id in the inflated
        // layout.
        updateBottomBarIconSize()
        // Refreshes the video content in the background on the IO scheduler. The returned value is
        // not used; only completion or the error is logged, on the main thread.
        Observable.fromCallable { Helper.getVodContentFromCMS(this@NavigationActivity) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ Log.d("video", "Cache updation completed.") },
                        { error -> Log.d("video", "Exception Message:" + error.message) })

        // The "ytVideos" fragment is the first content shown, before either menu's listener is
        // attached.
        loadFragment("ytVideos");
        val navigation = findViewById(R.id.navigation) as BottomNavigationView
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        val navigationView = findViewById(R.id.nav_view) as NavigationView
        navigationView.setNavigationItemSelectedListener(this)
    }

    /**
     * Built when the activity is constructed, so it already exists when onCreate registers it. Any
     * item other than news and yt_videos falls back to the "videos" key. live and settings ignore
     * the key: they call Helper.processLiveItem or open the drawer. Returning true marks the
     * tapped item as selected.
     */
    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            var fragmentString = "videos"
            when (item.itemId) {
                R.id.news -> fragmentString = "news"
                R.id.yt_videos -> fragmentString = "ytVideos"
            }

            if (item.itemId == R.id.live) {
                Helper.processLiveItem(this@NavigationActivity, this@NavigationActivity);
            } else if (item.itemId == R.id.settings) {
                val drawer = findViewById(R.id.drawer_layout) as DrawerLayout
                drawer.openDrawer(Gravity.START)
            } else {
                loadFragment(fragmentString)
            }
            return true
        }
    }

    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        // Back closes an open drawer first and leaves the activity only once the drawer is shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Walks the items of the bar's first child, the menu view, and sets each icon to 15dp. The dp
     * value is turned into pixels using the screen density, so at density 2.0 the 15dp icon
     * becomes 30 px.
     */
    fun updateBottomBarIconSize() {
        val navigation = findViewById(R.id.navigation) as BottomNavigationView
        val menuView = navigation.getChildAt(0) as BottomNavigationMenuView
        for (i in 0..menuView.childCount - 1) {
            val iconView = menuView.getChildAt(i).findViewById(R.id.icon) as View
            val layoutParams = iconView.layoutParams
            val displayMetrics = this.resources.displayMetrics
            layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, displayMetrics).toInt()
            layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, displayMetrics).toInt()
            iconView.layoutParams = layoutParams
        }
    }

    /**
     * Closes the drawer, then either swaps in the "videos" fragment for vod or opens
     * HtmlViewActivity with the "contentUrl" extra. nav_about and nav_contact fill that extra from
     * string resources.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val i = Intent(this, HtmlViewActivity::class.java)
        var contentUrl = ""
        when (item.itemId) {
            R.id.nav_about -> contentUrl = getString(R.string.about_us_url)
            R.id.nav_contact -> contentUrl = getString(R.string.contact_us_url)
        }
        val drawer = findViewById(R.id.drawer_layout) as DrawerLayout
        drawer.closeDrawer(GravityCompat.START, true)
        if (item.itemId == R.id.vod) {
            loadFragment("videos")
        } else {

            i.putExtra("contentUrl", contentUrl)
            startActivity(i)
        }
        return true
    }

}
