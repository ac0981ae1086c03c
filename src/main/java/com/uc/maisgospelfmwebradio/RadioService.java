/*
 * Foreground service that owns one notification, with id ID on the channel "radio". onCreate
 * creates the channel, onStartCommand posts the notification with the app name through
 * startForeground, and atualizaNotificacao replaces its text. Clients in the same process reach
 * the instance through LocalBinder to call atualizaNotificacao.
 */
package com.uc.maisgospelfmwebradio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Keeps the app running in the foreground while the radio plays, with a notification whose text
 * RadioUpdateReceiver keeps up to date.
 */
public class RadioService extends Service {

    private static final int ID = 1;
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        RadioService getService() {
            return RadioService.this;
        }
    }

    @Override
    public void onCreate() {
        // The channel is created here, before any startForeground posts on it; low importance
        // keeps the updates silent.
        super.onCreate();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                new NotificationChannel("radio", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(ID, notificacao(getString(R.string.app_name)));
        // Not sticky: if the system kills the process, it doesn't recreate the service.
        return START_NOT_STICKY;
    }

    /**
     * Posting under the same ID replaces the foreground notification instead of adding a second
     * one.
     */
    public void atualizaNotificacao(String texto) {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(ID, notificacao(texto));
    }

    private Notification notificacao(String texto) {
        // Tapping the notification opens PlayerActivity; recent Android versions require the
        // immutable flag on PendingIntents.
        PendingIntent abrir = PendingIntent.getActivity(this, 0, new Intent(this, PlayerActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        // setOnlyAlertOnce keeps the frequent text updates from alerting again.
        return new NotificationCompat.Builder(this, "radio").setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name)).setContentText(texto).setContentIntent(abrir)
                .setOnlyAlertOnce(true).build();
    }
}
