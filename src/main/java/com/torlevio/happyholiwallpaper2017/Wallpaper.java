/*
 * Shows a grid of wallpaper thumbnails fetched from a web service and opens WallpperPager for the
 * tapped one after an interstitial ad. onCreateView either reuses the static URL list from an
 * earlier fetch or starts GetWallpaper, which reads the "AllDetails" array into images on a
 * background thread and then, on the main thread, caches the list and sets ImageAdapterRules on
 * the grid. A tap hides the grid and requests an interstitial; when the ad is closed or fails to
 * load, the URL list and tapped position are saved to the "data" preferences before this fragment
 * is replaced. The banner follows the fragment's pause, resume and destroy.
 */
package com.torlevio.happyholiwallpaper2017;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wallpaper extends Fragment {
    RelativeLayout rl_ab_back_wallpaper, rl_progress_wall;
    ProgressDialog pDialog;
    public TextView tv_nodata;
    /**
     * Set to true by GetWallpaper once a fetch returns entries; being static, it outlives this
     * instance and is seen by later Wallpaper fragments in the same process.
     */
    static boolean image_add_all = false;
    GridView gridView;
    TextView tv_ab_wall;
    /**
     * Filled by GetWallpaper for this instance; after a fetch with entries it also becomes the
     * static cache by reference.
     */
    ArrayList<String> images = new ArrayList<>();
    /**
     * Static cache of thumbnail URLs shared by all instances, so revisiting the screen can skip
     * the network call.
     */
    static ArrayList<String> temp_arrayList_images = new ArrayList<>();
    AdView mAdView;
    InterstitialAd mInterstitialAd;
    AdRequest adRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_wallpaper, container, false);

        rl_ab_back_wallpaper = rootView.findViewById(R.id.rl_ring_back);
        gridView = rootView.findViewById(R.id.gv_wallpaper);
        rl_progress_wall = rootView.findViewById(R.id.rl_progressbar_wallpaper);
        tv_nodata = rootView.findViewById(R.id.tv_nodata);
        tv_ab_wall = rootView.findViewById(R.id.tv_ab_wallpaper);

        gridView.setVisibility(View.VISIBLE);


        mAdView = rootView.findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        Spannable s_holi = new SpannableString("WALLPAPER");
        s_holi.setSpan(new ForegroundColorSpan(Color.parseColor("#0000CD")), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s_holi.setSpan(new ForegroundColorSpan(Color.parseColor("#C71585")), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s_holi.setSpan(new ForegroundColorSpan(Color.parseColor("#FA8072")), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s_holi.setSpan(new ForegroundColorSpan(Color.parseColor("#FFA500")), 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s_holi.setSpan(new ForegroundColorSpan(Color.parseColor("#808000")), 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s_holi.setSpan(new ForegroundColorSpan(Color.parseColor("#6B8E23")), 5, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s_holi.setSpan(new ForegroundColorSpan(Color.parseColor("#663399")), 6, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s_holi.setSpan(new ForegroundColorSpan(Color.parseColor("#800080")), 7, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s_holi.setSpan(new ForegroundColorSpan(Color.parseColor("#8B4513")), 8, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_ab_wall.setText(s_holi);

        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/KaushanScript-Regular.otf");
        tv_ab_wall.setTypeface(face);

        Log.e("temp_arrayList_images", "" + temp_arrayList_images.size());
        Log.e("images", "" + images.size());

        // Three cases: an empty cache starts a fetch; a filled cache with image_add_all set builds
        // the grid straight from the cache; any other state fetches again.
        if (temp_arrayList_images.size() == 0) {
            new GetWallpaper().execute();
        } else if (image_add_all == true) {
            if (getActivity() != null) {
                Log.e("gridview", "" + temp_arrayList_images.size());

                Resources res = getResources();
                gridView.setAdapter(new ImageAdapterRules(getActivity(), temp_arrayList_images, res));
            }
        } else {
            new GetWallpaper().execute();
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
             long id) {
                // The grid is hidden while the ad loads, so further taps cannot start another ad
                // request.
                rl_progress_wall.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    gridView.setVisibility(View.GONE);

                    // A new InterstitialAd is made for each tap, and its listener decides when the
                    // pager opens.
                    mInterstitialAd = new InterstitialAd(getActivity());
                    mInterstitialAd.setAdUnitId(getString(R.string.interstial_ad_unit_id));
                    mInterstitialAd.loadAd(adRequest);
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // Once loaded the ad is shown and the spinner hidden, but the grid
                            // stays hidden until onAdClosed.
                            showInterstitial();
                            rl_progress_wall.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdClosed() {
                            gridView.setVisibility(View.VISIBLE);
                            rl_progress_wall.setVisibility(View.GONE);
                            // Nothing opens once the user has left this screen.
                            if (getActivity() == null) return;

                            SharedPreferences appSharedPrefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

                            Gson gson = new Gson();
                            // The whole cached URL list is stored as a JSON array next to the
                            // tapped index; the index matches that list because the grid's adapter
                            // is built over the same list object.
                            String json = gson.toJson(temp_arrayList_images);
                            prefsEditor.putString("ImgObject", json);
                            prefsEditor.putInt("ImgPosition", position);
                            // commit writes synchronously, so the values are stored before the
                            // transaction below starts WallpperPager.
                            prefsEditor.commit();

                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            WallpperPager wallpperPager = new WallpperPager();
                            // Replaces whatever fragment is in fragment_sms under the tag "aa";
                            // addToBackStack makes the back button return to this grid.
                            ft.replace(R.id.fragment_sms, wallpperPager, "aa");
                            ft.addToBackStack(null);
                            // Ad callbacks can arrive after the activity has saved its state,
                            // where a plain commit would throw IllegalStateException.
                            ft.commitAllowingStateLoss();

                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // A failed ad load takes the same path as a closed ad, so the pager
                            // still opens without an ad.
                            gridView.setVisibility(View.VISIBLE);
                            rl_progress_wall.setVisibility(View.GONE);
                            if (getActivity() == null) return;

                            SharedPreferences appSharedPrefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

                            Gson gson = new Gson();
                            String json = gson.toJson(temp_arrayList_images);
                            prefsEditor.putString("ImgObject", json);
                            prefsEditor.putInt("ImgPosition", position);
                            prefsEditor.commit();

                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            WallpperPager wallpperPager = new WallpperPager();
                            ft.replace(R.id.fragment_sms, wallpperPager, "aa");
                            ft.addToBackStack(null);
                            ft.commitAllowingStateLoss();

                        }
                    });

                }
            }
        });

        rl_ab_back_wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();

            }

        });
        return rootView;
    }

    private void showInterstitial() {
        // Show the ad if it's ready.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onPause() {

        if (mAdView != null) {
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
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Grid adapter over thumbnail URL strings; each cell is a wallpaper_grid view whose image
     * Picasso loads from the URL at that position.
     */
    public class ImageAdapterRules extends BaseAdapter implements View.OnClickListener {
        Context context;
        private ArrayList<String> data;
        ModelClass state;
        ModelClass tempValues = null;
        public Resources res;
        private LayoutInflater inflater = null;
        private Activity activity;


        public ImageAdapterRules(Activity a, ArrayList<String> d, Resources resLocal) {
            activity = a;
            context = a;
            data = d;
            res = resLocal;

            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            // An empty list still reports one cell, which getView leaves without an image.
            return ((data.size() <= 0) ? 1 : data.size());
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            if (vi==null){
                vi = inflater.inflate(R.layout.wallpaper_grid, null);

                // On first inflation a holder with the cell's image and progress views is stored
                // in the view's tag.
                final ViewHolder holder = new ViewHolder();
                holder.IMG = vi.findViewById(R.id.iv_wallpaper_grid);
                holder.pb_image = vi.findViewById(R.id.pb_wall_grid);

                vi.setTag(holder);
            } else{
                ViewHolder tag = (ViewHolder) vi.getTag();
            }

            // With no data there is no URL to load, so the cell stays blank.
            if (data.size() <= 0) {
            } else {
                String url = data.get(position);

                // Picasso loads asynchronously; fit() waits until the ImageView is measured and
                // scales the image to its bounds, and centerCrop fills the cell, cropping the
                // overflow. A recycled cell gets a new request for its new URL.
                Picasso.with(context).load(url).transform(new RoundedTransformation(12, 0)).fit().centerCrop().into(vi.findViewById(R.id.iv_wallpaper_grid), new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });
            }
            return vi;
        }

        @Override
        public void onClick(View v) {
            Log.v("CustomAdapter", "=====Row button clicked=====");
        }

        public class ViewHolder {

            public TextView txt_title;
            public TextView txt_address;
            public TextView txt_msg;
            public TextView txt_time_rules;
            ImageView IMG;
            ProgressBar pb_image;
        }

    }

    /**
     * Downloads the wallpaper list off the main thread, then shows it in the grid on the main
     * thread.
     */
    private class GetWallpaper extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            // rl_progress_wall is the on-screen progress indicator while the request runs;
            // onPostExecute hides it.
            rl_progress_wall.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            // A null reply is handled like a parse failure below: the grid is hidden and images
            // stays empty.
            String jsonStr = sh.makeServiceCall("http://wallpaper-service.example/data-hide/services/holi/get_holi_wallpaper.php", 1, null);

            if (jsonStr != null) {
                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray grid_img = jsonObj.getJSONArray("AllDetails");
                    // Each array element is added as its toString() form, so a string element
                    // gives the string itself.
                    for (int i = 0; i < grid_img.length(); i++) {
                        String service_data = grid_img.get(i).toString();
                        // images is only changed here on the background thread, and the main
                        // thread does not read it again until onPostExecute.
                        images.add(service_data);
                    }
                } catch (final JSONException e) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                gridView.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            } else {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            gridView.setVisibility(View.GONE);
                        }
                    });
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            rl_progress_wall.setVisibility(View.GONE);
            // The list is kept for later visits only here on the main thread, once it is whole.
            if (images.size() > 0) {
                // Stores the reference, not a copy, so the cache and images are the same list from
                // here on.
                temp_arrayList_images = images;

                // temp_arrayList_images now refers to the same list as images, so this
                // check always holds and image_add_all becomes true.
                if (temp_arrayList_images.size() == images.size()) {
                    image_add_all = true;
                }
            }
            // Dismisses the dialog only if it is currently showing.
            if (pDialog.isShowing()){
                pDialog.dismiss();
            }

            // The task can finish after the fragment has left its activity, when getResources and
            // the adapter's activity would be unavailable.
            if (getActivity() != null) {
                Resources res = getResources();
                // The adapter gets images even when empty, which gives a single blank cell.
                gridView.setAdapter(new ImageAdapterRules(getActivity(), images, res));
            }
        }
    }
}
