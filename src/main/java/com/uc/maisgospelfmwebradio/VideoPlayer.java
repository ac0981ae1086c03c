/*
 * Builds an ExoPlayer that plays an HLS stream from a URL, and later stops and releases it. Each
 * prepare call creates a new player and replaces the field, and exit acts on whichever player was
 * created last.
 */
package com.uc.maisgospelfmwebradio;

import android.content.Context;
import android.net.Uri;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

public class VideoPlayer {
    private ExoPlayer player;
    private Context ctx;

    public ExoPlayer prepare(Context ctx, String url) {
        this.ctx = ctx;
        Uri videoURI = Uri.parse(url);
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
        // The HLS source below is not built by the player's factory, so the item carries the offset.
        MediaItem mediaItem = MediaItem.fromUri(videoURI).buildUpon().setLiveConfiguration(
                new MediaItem.LiveConfiguration.Builder().setTargetOffsetMs(5000).build()).build();
        // Segments and playlists are fetched through a plain HTTP data source factory.
        HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        player = new ExoPlayer.Builder(ctx).setMediaSourceFactory(new DefaultMediaSourceFactory(ctx).setLiveTargetOffsetMs(5000)).build();
        player.setMediaSource(hlsMediaSource);
        // Seeks to window 0, position 0, then prepares the player and starts playback right away.
        player.seekTo(0, 0);
        player.prepare();
        // Passing true lets the player manage audio focus itself.
        player.setAudioAttributes(AudioAttributes.DEFAULT, true);
        player.setPlayWhenReady(true);
        player.play();
        return player;
    }

    public void exit() {
        player.stop();
        player.release();
        // Clears the field after release so the released instance is not kept.
        player = null;
    }
}
