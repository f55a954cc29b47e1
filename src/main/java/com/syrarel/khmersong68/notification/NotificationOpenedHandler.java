package com.syrarel.khmersong68.notification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syrarel.khmersong68.services.PlayerService;
import com.onesignal.k1;
import com.onesignal.n2;

import app.ads.AppConfig;
import app.model.Song;
import h.a.e.e;
import h.a.e.w.a;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class NotificationOpenedHandler implements n2.d0 {

    private static final String TAG = "b";

    private final e gson = new e();
    final Context context;

    public NotificationOpenedHandler(Context context){
        this.context = context;
    }

    @Override
    public void a(k1 result) {
        Log.i(TAG, "notificationOpened click!");
        JSONObject data =  result.d().c();
        Log.i(TAG,"data form notification: " + data);

        // With no data payload nothing plays, and the current playlist and flags stay as they
        // were.
        if(data != null) {
            Type type = new a<Song>() {}.e();
            Song song = gson.i(data.toString(), type);

            // Replace the playlist with the song from the notification and start playback
            AppConfig.fromNotification = true;
            // The list is cleared before the song is added, so songIndex 0 points at the
            // notification's song. These fields are set before the service is started so that it
            // sees them.
            AppConfig.songList.clear();
            AppConfig.songList.add(song);
            AppConfig.autoPlay = true;
            AppConfig.songIndex = 0;
            Intent pi = new Intent(context, PlayerService.class);
            pi.setAction("action.ACTION_PLAY");
            context.startService(pi);
        }
    }
}
