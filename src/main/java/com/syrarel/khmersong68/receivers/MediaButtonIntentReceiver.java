/*
 * Broadcast receiver for media button intents. On a key-down event it sends an ACTION_TOGGLE
 * intent to PlayerService, but only when a PlayerService instance exists. Every broadcast it
 * receives first shows a short toast. Intents with another action, or with no key event, return
 * early.
 */
package com.syrarel.khmersong68.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import com.syrarel.khmersong68.services.PlayerService;

/**
 * Used to control headset playback.
 * Press: pause/resume
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    public MediaButtonIntentReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

            Toast.makeText(context, "Received!", Toast.LENGTH_SHORT).show();

            String intentAction = intent.getAction();
            if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                return;
            }

            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }

            int action = event.getAction();
        // Only key-down acts, so a single press, which delivers both down and up events, toggles
        // playback once.
        if (action == KeyEvent.ACTION_DOWN) {
            // toggle playback only while the player service is running
            if (PlayerService.getInstance() != null) {
                Intent i = new Intent(context, PlayerService.class);
                i.setAction("action.ACTION_TOGGLE");
                context.startService(i);
            }
        }
            // Reached for both down and up events, this stops an ordered media button broadcast
            // from reaching lower-priority receivers.
            abortBroadcast();

    }
}
