/*
 * Drives Music_Service directly through onStartCommand after setUp has started the song at index 1
 * from the Song screen. Each action is a plain intent. tell also inflates the foreground
 * notification the service left, so its title, play icon and buttons can be checked. The tests
 * follow the shared Media_Player position and playing state across next, back, pause, resume and
 * call actions, the sticky return for a null intent, and stopping the service.
 */
package com.torlevio.happyholiwallpaper2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    /**
     * Prefix of the notification actions; tests append startforeground, play, next or
     * stopforeground.
     */
    static final String ACTIONS = "com.marothiatechs.customnotification.action.";
    Application app;
    Music_Service service;

    @Before
    public void setUp() throws Exception {
        Host.freshApp("stubs/content");
        app = RuntimeEnvironment.getApplication();
        // Starting at index 1 gives the next and back steps below a neighbour on each side.
        Host.playFromSongScreen(Robolectric.setupActivity(HomeActivity.class), 1);
        // Only created: no start command is sent until a test delivers one.
        service = Robolectric.buildService(Music_Service.class).create().get();
    }

    /** Delivers action to the service and shows the notification that it left. */
    View tell(String action) {
        deliver(action);
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        // Applies the notification's RemoteViews into a FrameLayout so its views can be found and
        // clicked.
        return shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
    }

    int deliver(String action) {
        // A null action sends a null intent, as a sticky restart does; flags 0, start id 1.
        return service.onStartCommand(action == null ? null : new Intent(app, Music_Service.class).setAction(action), 0, 1);
    }

    static int playIcon(View notification) {
        // Identifies the shown icon by the resource it was created from.
        return shadowOf(((ImageView) notification.findViewById(R.id.iv_notif_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void notificationShowsTheSongAndItsPlayButtonTogglesThePlayer() {
        View notification = tell(ACTIONS + "startforeground");
        // The title of the entry at index 1 of the served list.
        assertEquals("Rang Barse.mp3", ((TextView) notification.findViewById(R.id.tv_noti_title)).getText().toString());
        assertEquals(R.drawable.icon_pause_b, playIcon(notification));
        Host.startedServices();
        // The notification's next button must start the service with the next action.
        notification.findViewById(R.id.iv_notif_next).performClick();
        assertEquals(ACTIONS + "next", Host.startedServices().get(0));

        // Play toggles: from playing it pauses and shows the play icon, and a second play resumes
        // and shows pause.
        notification = tell(ACTIONS + "play");
        assertFalse(Media_Player.mp.isPlaying());
        assertEquals(R.drawable.icon_play_b, playIcon(notification));
        notification = tell(ACTIONS + "play");
        assertTrue(Media_Player.mp.isPlaying());
        assertEquals(R.drawable.icon_pause_b, playIcon(notification));
    }

    @Test
    public void serviceActionsChangeTrackResumeAndStop() {
        deliver(ACTIONS + "next");
        // Next moves from index 1 to 2.
        assertEquals(2, Media_Player.c_pos);
        deliver("p_action");
        deliver("p_action");
        // Each p_action steps back one, so two of them go from 2 to 1 to 0.
        assertEquals(0, Media_Player.c_pos);

        // Paused first, so the call action's notification shows the play icon and a_pause then
        // resumes playback.
        HomeActivity.media_player_main.pause_song();
        assertEquals(R.drawable.icon_play_b, playIcon(tell("Phone_Call_Action")));
        tell("a_pause");
        assertTrue(Media_Player.mp.isPlaying());
        // A sticky restart after the system killed the app brings no intent.
        assertEquals(Service.START_STICKY, deliver(null));

        deliver(ACTIONS + "stopforeground");
        // The stop action makes the service stop itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
