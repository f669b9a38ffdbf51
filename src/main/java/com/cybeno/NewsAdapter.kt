/*
 * Binds a list of News items to RecyclerView cards, each showing the item's title and an image
 * that Glide loads from its imageUrl. The list passed in is stored as is, not copied.
 */
package com.cybeno

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import java.util.ArrayList

/**
 * News Adapter
 * Pass Context and Items to NewsAdapter
 */

class NewsAdapter(currentContext: Context, items: ArrayList<News>) : RecyclerView.Adapter<NewsAdapter.ViewHolder> () {
    private var context: Context = currentContext
    private var newsList :ArrayList<News>
    init {
        newsList = items
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder!!.cardTitle.text = newsList[position].title
        // asBitmap decodes the image as a still bitmap, and the load is tied to the adapter's
        // context.
        Glide.with(context).asBitmap().load(newsList[position].imageUrl).into(holder.cardImage)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        // Inflating with a null root drops the root view's layout_ attributes from the XML.
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.news,null)
        val viewHolder = ViewHolder(view)
        return viewHolder
    }

    override fun getItemCount(): Int {
        return newsList.size
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    class ViewHolder(itemLayoutView: View): RecyclerView.ViewHolder(itemLayoutView){
        var cardTitle = itemLayoutView.findViewById(R.id.news_title) as TextView
        var cardImage = itemLayoutView.findViewById(R.id.news_thumbnail) as ImageView
    }
}
