package com.go.news.engine.video.youtube;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** Plays a YouTube video in the embedded web player. */
public class YouTubePlayerView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // Lets the player start without a tap, which autoplay in loadVideo needs.
        getSettings().setMediaPlaybackRequiresUserGesture(false);
    }

    /** Loads the video and starts it at the given second. */
    public void loadVideo(String videoId, float startSeconds) {
        // The query already begins with ?start, so autoplay is joined with &.
        loadUrl(embedUrl(videoId, startSeconds) + "&autoplay=1");
    }

    /** Loads the video, ready to start at the given second, without playing it. */
    public void cueVideo(String videoId, float startSeconds) {
        loadUrl(embedUrl(videoId, startSeconds));
    }

    private static String embedUrl(String videoId, float startSeconds) {
        // The start is cut to whole seconds: 12.9 gives start=12.
        return "https://www.youtube.com/embed/" + videoId + "?start=" + (int) startSeconds;
    }
}
