/*
 * Shows the song or ringtone list and hands taps to the shared player. onCreateView reads the
 * HomeActivity.Ring preference to pick the endpoint and the bar title, then starts GetSong.
 * GetSong fetches the JSON through ServiceHandler on a worker thread and fills arrayList_song.
 * Back on the main thread it builds a title adapter in the same order. A tap passes the entry's
 * address, the list and the position to HomeActivity.media_player_main, then starts Music_Service
 * with a list-click action. The static overlay is shown before the fetch and hidden after it.
 */
package com.torlevio.happyholiwallpaper2017;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the songs, or the ringtones when HomeActivity.Ring holds "ring_api", and plays the tapped
 * one through the shared Media_Player.
 */
public class Song extends Fragment {

    /**
     * Static, so every Media_Player, none of which makes a view, shows and hides the overlay of
     * the Song screen on show.
     */
    static RelativeLayout rl_progress_song;
    RelativeLayout rl_ab_back;
    ListView lv_song;
    TextView tv_ab_song;
    AdView mAdView;
    AdRequest adRequest;
    String api_url;
    /**
     * GetSong fills this on the worker thread, in server order. The titles adapter is built from
     * it in the same order, so a list position is also an index here.
     */
    ArrayList<ModelClass> arrayList_song = new ArrayList<>();
    private String TAG = Song.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_song, container, false);

        rl_ab_back = rootView.findViewById(R.id.rl_ab_songback);
        lv_song = rootView.findViewById(R.id.lv_song);
        // Each new Song view replaces the static overlay, so the most recently created screen's
        // overlay is the one that gets toggled.
        rl_progress_song = rootView.findViewById(R.id.rl_progress_song);
        tv_ab_song = rootView.findViewById(R.id.tv_ab_song);

        mAdView = rootView.findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Only the exact value "ring_api" selects ringtones. Any other value, including a missing
        // key that falls back to "song_api", selects songs. Festival stores "ring_api" before
        // calling this method.
        boolean ring = "ring_api".equals(getActivity().getSharedPreferences(HomeActivity.MyPREFERENCES, Context.MODE_PRIVATE)
                .getString(HomeActivity.Ring, "song_api"));
        // With ring true, the ringtone endpoint is requested and the bar reads RINGTONE; otherwise
        // the song endpoint and SONG.
        api_url = "http://holi-content.example/data-hide/services/holi/" + (ring ? "get_holi_ringtone.php" : "get_holi_song.php");
        tv_ab_song.setText(ring ? "RINGTONE" : "SONG");
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/KaushanScript-Regular.otf");
        tv_ab_song.setTypeface(face);

        // The fetch runs off the main thread, so the list has no adapter, and no rows to tap,
        // until onPostExecute sets one.
        new GetSong().execute();

        lv_song.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped entry's address together with the whole list and the index it
                // starts from.
                HomeActivity.media_player_main.playSong(arrayList_song.get(position).getUrllist(), arrayList_song, position);
                // A new song plays once prepared, so the notification shows its pause button.
                Intent play_pause_Intent = new Intent(getActivity().getApplicationContext(), Music_Service.class);
                play_pause_Intent.setAction("List_Click_action");
                getActivity().startService(play_pause_Intent);
                ((HomeActivity) getActivity()).update_ProgressBar();
            }
        });

        rl_ab_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the activity's back handling rather than removing the fragment
                // here.
                getActivity().onBackPressed();
            }
        });
        return rootView;
    }

    /**
     * Fetches {"AllDetails":[{"song": title, "url": address}, …]} off the main thread, then lists
     * the titles.
     */
    private class GetSong extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before the fetch, so the overlay stays visible
            // for the whole call.
            rl_progress_song.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Method 1 makes a GET with no query parameters. The result is null when the status is
            // not 200 or the connection throws.
            String jsonStr = new ServiceHandler().makeServiceCall(api_url, 1, null);
            Log.e(TAG, "Response from url: " + jsonStr);
            // A null body skips parsing and leaves the list empty. onPostExecute still hides the
            // overlay and sets an empty adapter.
            if (jsonStr != null) {
                try {
                    // A missing AllDetails key, or an entry without "song" or "url", throws and
                    // ends the loop. Entries already added stay: with three entries where the
                    // third lacks "url", two are listed.
                    JSONArray songs = new JSONObject(jsonStr).getJSONArray("AllDetails");
                    for (int i = 0; i < songs.length(); i++) {
                        JSONObject c = songs.getJSONObject(i);
                        ModelClass model = new ModelClass();
                        model.setSong(c.getString("song"));
                        model.setUrllist(c.getString("url"));
                        arrayList_song.add(model);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Bad song list", e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Hidden before the activity check, so the overlay goes away even when the fragment
            // has been detached.
            rl_progress_song.setVisibility(View.GONE);
            // The fragment may have been detached during the fetch. Then there is no context for
            // the adapter, and the list is left as it is.
            if (getActivity() != null) {
                ArrayList<String> titles = new ArrayList<>();
                for (ModelClass model : arrayList_song) {
                    titles.add(model.getSong());
                }
                lv_song.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
            }
        }
    }
}
