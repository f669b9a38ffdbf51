/*
 * Shows a list of items from an XML feed and opens the tapped item's link in HtmlViewActivity.
 * onCreate starts getLatestNews, which runs performFeedRequest on an IO thread. performFeedRequest
 * downloads the feed with OkHttp, passes the text to loadXML and turns each item element into a
 * News. Back on the main thread, the result replaces newsList and a new NewsAdapter is set on the
 * RecyclerView built in onCreateView.
 */
package com.cybeno

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.StringReader
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import javax.xml.parsers.DocumentBuilderFactory

import okhttp3.OkHttpClient
import okhttp3.Request

import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.xml.sax.InputSource

class NewsFragment : Fragment() {

    /**
     * The click handler reads this list by position, so it must be the same list the current
     * adapter shows; getLatestNews replaces both together.
     */
    private var newsList = ArrayList<News>()
    private  var mRecyclerView : RecyclerView? = null
    private var mLayoutManager : RecyclerView.LayoutManager? = null
    private var newsAdapter : RecyclerView.Adapter<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity!!.title = getString(R.string.title_activity_news)

        getLatestNews()
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.activity_news, container, false)
        mRecyclerView = rootView.findViewById<View>(R.id.news_recycler_view) as RecyclerView
        mLayoutManager = LinearLayoutManager(activity)
        mRecyclerView!!.layoutManager = mLayoutManager

        // RecyclerItemClickListener detects taps; the position it passes is the touched row's
        // adapter position and indexes newsList directly.
        mRecyclerView!!.addOnItemTouchListener(RecyclerItemClickListener(activity!!, mRecyclerView!!, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {

                val intent = Intent(context, HtmlViewActivity::class.java)
                intent.putExtra("contentUrl", newsList[position].link)
                startActivity(intent)
            }

            override fun onItemLongClick(view: View?, position: Int) {}
        }))
        return rootView
    }

    fun getLatestNews(){
        // Any exception thrown in performFeedRequest, such as a network or XML parse failure, goes
        // to the second callback and is only logged, leaving the list unchanged. The success
        // callback expects onCreateView to have already set mRecyclerView.
        Observable.fromCallable({performFeedRequest()})
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                result ->
                newsList = result

                // A new adapter is built for each result instead of updating the old one.
                newsAdapter = NewsAdapter(activity!!, newsList)
                mRecyclerView!!.adapter = newsAdapter
                newsAdapter!!.notifyDataSetChanged()
            }, {
                error ->
                Log.d("video", "Exception Message:" + error.message)
            })
    }

    fun performFeedRequest(): ArrayList<News>{
        val rssFeed = ArrayList<News>()

        var builder = OkHttpClient.Builder()
        // The connect, read and write timeouts are each ten minutes.
        builder.connectTimeout(10, TimeUnit.MINUTES);
        builder.readTimeout(10, TimeUnit.MINUTES);
        builder.writeTimeout(10, TimeUnit.MINUTES);
        val request = Request.Builder()
            .url(getString(R.string.newsFeedUrl))
            .build()
        val client = builder.build()
        // execute() blocks until the response arrives, which is why getLatestNews calls this
        // method through the IO scheduler.
        val response = client.newCall(request).execute()

        var xmlDoc = loadXML(response.body()?.string())

        xmlDoc.documentElement.normalize()
        val nList = xmlDoc.getElementsByTagName("item")
        Log.d("video", nList.length.toString())
        // position among element nodes only
        var index = 0
        // getElementsByTagName matches item elements at any depth, in document order; for a feed
        // with three items, the News objects get columnIndex 0, 1 and 2.
        for (temp in 0 .. nList.length - 1) {

            val nNode = nList.item(temp)
            if (nNode.nodeType == Node.ELEMENT_NODE) {
                val eElement = nNode as Element
                val news = News()
                news.columnIndex = index
                // item(0) is null when a child tag is missing, so the matching field stays null
                // instead of throwing; only the first match of each tag is read.
                news.title = eElement.getElementsByTagName("title").item(0)?.textContent
                news.description = eElement.getElementsByTagName("description").item(0)?.textContent
                news.link = eElement.getElementsByTagName("link").item(0)?.textContent
                news.pubDate = eElement.getElementsByTagName("pubDate").item(0)?.textContent
                news.imageUrl = eElement.getElementsByTagName("image").item(0)?.textContent
                rssFeed.add(news)
                index++
            }

        }
        Log.d("video", rssFeed.toString())
        return  rssFeed
    }

    /**
     * Parses the whole string into an in-memory DOM tree; malformed XML throws, and the exception
     * propagates up to the caller.
     */
    fun loadXML( xml : String?): Document{
        val builder = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        var xmlDoc = builder.parse(InputSource(StringReader(xml)))
        return xmlDoc

    }
}
