/*
 * Streams songs from a list of ModelClass entries through one static MediaPlayer. The current list
 * and index live in static fields, so every Media_Player instance, including the one held by
 * Music_Service, sees the same playback state. playSong resets the player, loads the chosen
 * entry's URL, prepares it asynchronously and starts it once prepared. Its completion listener
 * moves on to the next entry, or wraps to index 0, and raises ifsongcomplete, which
 * if_song_complete reads and clears. NextPlay and PreviousPlay work out the neighbouring index
 * from c_pos and temp_list and call playSong again. The inherited rl_progress_song view is shown
 * while a song prepares and hidden once it starts or fails.
 */
package com.torlevio.happyholiwallpaper2017;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;

public class Media_Player extends Song {

    /**
     * A single player shared by all instances, so pausing through one instance pauses what any
     * other instance started.
     */
    static MediaPlayer mp = new MediaPlayer();
    static ArrayList<ModelClass> temp_list = new ArrayList<>();
    String urlget;
    static String nexturl = null;
    /**
     * Index of the song being played: playSong and the completion listener both advance it, and
     * c_pos is kept equal to it.
     */
    static int currentpos;
    static int c_pos = 0;
    static int temp_index = 0;
    int next_index;
    /**
     * Set when the completion listener moves to another song; if_song_complete reports it once and
     * then clears it.
     */
    static boolean ifsongcomplete = false;

    private double startTime = 0;
    long finalTime = 0;
    Handler myHandler = new Handler();

    private int forwardTime = 5000;
    private int backwardTime = 5000;

    boolean playsong;

    ArrayList<ModelClass> al_ring = new ArrayList<>();

    ModelClass tempSong = null;

    /**
     * The urlofsong argument is not read; the source is always
     * listsong.get(song_index).getUrllist(). An index outside the list throws
     * IndexOutOfBoundsException, which none of the catch blocks handle.
     */
    public boolean playSong(final String urlofsong, final ArrayList<ModelClass> listsong, final int song_index) {

        al_ring = listsong;
        currentpos = song_index;
        // reset returns the player to the idle state, so setDataSource is allowed whatever state
        // the previous song left it in.
        mp.reset();
        rl_progress_song.setVisibility(View.VISIBLE);
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(listsong.get(song_index).getUrllist());

            mp.prepareAsync();
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mpp) {
                    mp.start();
                    rl_progress_song.setVisibility(View.GONE);

                }
            });

            // When a song ends, go on with the next one, or wrap around to the first
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mpp) {
                    // The listener advances only if the player reports a position of at least 100
                    // ms, so a completion reported right at the start does not skip ahead.
                    if (mp.getCurrentPosition() >= 100) {

                        // With 3 songs and currentpos 1, the next song is index 2; with currentpos
                        // 2, the else branch wraps around to index 0.
                        if (currentpos < al_ring.size() - 1) {

                            mp.reset();
                            rl_progress_song.setVisibility(View.VISIBLE);
                            Log.v("Tag", "Completed");
                            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            try {
                                // currentpos is increased only after setDataSource succeeds, so a
                                // failing URL leaves the index on the song that just ended.
                                mp.setDataSource(al_ring.get(currentpos + 1).getUrllist());
                                currentpos++;
                                c_pos = currentpos;
                                mp.prepareAsync();
                            } catch (IOException e) {
                                e.printStackTrace();
                                rl_progress_song.setVisibility(View.GONE);
                            }

                            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                @Override
                                public void onPrepared(MediaPlayer mpp) {


                                    mp.start();
                                    rl_progress_song.setVisibility(View.GONE);

                                }
                            });

                            ifsongcomplete = true;

                        } else {
                            mp.reset();
                            rl_progress_song.setVisibility(View.VISIBLE);
                            Log.v("Tag", "Completed");
                            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            try {
                                mp.setDataSource(al_ring.get(0).getUrllist());
                                currentpos = 0;
                                c_pos = currentpos;
                                mp.prepareAsync();
                            } catch (IOException e) {
                                e.printStackTrace();
                                rl_progress_song.setVisibility(View.GONE);
                            }

                            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                @Override
                                public void onPrepared(MediaPlayer mpp) {


                                    mp.start();
                                    rl_progress_song.setVisibility(View.GONE);

                                }
                            });

                            ifsongcomplete = true;
                        }

                    }


                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            rl_progress_song.setVisibility(View.GONE);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            rl_progress_song.setVisibility(View.GONE);
        } catch (IOException e) {
            e.printStackTrace();
            rl_progress_song.setVisibility(View.GONE);
        }

        // Publishes the list and index to the statics that NextPlay, PreviousPlay and
        // getNotif_title read. The method returns true even when loading failed.
        temp_list = al_ring;
        c_pos = currentpos;
        return true;

    }


    boolean mpispause = false;

    public boolean pausesong() {

        // When the player is not playing, including when it is paused, this branch starts it, so
        // the method works as a toggle and returns false after resuming.
        if (mp.isPlaying() && mp != null) {
            mp.pause();
            Log.i("Tag+++", "" + mp);
            mpispause = true;
            return true;
        } else {
            mp.start();
            return false;
        }
    }




    public boolean playornot(){
        // True while playing, and also while paused on a loaded song whose duration is over 100
        // ms.
        return mp.isPlaying() || mp.getDuration() > 100;
    }

    public boolean Checkplayornot(){
        return mp.isPlaying() && mp != null;
    }

    public boolean CheckPlay () {
        return !mp.isPlaying();
    }




    /**
     * With 4 songs and c_pos 3, the next index is 0. songUrl is still null here, which playSong
     * ignores.
     */
    public boolean NextPlay() {

        if (c_pos < temp_list.size() - 1) {
            playSong(songUrl, temp_list, c_pos + 1);
        } else {
            playSong(songUrl, temp_list, 0);
        }

        return true;
    }

    public boolean PreviousPlay() {

        if (c_pos > 0) {
            playSong(songUrl, temp_list, c_pos - 1);
        } else {
            // From the first song, Previous wraps to the last one: with 4 songs and c_pos 0, it
            // plays index 3.
            playSong(songUrl, temp_list, temp_list.size() - 1);
        }


        return true;
    }

    String songUrl = null;

    public long getTotalDuration() {
        return mp.getDuration();
    }
    public long getCurrentDuration() {
        return mp.getCurrentPosition();
    }
    public long getSongIndex() {
        return c_pos;
    }
    public String getNotif_title() {
        // Throws IndexOutOfBoundsException while temp_list is empty; Music_Service catches this
        // when it builds the notification.
        return temp_list.get(c_pos).getSong();
    }
    public ArrayList<ModelClass> gettemp_list() {
        return temp_list;
    }

    public boolean resume_song() {
        mp.start();
        return true;
    }
    public void Seekofsong(int seek) {
        mp.seekTo(seek);
    }


    public boolean pause_song() {
        mp.pause();
        return true;
    }

    public boolean if_song_complete() {

        // A read-once flag: each call clears it, so only the first caller after a completion sees
        // true.
        if (ifsongcomplete == true) {
            ifsongcomplete = false;
            return true;
        } else {
            ifsongcomplete = false;

            return false;
        }
    }

    public boolean mp_loop(){
        return mp.isLooping();
    }
}
