/*
 * Holds one deferred video request for a YouTubePlayerView and replays it on apply: state 1 means
 * a request is waiting, and playOnLoad chooses loadVideo over cueVideo.
 */
package com.go.news.engine.video.youtube;

import unnamed.PlayerStateListener;

public class PendingPlaybackCommand implements PlayerStateListener {
    private YouTubePlayerView playerView;

    private boolean playOnLoad = false;
    private int pendingState = -1;
    private String videoId;
    private float startSeconds;

    public PendingPlaybackCommand(YouTubePlayerView playerView) {
        this.playerView = playerView;
    }

    public void apply() {
        if (playOnLoad && pendingState == 1) {
            playerView.loadVideo(videoId, startSeconds);
        } else if (!playOnLoad && pendingState == 1) {
            playerView.cueVideo(videoId, startSeconds);
        }
        // Reset even when nothing ran, so a second apply does nothing.
        pendingState = -1;
    }
}
