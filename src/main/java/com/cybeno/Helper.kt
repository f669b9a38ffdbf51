/*
 * Fetches the video catalogue from a REST endpoint, keeps the raw JSON in the Room database under
 * one key, and turns that JSON into lists of VideoGroups. processLiveItem ties these together. It
 * reads the cache first and calls the network only if the cache yields no groups. Either way, it
 * then starts the player with the first video of the second group. The network call and the
 * database access both block, so the Rx chains run them on Schedulers.io() and handle results on
 * the main thread.
 */
package com.cybeno

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.util.Log
import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser
import com.beust.klaxon.string
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

class  Helper {
    companion object {
        /**
         * The single key used both to save and to read the cached catalogue.
         */
        val CACHE_KEY: String = "CMSVOD"

        fun getVodContentFromCMS(activity: Activity): String {
            val client = OkHttpClient.Builder()
            client.connectTimeout(10, TimeUnit.MINUTES)
            client.readTimeout(10, TimeUnit.MINUTES)
            client.writeTimeout(10, TimeUnit.MINUTES)

            // The endpoint is the restApiUrl string resource with "asset/list" appended.
            val request = Request.Builder()
                .url(activity.getString(R.string.restApiUrl) + "asset/list")
                .build()
            // execute() blocks the calling thread until a response arrives or a ten-minute timeout
            // expires.
            val apiResponse = client.build().newCall(request).execute()

            // Only a successful answer is cached. If the body is null, the !! below throws
            // NullPointerException.
            var response = apiResponse.body()?.string()

            Log.d("video", "Api Call Completed")

            if (response != null && apiResponse.isSuccessful) {
                storeVideoList(response, activity)
            }


            // The body of a response that is not a success is still returned to the caller; it is
            // only kept out of the cache.
            return response!!
        }

        private fun storeVideoList(videoList: String, activity: Activity) {
            val vdDao = AppDatabase.getInstance(activity).videoCacheDAO()
            vdDao.saveVideoList(VideoCache(CACHE_KEY, videoList))
        }

        /**
         * Expects a JSON array at the top level. Each entry is a group with a title and an "items"
         * array of video objects. If the data has a different shape, the unchecked casts fail with
         * ClassCastException.
         */
        fun processJSONString(jsonString: String, includeLive: Boolean = false): ArrayList<VideoGroups> {
            val videoGroupList: ArrayList<VideoGroups> = ArrayList()

            val parser = Parser()
            val jsonArray = parser.parse(java.lang.StringBuilder(jsonString)) as JsonArray<JsonObject>

            jsonArray.forEach { item ->
                // Exclude Live TV from the list
                if (includeLive || string(item, "title") != "Live TV") {
                    val videoGroupItem = VideoGroups()
                    val videoArray = ArrayList<Video>()
                    videoGroupItem.title = string(item, "title")

                    (item["items"] as JsonArray<JsonObject>).forEachIndexed { index, videoObject ->
                        val videoItem = Video()

                        // columnIndex is the position of the video within its group, counting from
                        // 0. For example, the third item gets 2.
                        videoItem.columnIndex = index
                        videoItem.id = string(videoObject, "id")
                        videoItem.title = string(videoObject, "title")
                        videoItem.description = string(videoObject, "description")
                        videoItem.videoUrl = string(videoObject, "videoUrl")
                        videoItem.cardImageUrl = string(videoObject, "hdposterUrl")
                        videoItem.previewImageUrl = string(videoObject, "hdBackgroundImageUrl")

                        videoArray.add(videoItem)
                    }
                    videoGroupItem.items = videoArray
                    videoGroupList.add(videoGroupItem)
                }
            }


            return videoGroupList

        }

        fun getVideoListFromCache(appContext: Context): ArrayList<VideoGroups> {
            val vdDao = AppDatabase.getInstance(appContext).videoCacheDAO()
            val vCache : VideoCache?

            // Load Video from cache first
            vCache = vdDao.getVideoList(CACHE_KEY)

            // An empty cached string counts as no cache. The JSON is parsed with includeLive true,
            // so no group is dropped and list indices follow the order of the raw array.
            if (vCache != null && vCache.data.length > 0) {
                return processJSONString(vCache.data, true)
            } else {
                return ArrayList()
            }

        }

        fun startLivePlayer(videoList: ArrayList<VideoGroups>, appContext: Context) {
            val livePlayIntent = Intent(appContext, VideoPlayerActivity::class.java)
            // Takes the first video of the second group. This throws IndexOutOfBoundsException if
            // there are fewer than two groups or that group has no items, and NullPointerException
            // if its items is null.
            livePlayIntent.putExtra("SelectedVideo", videoList.get(1).items!!.get(0))
            ContextCompat.startActivity(appContext, livePlayIntent, null)
        }

        fun processLiveItem(appContext: Context, activity: FragmentActivity) {
            // On failure, either chain only logs the error message and no player is started.
            Observable.fromCallable { getVideoListFromCache(appContext) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({result  ->

                    if(result.size > 0) {
                        startLivePlayer(result, appContext)
                    } else {

                        // Reached only when the cache held no groups. getVodContentFromCMS also
                        // stores a successful response, so a later call can find the data in the
                        // cache.
                        Observable.fromCallable { getVodContentFromCMS(activity) }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({result  ->

                                val videoList = processJSONString(result, true)

                                startLivePlayer(videoList, appContext)

                            },
                                {error ->
                                    Log.d("Video", "Exception Message:"+error.message)
                                }
                            )


                    }



                },
                {error ->
                    Log.d("Video", "Exception Message:"+error.message)
                }
            )


        }

    }
 }
