/*
 * Feeds a list view with the videos of one group chosen by tabPosition. getCount sizes the list
 * from that group's items, and getView fills a recycled or newly inflated row with the title and a
 * thumbnail loaded through Glide.
 */
package com.cybeno

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

open class VideoItemAdapter(currentContext: Context, videoGroups: ArrayList<VideoGroups>) : BaseAdapter() {
    private var context:Context
    private var videoList:ArrayList<VideoGroups>

    /**
     * Index into the group list; after changing it, the view needs a data-changed notice to
     * redraw.
     */
    var tabPosition:Int = 0
    //a constructor

    init {
        context = currentContext
        videoList = videoGroups
    }
    override fun getItem(position: Int): Any {
        return 0;
    }
    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        // Throws if tabPosition is out of range or the group's items are null.
        return videoList[tabPosition].items!!.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        //this will inflate the layout for each item
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater

        // Reuses a recycled row when the list offers one, inflating only when none exists.
        val holder: View = if (convertView == null) {
            layoutInflater.inflate(R.layout.video, null)
        }
        else {
            convertView
        }

        var videoTitle: TextView = holder.findViewById(R.id.video_title)
        videoTitle.text = videoList[tabPosition].items!![position].title

        var imageThumbnail: ImageView =  holder.findViewById(R.id.video_thumbnail)
        // Glide loads the image asynchronously, and loading into a reused ImageView replaces that
        // view's earlier request.
        Glide.with(holder.context)
                .asBitmap()
                .load(videoList[tabPosition].items!![position].cardImageUrl)
                .into(imageThumbnail)

        return holder
    }
}
