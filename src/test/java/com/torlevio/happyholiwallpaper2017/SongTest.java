/*
 * Drives HomeActivity under Robolectric to check song and ringtone playback. Each test starts a
 * fresh app over the stubs/content data, opens a list screen through Host, taps an item, and idles
 * the main looper until the player reaches the state it asserts. The player is reached through
 * statics: Media_Player.mp, its index Media_Player.c_pos, and the service's
 * Music_Service.media_player_service. The home screen's mini-player views are read back to confirm
 * they follow that player across screens.
 */
package com.torlevio.happyholiwallpaper2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongTest {
    /**
     * Built fresh in setUp for each test; the tests read its mini-player views directly.
     */
    HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before setupActivity so that the activity is created inside the fresh app.
        Host.freshApp("stubs/content");
        activity = Robolectric.setupActivity(HomeActivity.class);
    }

    /**
     * Returns the drawable resource id the ImageView was given, read through Robolectric's shadow,
     * which tells the play icon from the pause icon. The cast throws ClassCastException for any
     * other view.
     */
    static int iconOf(View image) {
        return shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /**
     * Requires a Song screen to be shown, or the cast fails.
     */
    void goHome() throws InterruptedException {
        ((Song) Host.shown(activity)).rl_ab_back.performClick();
        // Waits until no screen is shown over the activity and the mini player is visible again.
        Host.idleUntil(() -> Host.shown(activity) == null && activity.rl_player_main.getVisibility() == View.VISIBLE);
    }

    @Test
    public void songButtonListsTheServedSongsAndATapPlaysItUnderTheMiniPlayer() throws Exception {
        Song song = Host.openSongList(activity, R.id.btn_Song, Song.class);
        ListAdapter titles = song.lv_song.getAdapter();
        // The served song list has three titles, indexed 0 to 2.
        assertEquals(3, titles.getCount());
        assertEquals("Holi Hai", titles.getItem(0));
        assertEquals("Gulal", titles.getItem(2));
        // Read once before the tap and discarded, so the list read after goHome is expected to
        // start with the tap's action.
        Host.startedServices();

        // Position 1 picks the second title. The progress overlay shows at once and hides once the
        // player starts, and c_pos records index 1.
        song.lv_song.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, Song.rl_progress_song.getVisibility());
        Host.idleUntil(() -> Media_Player.mp.isPlaying());
        assertEquals(View.GONE, Song.rl_progress_song.getVisibility());
        assertEquals(1, Media_Player.c_pos);

        goHome();
        assertEquals(View.VISIBLE, activity.rl_player_main.getVisibility());
        // The mini player shows the file name with .mp3, unlike the bare title in the list.
        assertEquals("Rang Barse.mp3", activity.tv_title_main.getText().toString());
        // The pause icon is shown while a song plays.
        assertEquals(R.drawable.icon_pause_b, iconOf(activity.iv_small_play_main));
        // The notification follows: the service is told of the tap, then redraws on every tick.
        List<String> told = Host.startedServices();
        assertEquals("List_Click_action", told.get(0));
        assertEquals("com.marothiatechs.customnotification.action.startforeground", told.get(told.size() - 1));
    }

    @Test
    public void ringtoneButtonListsAndPlaysTheServedRingtones() throws Exception {
        Festival festival = Host.openSongList(activity, R.id.btn_Ringtone, Festival.class);
        ListAdapter titles = festival.lv_song.getAdapter();
        assertEquals(2, titles.getCount());
        assertEquals("Pichkari Tune", titles.getItem(1));

        festival.lv_song.performItemClick(null, 1, 1);
        Host.idleUntil(() -> Media_Player.mp.isPlaying());
        // The notification title is the bare ringtone title.
        assertEquals("Pichkari Tune", Music_Service.media_player_service.getNotif_title());

        // The Song button lists the songs again.
        goHome();
        Song song = Host.openSongList(activity, R.id.btn_Song, Song.class);
        assertEquals("Holi Hai", song.lv_song.getAdapter().getItem(0));
        // The HomeActivity.Ring preference holds "song_api" once the song list has been loaded
        // again after the ringtones.
        assertEquals("song_api", activity.getSharedPreferences(HomeActivity.MyPREFERENCES, Context.MODE_PRIVATE)
                .getString(HomeActivity.Ring, null));
    }

    @Test
    public void miniPlayerTogglesWrapsAtTheEndsAndOpensSong() throws Exception {
        // Starts index 2, the last of the three songs, so both wraps can be checked.
        Host.playFromSongScreen(activity, 2);
        goHome();

        // Next from index 2 wraps to 0 ("Holi Hai.mp3"), and Previous from 0 wraps back to 2
        // ("Gulal.mp3").
        activity.rl_next_main.performClick();
        Host.idleUntil(() -> Media_Player.mp.isPlaying() && activity.tv_title_main.getText().toString().equals("Holi Hai.mp3"));
        assertEquals(0, Media_Player.c_pos);
        activity.rl_previous_main.performClick();
        Host.idleUntil(() -> Media_Player.mp.isPlaying() && activity.tv_title_main.getText().toString().equals("Gulal.mp3"));
        assertEquals(2, Media_Player.c_pos);

        // The play button pauses or resumes at once, without idling, and swaps the icon each time.
        activity.rl_play_main.performClick();
        assertFalse(Media_Player.mp.isPlaying());
        assertEquals(R.drawable.icon_play_b, iconOf(activity.iv_small_play_main));
        activity.rl_play_main.performClick();
        assertTrue(Media_Player.mp.isPlaying());
        assertEquals(R.drawable.icon_pause_b, iconOf(activity.iv_small_play_main));

        activity.rl_small_image_main.performClick();
        Host.idleUntil(() -> Host.shown(activity) instanceof Song);
        assertTrue(Host.shown(activity) instanceof Song);
    }

    @Test
    public void aCompletedSongGoesOnToTheNextThenBackToTheFirst() throws Exception {
        Host.playFromSongScreen(activity, 1);
        goHome();

        // Idles to 300 ms before index 1 ends. The loop then steps 10 ms at a time, at most 100
        // times (1 s), and stops once both skip buttons were seen disabled together and the player
        // plays again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.SONG_MS - 300));
        boolean disabledTick = false;
        for (int i = 0; i < 100 && !(disabledTick && Media_Player.mp.isPlaying()); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            disabledTick |= !activity.rl_next_main.isEnabled() && !activity.rl_previous_main.isEnabled();
        }
        assertTrue(disabledTick);
        // Completing index 1 moves on to index 2.
        assertEquals(2, Media_Player.c_pos);
        assertTrue(Media_Player.mp.isPlaying());
        // The skip buttons are enabled again once the switch is done.
        Host.idleUntil(() -> activity.rl_next_main.isEnabled());
        assertTrue(activity.rl_next_main.isEnabled());
        // if_song_complete reports each advance once.
        assertFalse(activity.media_player_main.if_song_complete());

        // Index 2 is the last song, so its completion wraps to 0.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.SONG_MS + 200));
        assertEquals(0, Media_Player.c_pos);
        assertEquals("Holi Hai.mp3", activity.tv_title_main.getText().toString());
    }

    @Test
    public void aNextSongThatCannotBeSetLeavesThePlayerStoppedWithoutACrash() throws Exception {
        // As on a device, a call in the wrong state throws.
        shadowOf(Media_Player.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        String songs = "http://holi-content.example/data-hide/songs/";
        // Loading holi_hai.mp3 now throws. Starting at index 2, its completion wraps to index 0,
        // which fails, so c_pos stays 2 and the player stays stopped with the overlay hidden.
        ShadowMediaPlayer.addException(DataSource.toDataSource(songs + "holi_hai.mp3"), new IOException("gone"));
        Song song = Host.playFromSongScreen(activity, 2);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.SONG_MS + 200));
        assertEquals(2, Media_Player.c_pos);
        assertFalse(Media_Player.mp.isPlaying());
        assertEquals(View.GONE, Song.rl_progress_song.getVisibility());

        // Now gulal.mp3 fails too. Index 1 plays, and its completion tries index 2, so c_pos stays
        // 1.
        ShadowMediaPlayer.addException(DataSource.toDataSource(songs + "gulal.mp3"), new IOException("gone"));
        song.lv_song.performItemClick(null, 1, 1);
        Host.idleUntil(() -> Media_Player.mp.isPlaying());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.SONG_MS + 200));
        assertEquals(1, Media_Player.c_pos);
        assertEquals(View.GONE, Song.rl_progress_song.getVisibility());
    }

    @Test
    public void playerCallsActOnTheOneSharedPlayer() throws Exception {
        Host.playFromSongScreen(activity, 1);
        Media_Player player = Music_Service.media_player_service;

        // Total duration equals Host.SONG_MS, the length of each served song.
        assertEquals(Host.SONG_MS, player.getTotalDuration());
        // The seek shows through HomeActivity.media_player_main after idling, as both calls reach
        // the same player.
        player.Seekofsong(4000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(4000, HomeActivity.media_player_main.getCurrentDuration());
        assertTrue(player.Checkplayornot());
        // pausesong returns true when it pauses a playing song and false when it resumes a paused
        // one.
        assertTrue(player.pausesong());
        assertTrue(player.CheckPlay());
        assertTrue("a paused song is still loaded", player.playornot());
        assertFalse(player.pausesong());
        assertTrue(Media_Player.mp.isPlaying());
        // Looping is off.
        assertFalse(player.mp_loop());

        // From index 1, Next goes to 2 and two Previous calls go to 0, whose title is "Holi Hai".
        player.NextPlay();
        assertEquals(2, HomeActivity.media_player_main.getSongIndex());
        player.PreviousPlay();
        player.PreviousPlay();
        assertEquals(0, HomeActivity.media_player_main.getSongIndex());
        assertEquals("Holi Hai", player.getNotif_title());
    }
}
