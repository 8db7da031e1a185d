/*
 * Robolectric tests of the home screen. Each test begins with Host.freshApp serving stubs/content,
 * so static player and list state starts fresh. The tests check the home layout and its permission
 * request, and that a missing connection blocks every button. They check that the notification's
 * extra opens the song screen directly, and that a ringing call pauses playback only while the
 * activity lives. They also check that a late ad callback opens nothing once its screen is gone.
 * Screens are found through Host, which looks up the fragment tagged "aa".
 */
package com.torlevio.happyholiwallpaper2017;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        // Resets the app's static fields and Picasso, grants both permissions, and points the app
        // at the stubs/content folder.
        Host.freshApp("stubs/content");
    }

    @Test
    public void homeShowsTheFourButtonsInTheFontAndAsksForPermissions() {
        // Denying phone state makes the activity request permissions. The assertion below expects
        // both permissions in that one request, storage first, even though storage stays granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);

        // The title and the four buttons, each visible and set in the asset font; the shadow
        // reports the asset path as the family name.
        for (int id : new int[]{R.id.tv_home_title, R.id.sms, R.id.btn_Wallpaper, R.id.btn_Ringtone, R.id.btn_Song}) {
            TextView view = activity.findViewById(id);
            assertEquals(View.VISIBLE, view.getVisibility());
            assertEquals("fonts/KaushanScript-Regular.otf",
                    shadowOf(view.getTypeface()).getFontDescription().getFamilyName());
        }
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        // The small player bar stays hidden while nothing has played.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_payer_small_main).getVisibility());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                request.requestedPermissions);
    }

    @Test
    public void withNoConnectionNoButtonOpensAScreenAndWifiAloneIsEnough() throws Exception {
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and wifi are reported present but disconnected.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        for (int id : new int[]{R.id.sms, R.id.btn_Wallpaper, R.id.btn_Ringtone, R.id.btn_Song}) {
            activity.findViewById(id).performClick();
            assertEquals("Internet connection is required", ShadowToast.getTextOfLatestToast());
        }
        // Four taps gave four toasts, so each tap toasts exactly once.
        assertEquals(4, ShadowToast.shownToastCount());
        // A device with no mobile radio has no mobile network at all.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // With mobile absent and wifi still disconnected, the tap is still refused: the count goes
        // from four to five.
        activity.findViewById(R.id.sms).performClick();
        assertEquals(5, ShadowToast.shownToastCount());
        // A second of looper time lets any delayed transaction run, yet no screen appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(Host.shown(activity));

        // Wifi connected while mobile is absent is enough for the SMS button to open its screen.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(Host.open(activity, R.id.sms, Sms.class) != null);
    }

    @Test
    public void notificationTapOpensSongAtOnce() throws Exception {
        // The extra "Main" set to "Activity" is what this test calls a notification tap. After one
        // idle the Song screen shows with no button pressed.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("Main", "Activity");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Host.shown(activity) instanceof Song);
    }

    @Test
    public void incomingCallPausesPlaybackAndTellsTheService() throws Exception {
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        Host.playFromSongScreen(activity, 0);
        // Drains the service intents sent while starting playback, so only those caused by the
        // call are counted below.
        Host.startedServices();

        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing state must pause the shared player and start the service with
        // Phone_Call_Action.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Media_Player.mp.isPlaying());
        assertTrue(Host.startedServices().contains("Phone_Call_Action"));
    }

    @Test
    public void aDestroyedHomeScreenNeitherPollsNorAnswersCalls() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Host.playFromSongScreen(home.get(), 0);
        // Full teardown; the next line drains intents sent up to this point.
        home.pause().stop().destroy();
        Host.startedServices();

        TelephonyManager telephony = (TelephonyManager) home.get().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        // A second of looper time gives any leftover polling or call handling a chance to run.
        // Playback continues and no service is started, so both stopped with the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Media_Player.mp.isPlaying());
        assertEquals(0, Host.startedServices().size());
    }

    @Test
    public void anAdThatEndsAfterItsScreenWasLeftOpensNothing() throws Exception {
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        // Pairs of a home button and the adapter view on the screen it opens: SMS list and
        // wallpaper grid.
        int[][] screens = {{R.id.sms, R.id.lv_smslist}, {R.id.btn_Wallpaper, R.id.gv_wallpaper}};
        for (int[] screen : screens) {
            Fragment shown = Host.open(activity, screen[0], Fragment.class);
            AdapterView<?> list = shown.getView().findViewById(screen[1]);
            // Waits for the fetched adapter, then taps the first item, which sets up that screen's
            // interstitial.
            Host.idleUntil(() -> list.getAdapter() != null);
            list.performItemClick(null, 0, 0);
            AdListener ad = Host.adListener(shown instanceof Sms ? ((Sms) shown).mInterstitialAd : ((Wallpaper) shown).mInterstitialAd);
            // Back before the ad is over: the stand-in closes it afterwards, then it fails late.
            activity.onBackPressed();
            Host.idleUntil(() -> Host.shown(activity) == null);
            // The load failure arrives only after the screen is gone and must not bring any screen
            // back.
            ad.onAdFailedToLoad(3);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(Host.shown(activity));
        }
    }
}
