/*
 * Shows a VideoView with play controls for the Video that the intent carries, and starts it when
 * the activity is created.
 */
package com.cybeno

import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.MediaController
import android.widget.VideoView

/**
 * Plays the videoUrl of the Video in the "SelectedVideo" extra.
 */
class VideoPlayerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)

        // The extra must be a Video: if it is missing, the null cast throws and onCreate fails.
        val video = intent.getSerializableExtra("SelectedVideo") as Video
        val videoView = findViewById<VideoView>(R.id.video_view)
        videoView.setMediaController(MediaController(this))
        videoView.setVideoURI(Uri.parse(video.videoUrl))
        videoView.start()
    }
}
