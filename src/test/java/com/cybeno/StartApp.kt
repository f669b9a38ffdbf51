package com.cybeno

import android.os.Looper
import android.widget.GridView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start as its host runs it here (README): launches NavigationActivity under Robolectric,
 * against the servers that strings.xml names, and prints what the first screen shows. Not a test:
 * the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(NavigationActivity::class.java).setup().get()
        println("Screen: ${activity.title}")
        val grid = activity.findViewById<GridView>(R.id.ytVideoList)
        val end = System.currentTimeMillis() + 30000
        while (grid.adapter == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        for (position in 0 until (grid.adapter?.count ?: 0)) {
            val cell = grid.adapter.getView(position, null, grid)
            println("Video: ${cell.findViewById<TextView>(R.id.video_title).text}")
        }
    }
}
