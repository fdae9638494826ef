package com.selnovel.musicplayer.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.selnovel.musicplayer.service.MusicService;

/**
 * Receives media-button presses (MusicService registers it as the media-button receiver) and
 * sends MusicService the matching action.
 */
public class NotificationBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // A press sends a down and an up event; only the down one acts.
            if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            String action;
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    action = MusicService.ACTION_PLAY_TOGGLE;
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    action = MusicService.ACTION_PLAY_NEXT;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    action = MusicService.ACTION_PLAY_PREVIOUS;
                    break;
                default:
                    return;
            }
            Intent serviceIntent = new Intent(context, MusicService.class);
            serviceIntent.setAction(action);
            context.startService(serviceIntent);
        }
    }

    /**
     * The class name of this receiver, for MusicService's media-button ComponentName.
     */
    public String ComponentName() {
        return NotificationBroadcast.class.getName();
    }
}
