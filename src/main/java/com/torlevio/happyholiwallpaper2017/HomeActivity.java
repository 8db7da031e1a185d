/*
 * Drives the home screen: it loads a banner ad, asks for storage and phone-state permissions, and
 * routes four buttons to fragments in the fragment_sms container once an interstitial ad closes or
 * fails to load. A small player bar mirrors the static Media_Player shared by every instance of
 * this screen. Its buttons send actions to Music_Service, and a Handler polls the player every 100
 * units to refresh the title, the play icon and which controls are enabled. A phone-state listener
 * pauses playback when a call rings. onDestroy stops both the polling loop and the call listening,
 * so the two live only as long as the activity.
 */
package com.torlevio.happyholiwallpaper2017;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;

public class HomeActivity extends AppCompatActivity {

    /**
     * Replaced by a new instance on every online button click; showInterstitial works on whichever
     * instance was assigned last.
     */
    InterstitialAd mInterstitialAd;
    AdRequest adRequest;
    AdView mAdView;
    TextView button_sms, button_wallpaper, txt_wall, button_ringtone, button_song, tv_title_main, tv_home_ab_title;

    RelativeLayout rl_play_main, rl_progres_main, rl_next_main, rl_previous_main, rl_player_main, rl_small_image_main;

    /**
     * Static, so the same player outlives activity recreation; that lets onCreate rebuild the bar
     * for a song that is already playing.
     */
    static Media_Player media_player_main = new Media_Player();
    static boolean after_play = false;
    ImageView iv_small_play_main;

    /**
     * Overwritten on every poll with the player's current list, so its starting empty list is
     * never indexed.
     */
    ArrayList<ModelClass> al_temp_main = new ArrayList<>();

    /**
     * Name of the private preference file; Ring is the key that three of the four button paths set
     * to "song_api".
     */
    public static final String MyPREFERENCES = "RING";
    public static final String Ring = "ringkey";
    public static final String Song = "songkey";
    SharedPreferences sharedpreferences;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    int STORAGE_PERMISSION_CODE = 23;
    PhoneStateListener phoneStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_home);

        button_sms = findViewById(R.id.sms);
        button_wallpaper = findViewById(R.id.btn_Wallpaper);
        txt_wall = findViewById(R.id.txt_wall);
        button_ringtone = findViewById(R.id.btn_Ringtone);
        button_song = findViewById(R.id.btn_Song);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        rl_play_main = findViewById(R.id.rl_small_play_main);
        rl_next_main = findViewById(R.id.rl_small_next_main);
        rl_previous_main = findViewById(R.id.rl_small_previous_main);
        rl_player_main = findViewById(R.id.rl_payer_small_main);
        iv_small_play_main = findViewById(R.id.iv_small_play_main);
        tv_title_main = findViewById(R.id.tv_small_title_main);
        rl_small_image_main = findViewById(R.id.rl_smallplayer_icon_main);
        tv_home_ab_title = findViewById(R.id.tv_home_title);
        rl_progres_main = findViewById(R.id.rl_progressbar_main);
        // Built once and reused both by the banner and by every interstitial the buttons create.
        adRequest = new AdRequest.Builder().build();
        mAdView = findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
        // Called only after the views are looked up, because it sets the typeface on them.
        addfont();

        // Returns false if either permission is missing, so both are requested together in one
        // dialog.
        if (!isReadStorageAllowed()) {
            requestStoragePermission();
        }


        // A launch carrying "Main" = "Activity" opens the Song fragment at once, with no ad and no
        // connectivity check.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            if (extras.containsKey("Main")) {
                if (getIntent().getStringExtra("Main").equals("Activity")) {
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Song song = new Song();
                    ft.replace(R.id.fragment_sms, song, "aa");
                    ft.addToBackStack(null);
                    // Allows the commit even after state has been saved; the same call in the ad
                    // callbacks covers an ad that finishes while the activity is stopping, at the
                    // cost of possibly losing this transaction on restore.
                    ft.commitAllowingStateLoss();
                }
            }


        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // On an incoming call the shared player is paused and the service is told with
                // "Phone_Call_Action".
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    media_player_main.pause_song();
                    Intent play_pause_Intent = new Intent(HomeActivity.this.getApplicationContext(), Music_Service.class);
                    play_pause_Intent.setAction("Phone_Call_Action");
                    startService(play_pause_Intent);
                }
                // The superclass call comes after the pause, so playback pauses for every ringing
                // state no matter what the base listener does.
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        // The listener is registered only when the telephony service exists; onDestroy makes the
        // same null check before unregistering.
        TelephonyManager mgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // When offline, isInternetOn shows the error toast and the click does nothing more; the
        // progress overlay stays up until one of the ad callbacks hides it.
        button_ringtone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInternetOn()) {
                    rl_progres_main.setVisibility(View.VISIBLE);
                    mInterstitialAd = new InterstitialAd(HomeActivity.this);
                    mInterstitialAd.setAdUnitId(getString(R.string.interstial_ad_unit_id));
                    mInterstitialAd.loadAd(adRequest);
                    mInterstitialAd.setAdListener(new AdListener() {
                        // Navigation waits for onAdClosed, so the fragment appears only after the
                        // user dismisses the ad.
                        public void onAdLoaded() {
                            showInterstitial();
                            rl_progres_main.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdClosed() {
                            rl_progres_main.setVisibility(View.GONE);
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            // This path is the only one of the four that opens its fragment
                            // without writing the Ring preference.
                            Festival festival = new Festival();
                            ft.replace(R.id.fragment_sms, festival, "aa");
                            ft.addToBackStack(null);
                            ft.commitAllowingStateLoss();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            rl_progres_main.setVisibility(View.GONE);
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            Festival festival = new Festival();
                            ft.replace(R.id.fragment_sms, festival, "aa");
                            ft.addToBackStack(null);
                            ft.commitAllowingStateLoss();
                        }
                    });
                }
            }
        });

        button_song.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInternetOn()) {
                    rl_progres_main.setVisibility(View.VISIBLE);
                    mInterstitialAd = new InterstitialAd(HomeActivity.this);
                    mInterstitialAd.setAdUnitId(getString(R.string.interstial_ad_unit_id));
                    mInterstitialAd.loadAd(adRequest);
                    mInterstitialAd.setAdListener(new AdListener() {
                        public void onAdLoaded() {
                            showInterstitial();
                            rl_progres_main.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdClosed() {
                            // commit() writes synchronously before the fragment swap is queued,
                            // unlike apply().
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putString(Ring, "song_api");
                            editor.commit();
                            rl_progres_main.setVisibility(View.GONE);
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            Song song = new Song();
                            ft.replace(R.id.fragment_sms, song, "aa");
                            ft.addToBackStack(null);
                            ft.commitAllowingStateLoss();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putString(Ring, "song_api");
                            editor.commit();
                            rl_progres_main.setVisibility(View.GONE);
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            Song song = new Song();
                            ft.replace(R.id.fragment_sms, song, "aa");
                            ft.addToBackStack(null);
                            ft.commitAllowingStateLoss();

                        }
                    });
                }
            }
        });

        button_wallpaper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInternetOn()) {
                    rl_progres_main.setVisibility(View.VISIBLE);
                    mInterstitialAd = new InterstitialAd(HomeActivity.this);
                    mInterstitialAd.setAdUnitId(getString(R.string.interstial_ad_unit_id));
                    mInterstitialAd.loadAd(adRequest);
                    mInterstitialAd.setAdListener(new AdListener() {
                        public void onAdLoaded() {
                            showInterstitial();
                            rl_progres_main.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdClosed() {
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putString(Ring, "song_api");
                            editor.commit();
                            rl_progres_main.setVisibility(View.GONE);
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            Wallpaper wallpaper = new Wallpaper();
                            ft.replace(R.id.fragment_sms, wallpaper, "aa");
                            ft.addToBackStack(null);
                            ft.commitAllowingStateLoss();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putString(Ring, "song_api");
                            editor.commit();
                            rl_progres_main.setVisibility(View.GONE);
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            Wallpaper wallpaper = new Wallpaper();
                            ft.replace(R.id.fragment_sms, wallpaper, "aa");
                            ft.addToBackStack(null);
                            ft.commitAllowingStateLoss();
                        }
                    });
                }
            }
        });
        button_sms.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInternetOn()) {
                    rl_progres_main.setVisibility(View.VISIBLE);
                    mInterstitialAd = new InterstitialAd(HomeActivity.this);
                    mInterstitialAd.setAdUnitId(getString(R.string.interstial_ad_unit_id));
                    mInterstitialAd.loadAd(adRequest);
                    mInterstitialAd.setAdListener(new AdListener() {
                        public void onAdLoaded() {
                            showInterstitial();
                            rl_progres_main.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdClosed() {
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putString(Ring, "song_api");
                            editor.commit();
                            rl_progres_main.setVisibility(View.GONE);
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            Sms sms = new Sms();
                            ft.replace(R.id.fragment_sms, sms, "aa");
                            ft.addToBackStack(null);
                            ft.commitAllowingStateLoss();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putString(Ring, "song_api");
                            editor.commit();
                            rl_progres_main.setVisibility(View.GONE);
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            Sms sms = new Sms();
                            ft.replace(R.id.fragment_sms, sms, "aa");
                            ft.addToBackStack(null);
                            ft.commitAllowingStateLoss();
                        }
                    });
                }
            }
        });


        rl_play_main.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play action always goes to the service first; the icon then follows
                // pausesong(), where true selects the play icon and false the pause icon.
                Intent play_pause_Intent = new Intent(HomeActivity.this.getApplicationContext(), Music_Service.class);
                play_pause_Intent.setAction("com.marothiatechs.customnotification.action.play");
                startService(play_pause_Intent);
                if (media_player_main.pausesong())
                    iv_small_play_main.setImageResource(R.drawable.icon_play_b);
                else
                    iv_small_play_main.setImageResource(R.drawable.icon_pause_b);
            }
        });

        rl_next_main.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list-click action is sent only when Checkplayornot() is false, and it goes
                // out before NextPlay.
                if (!media_player_main.Checkplayornot()) {
                    Intent play_pause_Intent = new Intent(HomeActivity.this.getApplicationContext(), Music_Service.class);
                    play_pause_Intent.setAction("List_Click_action");
                    startService(play_pause_Intent);
                }

                media_player_main.NextPlay();
                // Starts, or adds to, the 100-unit polling that keeps the bar in sync after the
                // skip.
                update_ProgressBar();
            }
        });

        rl_previous_main.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the next button, but steps backward with PreviousPlay.
                if (!media_player_main.Checkplayornot()) {
                    Intent play_pause_Intent = new Intent(HomeActivity.this.getApplicationContext(), Music_Service.class);
                    play_pause_Intent.setAction("List_Click_action");
                    startService(play_pause_Intent);
                }

                media_player_main.PreviousPlay();
                update_ProgressBar();
            }
        });
        rl_small_image_main.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the bar's image opens the Song fragment directly, with no ad and no
                // connectivity check.
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Song song = new Song();
                ft.replace(R.id.fragment_sms, song, "aa");
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
            }
        });


        // If playornot() is true, polling resumes and CheckPlay() picks the icon (true gives the
        // play icon); otherwise the bar stays hidden until a poll later reports a current duration
        // of 100 or more.
        if (media_player_main.playornot()) {
            update_ProgressBar();

            if (media_player_main.CheckPlay()) {

                iv_small_play_main.setImageResource(R.drawable.icon_play_b);
            } else {

                iv_small_play_main.setImageResource(R.drawable.icon_pause_b);
            }
        } else {
            rl_player_main.setVisibility(View.GONE);
        }


    }

    private void addfont() {
        // Reloaded from assets on each call and applied to six text views; the player title keeps
        // its default font.
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/KaushanScript-Regular.otf");
        button_sms.setTypeface(face);
        button_wallpaper.setTypeface(face);
        txt_wall.setTypeface(face);
        button_song.setTypeface(face);
        button_ringtone.setTypeface(face);
        tv_home_ab_title.setTypeface(face);
    }

    /**
     * Created during construction on the main thread, so the polling runnable runs on the UI
     * thread and can touch views.
     */
    Handler my_Handler = new Handler();

    public void update_ProgressBar() {
        // The first tick runs 100 units later, and each tick then reposts itself, so a single call
        // keeps polling until onDestroy removes the callbacks.
        my_Handler.postDelayed(mUpdate_TimeTask, 100);
    }

    private Runnable mUpdate_TimeTask = new Runnable() {
        public void run() {
            try {

                long current_duration = media_player_main.getCurrentDuration();
                // Play stays disabled until the reported duration reaches 100; for example 40
                // disables it, while 2500 enables it and reveals the bar.
                if (current_duration < 100) {
                    rl_play_main.setEnabled(false);
                } else {
                    rl_play_main.setEnabled(true);
                    rl_player_main.setVisibility(View.VISIBLE);
                }

                // Only a true result enables all three controls; a false result swaps the icon and
                // leaves their enabled states as they were.
                if (media_player_main.Checkplayornot()) {
                    iv_small_play_main.setImageResource(R.drawable.icon_pause_b);
                    rl_play_main.setEnabled(true);
                    rl_next_main.setEnabled(true);
                    rl_previous_main.setEnabled(true);
                } else
                    iv_small_play_main.setImageResource(R.drawable.icon_play_b);

                long c_song = media_player_main.getSongIndex();
                al_temp_main = media_player_main.gettemp_list();
                // Index and list both come from the player; an index of 3 on a three-item list
                // throws, and the catch below leaves the old title showing.
                String songTitle = al_temp_main.get((int) c_song).getSong();
                // displaying song title
                tv_title_main.setText(songTitle + ".mp3");
                // Checked after the enabling above, so a finished song disables all three controls
                // in the same tick.
                if (media_player_main.if_song_complete()) {
                    rl_play_main.setEnabled(false);
                    rl_next_main.setEnabled(false);
                    rl_previous_main.setEnabled(false);

                }

                // Sent to the service on every tick, which is about ten times per second of
                // polling.
                Intent play_pause_Intent = new Intent(HomeActivity.this.getApplicationContext(), Music_Service.class);
                play_pause_Intent.setAction("com.marothiatechs.customnotification.action.startforeground");
                getApplicationContext().startService(play_pause_Intent);
            } catch (IndexOutOfBoundsException iob) {
                iob.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Outside the try block, so the loop continues whether or not the tick failed.
            my_Handler.postDelayed(this, 100);
        }
    };


    private void showInterstitial() {
        // Called from onAdLoaded, where the check normally passes; it guards against an ad that is
        // not ready.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            // The banner is paused before the superclass pause and resumed after the superclass
            // resume, so the ad is active only while the activity is.
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            // Releases the banner's resources before the rest of the teardown.
            mAdView.destroy();
        }
        // A destroyed screen neither polls the player nor listens for calls.
        my_Handler.removeCallbacks(mUpdate_TimeTask);
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    /**
     * Mobile or wifi, either one CONNECTED or CONNECTING, counts as online. A network the device
     * lacks counts as DISCONNECTED.
     */
    public final boolean isInternetOn() {
        ConnectivityManager connec
                = (ConnectivityManager) getBaseContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Each state() call queries the manager again, so this test can make up to four lookups; a
        // CONNECTED wifi with a DISCONNECTED mobile returns true on the last check.
        if (state(connec, ConnectivityManager.TYPE_MOBILE) ==
                NetworkInfo.State.CONNECTED ||
                state(connec, ConnectivityManager.TYPE_MOBILE) ==
                        NetworkInfo.State.CONNECTING ||
                state(connec, ConnectivityManager.TYPE_WIFI) ==
                        NetworkInfo.State.CONNECTING ||
                state(connec, ConnectivityManager.TYPE_WIFI) ==
                        NetworkInfo.State.CONNECTED) {

            return true;

        } else if (
                state(connec, ConnectivityManager.TYPE_MOBILE) ==
                        NetworkInfo.State.DISCONNECTED ||
                        state(connec, ConnectivityManager.TYPE_WIFI) ==
                                NetworkInfo.State.DISCONNECTED) {

            TastyToast.makeText(getApplicationContext(), "Internet connection is required", TastyToast.LENGTH_LONG, TastyToast.ERROR);
            button_sms.setEnabled(true);
            return false;
        }
        return false;
    }

    private static NetworkInfo.State state(ConnectivityManager connec, int type) {
        // Mapping a null info to a plain state keeps isInternetOn free of null checks.
        NetworkInfo info = connec.getNetworkInfo(type);
        return info == null ? NetworkInfo.State.DISCONNECTED : info.getState();
    }

    private boolean isReadStorageAllowed() {
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int checkperm = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE);
        // Both permissions must be granted; for example, storage granted with phone state denied
        // returns false.
        return (result == PackageManager.PERMISSION_GRANTED) && (checkperm == PackageManager.PERMISSION_GRANTED);

    }

    //Requesting permission
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_PHONE_STATE)) {


        }

        // Both permissions go in one request; the answer arrives in onRequestPermissionsResult
        // with code 23.
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE},
                STORAGE_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_CODE) {

            // Index 0 holds the result for READ_EXTERNAL_STORAGE, the first permission requested;
            // the phone-state result at index 1 is not examined.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                }
            }
        }
    }


}
