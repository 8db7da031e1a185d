/*
 * Foreground service behind the media notification, which controls the shared Media_Player. The
 * notification's buttons send PendingIntents back to this service, and onStartCommand dispatches
 * on each intent's action. The actions toggle pause and resume, skip to the next or previous song,
 * mark the play state after a list click or a phone call, or stop the service. The playing field
 * decides which icon the play button shows. showNotification rebuilds the views from the player's
 * current title and position and reposts them through startForeground.
 */
package com.torlevio.happyholiwallpaper2017;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

public class Music_Service extends Service {
    RemoteViews views;

    /**
     * Because Media_Player keeps its state in static fields, this instance controls the same
     * player and list that other Media_Player instances set up.
     */
    static Media_Player media_player_service = new Media_Player();

    /**
     * Tracks whether the play button shows the pause icon. It starts true and is flipped by the
     * play action.
     */
    boolean playing = true;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through started intents.
        return null;
    }

    private final String LOG_TAG = "NotificationService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Fresh RemoteViews on each command, so actions queued by earlier draws do not pile up on
        // the reused views object.
        views = new RemoteViews(getPackageName(), R.layout.customnotification);

        // A sticky restart after the system killed the process brings no intent, and no action.
        if (intent == null) {
            return START_STICKY;
        }

        if (intent.getAction().equals("com.marothiatechs.customnotification.action.startforeground")) {
            showNotification();


        } else if (intent.getAction().equals("com.marothiatechs.customnotification.action.play")) {

            // The play button toggles: while playing it pauses, otherwise it resumes, and the icon
            // flips to match before the notification is drawn.
            if (playing) {
                media_player_service.pause_song();
                playing = false;
                showNotification();

            } else {
                media_player_service.resume_song();
                playing = true;
                showNotification();

            }



        } else if (intent.getAction().equals("a_pause")) {

            showNotification();
            media_player_service.resume_song();
            Toast.makeText(this, "play again song from ring", Toast.LENGTH_SHORT).show();
            Log.i(LOG_TAG, "Clicked Play");

        } else if (intent.getAction().equals("com.marothiatechs.customnotification.action.next")) {

            // The next and previous branches set playing because playSong starts a new song. They
            // do not redraw the notification, so the title shown changes only on a later
            // showNotification call.
            playing = true;
            media_player_service.NextPlay();
            Log.i(LOG_TAG, "Clicked Next");

        } else if (intent.getAction().equals("p_action")) {

            playing = true;
            media_player_service.PreviousPlay();
            Log.i(LOG_TAG, "Clicked Previous");

        } else if (intent.getAction().equals("List_Click_action")) {

            // The list-click and phone-call actions leave the player alone; they only record the
            // state and redraw the icon.
            playing = true;

            showNotification();

        } else if (intent.getAction().equals("Phone_Call_Action")) {

            playing = false;

            showNotification();

        } else if (intent.getAction().equals(
                "com.marothiatechs.customnotification.action.stopforeground")) {

            Log.i(LOG_TAG, "Received Stop Foreground Intent");
            Toast.makeText(this, "Service Stoped", Toast.LENGTH_SHORT).show();
            // stopForeground(true) removes the notification before stopSelf ends the service.
            stopForeground(true);
            stopSelf();


        }
        return START_STICKY;
    }

    NotificationManager notificationManager;
    Notification status;


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification() {
        // Open HomeActivity on notification click
        Intent notificationIntent = new Intent(this, HomeActivity.class);
        notificationIntent.putExtra("Main", "Activity");
        notificationIntent.setAction("com.marothiatechs.customnotification.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // All PendingIntents use request code 0. They stay distinct because their Intents have
        // different actions or targets, which Intent.filterEquals compares.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);


        Intent play_Intent = new Intent(this, Music_Service.class);
        play_Intent.setAction("com.marothiatechs.customnotification.action.play");
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                play_Intent, 0);

        Intent next_Intent = new Intent(this, Music_Service.class);
        next_Intent.setAction("com.marothiatechs.customnotification.action.next");
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                next_Intent, 0);

        Intent prev_Intent = new Intent(this, Music_Service.class);
        prev_Intent.setAction("p_action");
        PendingIntent p_prevIntent = PendingIntent.getService(this, 0,
                prev_Intent, 0);


        views.setOnClickPendingIntent(R.id.iv_notif_prev, p_prevIntent);

        views.setOnClickPendingIntent(R.id.iv_notif_play, pplayIntent);

        views.setOnClickPendingIntent(R.id.iv_notif_next, pnextIntent);

        try {


            // When no list is loaded, getNotif_title throws first, so the enabled state, icon and
            // title below all keep the layout's defaults.
            String noti_title = media_player_service.getNotif_title();

            // The play button stays disabled until the player's position reaches 100 ms, for
            // example while a new song is still preparing at position 0.
            if (media_player_service.getCurrentDuration() < 100) {

                views.setBoolean(R.id.iv_notif_play, "setEnabled", false);
            } else {

                views.setBoolean(R.id.iv_notif_play, "setEnabled", true);
            }

            if (playing == true) {


                views.setImageViewResource(R.id.iv_notif_play, R.drawable.icon_pause_b);
            } else {

                views.setImageViewResource(R.id.iv_notif_play, R.drawable.icon_play_b);
            }

            Log.e("title", noti_title);
            // The title is shown with ".mp3" appended, so "Song" appears as "Song.mp3".
            views.setTextViewText(R.id.tv_noti_title, noti_title + ".mp3");
        } catch (IndexOutOfBoundsException ie) {
            ie.printStackTrace();
        }

        // The custom view, flags, icon and click intent are set directly on the built Notification
        // rather than through the builder.
        status = new Notification.Builder(this).build();
        status.contentView = views;

        status.flags = Notification.FLAG_ONGOING_EVENT;
        status.icon = R.drawable.icon_play;
        status.contentIntent = pendingIntent;
        // Reusing id 101 on every call replaces the same notification instead of adding a new one.
        startForeground(101,
                status);
    }

}
