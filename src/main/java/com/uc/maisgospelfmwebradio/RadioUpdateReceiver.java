/*
 * One receiver with two modes, chosen by the constructor. With a PlayerActivity, every action is
 * routed to that activity or to the notification of its bound RadioService. Without one, every
 * action except "MUTE" is ignored.
 */
package com.uc.maisgospelfmwebradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns RadioPlayer's and the screens' broadcasts into changes of PlayerActivity and of the service's
 * notification. Built without an activity (VideoFragment), it only mutes the video on "MUTE".
 */
public class RadioUpdateReceiver extends BroadcastReceiver {

    private PlayerActivity activity;

    public RadioUpdateReceiver(PlayerActivity activity) {
        this.activity = activity;
    }

    public RadioUpdateReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity == null) {
            // VideoFragment.player is static and null while no video exists, so the check keeps a
            // late MUTE from failing.
            if ("MUTE".equals(action) && VideoFragment.player != null) VideoFragment.player.setVolume(0);
            return;
        }
        switch (action) {
            case "play":
                activity.player(true);
                break;
            case "Update_Player_Audio":
                // A missing status extra counts as false.
                activity.player(intent.getBooleanExtra("status", false));
                break;
            case "Exit_To_Music_Fragment":
                activity.navigateToMusicFragment();
                break;
            case "UpdateTitle":
                notifica(intent.getStringExtra("title"));
                break;
            // Any other action is one of RadioPlayer's status texts: only "Tocando" shows the
            // pause button, and the text itself becomes the notification's content.
            default:
                activity.atualizaBtn(action.equals("Tocando"));
                notifica(action);
        }
    }

    private void notifica(String texto) {
        // radioService stays null until the service is bound.
        if (activity.radioService != null) activity.radioService.atualizaNotificacao(texto);
    }
}
