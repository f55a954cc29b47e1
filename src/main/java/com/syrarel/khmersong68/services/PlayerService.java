/*
 * Keeps one MediaPlayer for the service's lifetime and exposes the running instance through a
 * static field. A play request resets the player, sets the song's source and prepares it
 * asynchronously; sound starts from the prepared listener. A toggle acts only on the song already
 * playing. Both paths repost the sticky Album, so subscribers see each change.
 */
package com.syrarel.khmersong68.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import app.ads.AppConfig;
import app.ads.BusProvider;
import app.ads.FavoriteStore;
import app.model.Album;
import app.model.Song;

import java.io.IOException;

/**
 * Plays the queue in AppConfig.songs. "action.ACTION_PLAY" plays the song at
 * AppConfig.songIndex (its downloaded file when there is one, else its url) and records it as
 * a recent song; "action.ACTION_TOGGLE" pauses and resumes. Each change posts a sticky Album of
 * the song on the bus, so the lists refresh.
 */
public class PlayerService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while the service exists.
     */
    private static PlayerService instance;

    MediaPlayer player;
    private Song current;

    /**
     * The running service, or null when it is not running.
     */
    public static PlayerService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        player = new MediaPlayer();
        // prepareAsync in play returns at once; playback begins only when preparation completes
        // and this listener calls start.
        player.setOnPreparedListener(MediaPlayer::start);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if ("action.ACTION_PLAY".equals(action)) {
            play(AppConfig.songs.get(AppConfig.songIndex));
        } else if ("action.ACTION_TOGGLE".equals(action) && current != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
            BusProvider.getBus().postSticky(new Album(current.getAlbumId(), current.getAlbum(), null));
        }
        return START_NOT_STICKY;
    }

    private void play(Song song) {
        // A stored download path wins over streaming; null means the song has no download.
        String file = FavoriteStore.getInstance(this).getDownloadPath(song.getId());
        try {
            // reset puts the player back to idle, so setDataSource is allowed even while an
            // earlier song is playing or still preparing.
            player.reset();
            player.setDataSource(file != null ? file : song.getUrl());
            player.prepareAsync();
        } catch (IOException e) {
            Log.w("PlayerService", "cannot play " + song.getUrl() + ": " + e.getMessage());
            // On failure, current, the recent list and the bus all stay as they were.
            return;
        }
        current = song;
        FavoriteStore.getInstance(this).addRecent(song);
        BusProvider.getBus().postSticky(new Album(song.getAlbumId(), song.getAlbum(), null));
    }

    @Override
    public void onDestroy() {
        player.release();
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
