/*
 * Builds and starts an ExoPlayer for a stream URL and listens to it, turning each player event
 * into a broadcast whose action is the status text itself. RadioUpdateReceiver puts those texts in
 * the notification and sets the play button from them. Changing a string here therefore changes
 * what the user sees and which state counts as playing.
 */
package com.uc.maisgospelfmwebradio;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

/**
 * Plays the audio stream and tells its state to the app by broadcasts, whose actions PlayerActivity
 * registers in onResume.
 */
public class RadioPlayer implements Player.Listener {

    private final Context ctx;

    public RadioPlayer(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * The caller keeps the returned player; this class holds no reference to it and only receives
     * its events as a listener.
     */
    public ExoPlayer prepare(String url) {
        ExoPlayer player = new ExoPlayer.Builder(ctx).build();
        player.addListener(this);
        player.setMediaItem(MediaItem.fromUri(url));
        // With true, the player handles audio focus by itself.
        player.setAudioAttributes(AudioAttributes.DEFAULT, true);
        // Sent before prepare so it is the first status, ahead of the buffering one that prepare
        // triggers.
        send(new Intent("Conectando..."));
        player.prepare();
        player.play();
        return player;
    }

    private void send(Intent intent) {
        ctx.sendBroadcast(intent);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // Buffering, ready and every other state (idle, ended) map to three texts; the idle state
        // after a stop shows as "Parado".
        send(new Intent(state == Player.STATE_BUFFERING ? "Carregando..." : state == Player.STATE_READY ? "conectado" : "Parado"));
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        if (isPlaying) {
            send(new Intent("Tocando"));
            // A video that plays at the same time goes silent.
            send(new Intent("MUTE"));
        }
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // Pausing is reported here, because onIsPlayingChanged announces only the start of
        // playback.
        if (!playWhenReady) send(new Intent("Pausado"));
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        // Only refused or timed-out connections count as no network; an HTTP error such as a 404
        // falls to the other text.
        boolean rede = error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED
                || error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT;
        send(new Intent(rede ? "Sem conexão" : "Stream indisponível"));
    }

    @Override
    public void onMediaMetadataChanged(@NonNull MediaMetadata metadata) {
        // The stream's title goes out under its own action, which updates only the notification.
        if (metadata.title != null) send(new Intent("UpdateTitle").putExtra("title", metadata.title.toString()));
    }
}
