/*
 * Shows video groups as category tabs above a grid and opens the tapped video in
 * VideoPlayerActivity. onCreateView starts fetchVideoList, which reads a cached copy from
 * AppDatabase on an IO thread. It falls back to getVideoListFromServer only when the cache yields
 * no groups. Both paths end in renderScreen on the main thread, which builds the tabs, creates
 * VideoItemAdapter and attaches the tab and grid listeners. All views are looked up through the
 * host activity, not through the fragment's own view.
 */
package com.cybeno

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class VODFragment : Fragment() {
    /**
     * Set in renderScreen and read by the grid click handler to pick the selected tab's group.
     */
    private lateinit var videoList: ArrayList<VideoGroups>
    /**
     * Initialised only in renderScreen, once the tab layout is found; the tab listener uses it.
     */
    lateinit var videoListAdapter: VideoItemAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // The fetch is asynchronous, so the inflated layout is returned before any data arrives.
        fetchVideoList()
        activity!!.title = getString(R.string.title_activity_video)
        return inflater.inflate(R.layout.fragment_vod, container, false)

    }

    /**
     * Runs off the main thread. Returns an empty list when nothing is cached under
     * Helper.CACHE_KEY or the stored string is empty; otherwise the string is parsed by
     * Helper.processJSONString.
     */
    fun getVideoListFromCache() : ArrayList<VideoGroups> {
        val cache = AppDatabase.getInstance(context!!).videoCacheDAO().getVideoList(Helper.CACHE_KEY)
        if (cache != null && cache.data.length > 0) {
            return Helper.processJSONString(cache.data)
        }
        return ArrayList<VideoGroups>()
    }
    //check if there is data in cache
    //then render this data as fast as possible
    //if no data in cache, render data from server
    fun fetchVideoList() {
        Observable.fromCallable({getVideoListFromCache()})
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                result ->
                    print(result.toString())
                    // An empty result triggers the server request, whether it comes from a missing
                    // cache entry or from cached JSON with no groups.
                    if (result.size > 0) {
                        //render data from cache
                        renderScreen(result)
                    } else {
                        //cache empty
                        getVideoListFromServer()
                    }

                },
                { error ->
                    Log.d("Video", "Exception Message:" + error.message)

                }
            )
    }

    fun renderScreen(response: ArrayList<VideoGroups>) {
        videoList = response
        // When the activity is gone or lacks the tab layout, nothing is drawn and videoListAdapter
        // stays uninitialised.
        if (activity != null && activity!!.findViewById<View>(R.id.videoCategories) != null) {
            val layout = activity!!.findViewById<TabLayout>(R.id.videoCategories)
            // Adds one tab per group, in list order, so a tab's position equals its index into
            // videoList. The tabs are added before the listener is attached, so TabLayout's
            // automatic selection of the first tab never reaches the adapter before it exists.
            for (item in response) {
                layout.addTab(layout.newTab().setText(item.title))
            }
            layout.addOnTabSelectedListener(object:TabLayout.OnTabSelectedListener{
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    Log.d("cybeno", tab!!.position.toString())
                    // The adapter shows the group at tabPosition, and notifyDataSetChanged redraws
                    // the grid for that group.
                    videoListAdapter.tabPosition = tab.position
                    videoListAdapter.notifyDataSetChanged()
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                    Log.d("cybeno", "category tab reselected")
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    Log.d("cybeno", "category tab unselected")

                }

            })
            val videoListView = activity!!.findViewById<GridView>(R.id.videoList)
            videoListAdapter = VideoItemAdapter(activity!!, response)
            videoListView.adapter = videoListAdapter
            videoListView.setOnItemClickListener(object:AdapterView.OnItemClickListener{
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val layout = activity!!.findViewById<TabLayout>(R.id.videoCategories)
                    val intent = Intent(activity, VideoPlayerActivity::class.java)
                    // The position is an index into the selected group's items; with tab 1
                    // selected and the third cell tapped, this sends videoList[1].items[2].
                    val items = videoList[layout.selectedTabPosition].items!!
                    intent.putExtra("SelectedVideo", items[position])
                    startActivity(intent)

                }

            })
        }
    }

    fun getVideoListFromServer() {
        // Helper.getVodContentFromCMS runs on the IO thread; its result is parsed with
        // processJSONString and rendered on the main thread, and any error is only logged.
        Observable.fromCallable({Helper.getVodContentFromCMS(activity!!)})
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                    result ->
                    renderScreen(Helper.processJSONString(result))
                }, {
                    error ->
                Log.d("Video", "Exception Message:" + error.message)
                }
            )
    }

}
