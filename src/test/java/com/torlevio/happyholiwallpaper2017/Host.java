package com.torlevio.happyholiwallpaper2017;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import com.squareup.picasso.Picasso;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/**
 * What the start and the tests share: the content-server stand-in and a fresh app. Robolectric
 * keeps the app's static fields from one test to the next, so each begins from new ones.
 */
final class Host {
    static final int SONG_MS = 10000;
    static ContentServer server;

    /** A fresh app behind the content server that serves folder. */
    static void freshApp(String folder) throws IOException, ReflectiveOperationException {
        if (server != null) {
            server.stop();
        }
        server = new ContentServer(new File(folder)).proxyThisJvm();
        Sms.temp_arrayList_sms = new ArrayList<>();
        Sms.sms_add_all = false;
        Wallpaper.temp_arrayList_images = new ArrayList<>();
        Wallpaper.image_add_all = false;
        Media_Player.temp_list = new ArrayList<>();
        Media_Player.c_pos = 0;
        Media_Player.currentpos = 0;
        Media_Player.ifsongcomplete = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        // Robolectric's MediaPlayer is the device: each song lasts SONG_MS and prepares in 50 ms.
        // Before its first song it knows no duration, where a device reports 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 50));
        DataSource none = DataSource.toDataSource("none");
        ShadowMediaPlayer.addMediaInfo(none, new ShadowMediaPlayer.MediaInfo(0, 0));
        Media_Player.mp = new MediaPlayer();
        shadowOf(Media_Player.mp).doSetDataSource(none);
    }

    /** Runs the main looper, with its clock, until done holds or five seconds have passed. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The screen in the container that every screen replaces. */
    static Fragment shown(HomeActivity activity) {
        return activity.getFragmentManager().findFragmentByTag("aa");
    }

    /** Taps the home button and waits for the screen of type screen. */
    static <T extends Fragment> T open(HomeActivity activity, int button, Class<T> screen) throws InterruptedException {
        activity.findViewById(button).performClick();
        idleUntil(() -> screen.isInstance(shown(activity)) && shown(activity).getView() != null);
        return screen.cast(shown(activity));
    }

    /** Taps the home button of a Song screen and waits for its list. */
    static <T extends Song> T openSongList(HomeActivity activity, int button, Class<T> screen) throws InterruptedException {
        T song = open(activity, button, screen);
        idleUntil(() -> song.lv_song.getAdapter() != null);
        return song;
    }

    /** Opens the Song screen and taps the song at index; returns once it plays. */
    static Song playFromSongScreen(HomeActivity activity, int index) throws InterruptedException {
        Song song = openSongList(activity, R.id.btn_Song, Song.class);
        song.lv_song.performItemClick(null, index, index);
        idleUntil(() -> Media_Player.mp.isPlaying());
        return song;
    }

    /** The listener that the app set on a stand-in interstitial. */
    static AdListener adListener(InterstitialAd ad) throws ReflectiveOperationException {
        Field listener = InterstitialAd.class.getDeclaredField("listener");
        listener.setAccessible(true);
        return (AdListener) listener.get(ad);
    }

    /** The actions of the service intents started since the last call, in order. */
    static List<String> startedServices() {
        List<String> actions = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            actions.add(intent.getAction());
        }
        return actions;
    }
}
