/*
 * When the user taps a OneSignal notification, this handler reads the notification's additional
 * data as a Song with Gson. It replaces the shared AppConfig playlist with that single song and
 * turns on auto-play. It then asks PlayerService to play it. Nothing happens when the notification
 * carries no additional data.
 */
package com.syrarel.khmersong68.notification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syrarel.khmersong68.services.PlayerService;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import app.ads.AppConfig;
import app.model.Song;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class NotificationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {

    private static final String TAG = NotificationOpenedHandler.class.getSimpleName();

    private final Gson gson = new Gson();
    final Context context;

    public NotificationOpenedHandler(Context context){
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        Log.i(TAG, "notificationOpened click!");
        JSONObject data =  result.getNotification().getAdditionalData();
        Log.i(TAG,"data form notification: " + data);

        if(data != null) {
            // The TypeToken gives Gson the Song type, and JSON keys are matched to Song fields by
            // name, with unknown keys ignored.
            Type type = new TypeToken<Song>() {}.getType();
            Song song = gson.fromJson(data.toString(), type);

            // Replace the playlist with the song from the notification and start playback
            AppConfig.fromNotification = true;
            AppConfig.songs.clear();
            AppConfig.songs.add(song);
            AppConfig.autoPlayEnabled = true;
            // Index 0 is the only entry, the song just added.
            AppConfig.songIndex = 0;
            // AppConfig is filled in before the intent is sent, so any read of it by the service
            // during the play action sees the new one-song list.
            Intent pi = new Intent(context, PlayerService.class);
            pi.setAction("action.ACTION_PLAY");
            context.startService(pi);
        }
    }
}
