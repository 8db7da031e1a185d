/*
 * Fragment that lists SMS texts fetched as JSON from a web service, with the results cached in
 * static fields so that recreating the fragment reuses them instead of fetching again. GetSms
 * makes the network call and parses the "AllDetails" array into ModelClass messages off the UI
 * thread, then sets the adapter in onPostExecute. Tapping a row loads an interstitial ad. Whether
 * the ad is closed or fails to load, the cached list is serialized with Gson into the "data"
 * preferences under "MySms", together with the tapped index as "smsposition", and SmsPager
 * replaces this fragment on the back stack. The banner ad is paused, resumed and destroyed along
 * with the fragment.
 */
package com.torlevio.happyholiwallpaper2017;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sms extends Fragment {

    RelativeLayout rl_ab_back;
    private ListView lv_sms;
    RelativeLayout rl_smslist;
    private String TAG = Sms.class.getSimpleName();
    String json = null;
    /**
     * Static fields outlive the fragment instance, so the raw response and parsed list survive
     * when the view is recreated.
     */
    static String json_temp = null;
    static  String jsonStr = null;
    ArrayList<ModelClass> arrayList_sms = new ArrayList<>();

    /**
     * After a fetch this refers to the same list object as that fragment's arrayList_sms, not a
     * copy.
     */
    static ArrayList<ModelClass> temp_arrayList_sms = new ArrayList<>();
    /**
     * Becomes true once any message is parsed. In the loop, temp_arrayList_sms has just been
     * assigned arrayList_sms, so their sizes match after every message.
     */
    static boolean sms_add_all = false;
    ArrayList<ModelClass> sms_list;
    RelativeLayout rl_progress;
    SharedPreferences sp_first_load;
    TextView tv_ab_sms;
    AdView mAdView;
    AdRequest adRequest;

    InterstitialAd mInterstitialAd;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_sms, container, false);

        rl_ab_back = rootView.findViewById(R.id.rl_ab_smsback);
        lv_sms = rootView.findViewById(R.id.lv_smslist);
        rl_smslist = rootView.findViewById(R.id.rl_smslist);
        rl_progress = rootView.findViewById(R.id.rl_progressbar);
        tv_ab_sms = rootView.findViewById(R.id.tv_ab_sms);

        // Each letter gets its own colour: spans 0 to 1, 1 to 2 and 2 to 3 cover S, M and S.
        Spannable s_holi  =   new SpannableString("SMS");
        s_holi.setSpan(new ForegroundColorSpan(Color.parseColor("#0000CD")), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        s_holi.setSpan(new ForegroundColorSpan(Color.parseColor("#C71585")), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        s_holi.setSpan(new ForegroundColorSpan(Color.parseColor("#FA8072")), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        tv_ab_sms.setText(s_holi);

        Typeface face= Typeface.createFromAsset(getActivity().getAssets(), "fonts/KaushanScript-Regular.otf");
        tv_ab_sms.setTypeface(face);

        mAdView = rootView.findViewById(R.id.adView);

        adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        // An empty cache triggers a fetch. A filled cache with sms_add_all set binds the cached
        // list without any network call, and otherwise the list is fetched again.
        if(temp_arrayList_sms.size() ==0) {

            new GetSms().execute();

        }else{

            if(sms_add_all == true){
                Resources res =getResources();


                if(getActivity()!= null){
                    lv_sms.setAdapter( new CustomAdapterRules( getActivity(), temp_arrayList_sms,res ) );
                }
            }else {

                new GetSms().execute();
            }

        }



        // The empty listener makes the progress overlay clickable, so it absorbs taps meant for
        // the list underneath while it is visible.
        rl_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        lv_sms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The overlay stays up while the ad loads, and each ad callback below hides it
                // again.
                rl_progress.setVisibility(View.VISIBLE);
                if(getActivity()!=null) {
                    // A new interstitial is created on each tap, reusing the banner's AdRequest.
                    mInterstitialAd = new InterstitialAd(getActivity());
                    mInterstitialAd.setAdUnitId(getString(R.string.interstial_ad_unit_id));

                    mInterstitialAd.loadAd(adRequest);

                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // The ad is shown as soon as it loads; moving to the pager waits for
                            // onAdClosed.
                            showInterstitial();
                            rl_progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdClosed() {
                            rl_progress.setVisibility(View.GONE);
                            // Nothing opens once the user has left this screen.
                            if (getActivity() == null) return;
                            SharedPreferences appSharedPrefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
                            Gson gson = new Gson();
                            // The whole cached list is stored, not just the tapped message, so
                            // SmsPager receives every message along with the tapped index.
                            json = gson.toJson(temp_arrayList_sms);
                            // Both paths store "MySms" and "smsposition" for SmsPager.
                            prefsEditor.putString("MySms", json);
                            prefsEditor.putInt("smsposition", position);
                            prefsEditor.commit();
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            SmsPager smsPager = new SmsPager();
                            ft.replace(R.id.fragment_sms, smsPager, "aa");
                            ft.addToBackStack(null);
                            // commitAllowingStateLoss lets the transaction go through even when
                            // the activity state was already saved while the ad was on screen, at
                            // the cost of the transaction not being restored later.
                            ft.commitAllowingStateLoss();
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            // When the ad fails to load, the same preferences and navigation run
                            // without an ad, so a tap still opens the pager whenever the fragment
                            // is attached.
                            rl_progress.setVisibility(View.GONE);
                            if (getActivity() == null) return;
                            SharedPreferences.Editor prefsEditor = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE).edit();
                            prefsEditor.putString("MySms", new Gson().toJson(temp_arrayList_sms));
                            prefsEditor.putInt("smsposition", position);
                            prefsEditor.commit();
                            FragmentManager fmm = getFragmentManager();
                            FragmentTransaction ftt = fmm.beginTransaction();
                            SmsPager smsPager = new SmsPager();
                            ftt.replace(R.id.fragment_sms, smsPager, "aa");
                            ftt.addToBackStack(null);
                            ftt.commitAllowingStateLoss();
                        }
                    });
                }
            }
        });


        rl_ab_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(getActivity()!=null) {
                    getActivity().onBackPressed();
                }
            }
        });
        return rootView;
    }
    private void showInterstitial() {
        // onAdLoaded already implies a loaded ad; the check keeps show from being called in any
        // other state.
        if(mInterstitialAd.isLoaded())
            mInterstitialAd.show();
    }

    @Override
    public void onPause() {
        // Pauses the banner while the fragment is not in the foreground.
        if(mAdView!=null)
            mAdView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mAdView!=null)
            mAdView.resume();
    }

    @Override
    public void onDestroy() {
        // Releases the banner with the fragment; mAdView is null only if onCreateView never ran.
        if(mAdView!=null)
            mAdView.destroy();
        super.onDestroy();
    }

    /**
     * Async task class to get json by making HTTP call
     * */
    private class GetSms extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the overlay before the background work starts, which also blocks list taps
            // through its empty click listener.
            rl_progress.setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            jsonStr = sh.makeServiceCall("http://holi-content.example/data-hide/services/holi/get_holi_sms.php", 1,null);

            // The response goes into the static jsonStr, replacing any earlier one. A null result
            // skips parsing and leaves the list empty.
            Log.e(TAG, "Response from url: " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray messages = jsonObj.getJSONArray("AllDetails");

                    // looping through all messages
                    for (int i = 0; i < messages.length(); i++) {
                        // getString throws JSONException when an element has no "message". That
                        // ends the loop, and the messages parsed before it stay in the list.
                        JSONObject c = messages.getJSONObject(i);

                        ModelClass model = new ModelClass();

                        String sms  = c.getString("message");
                        model.setMessage(sms);

                        arrayList_sms.add(model);
                        temp_arrayList_sms = arrayList_sms;
                        json_temp = jsonStr;
                        if(temp_arrayList_sms.size() == arrayList_sms.size()){

                            sms_add_all = true;
                        }


                    }
                } catch (final JSONException e) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                }

            } else {
                if(getActivity()!= null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {




                        }
                    });
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            rl_progress.setVisibility(View.GONE);

            if(getActivity()!= null){
                Resources res =getResources();
                // The adapter receives the instance list, which is the same object as the static
                // cache.
                lv_sms.setAdapter( new CustomAdapterRules( getActivity(), arrayList_sms,res ) );

            }

        }

    }


    /**
     * Adapter over ModelClass rows that shows each message in a recycled row view.
     */
    public class CustomAdapterRules extends BaseAdapter implements View.OnClickListener {

        /*********** Declare Used Variables *********/
        private Activity activity;
        private ArrayList<ModelClass> data;
        private LayoutInflater inflater = null;
        public Resources res;
        ModelClass state = null;
        ModelClass tempValues = null;
        Context context;

    /*************  CustomAdapter Constructor *****************/
        public CustomAdapterRules(Activity a, ArrayList<ModelClass> d, Resources resLocal) {
            /********** Take passed values **********/
            activity = a;
            context = a;
            data = d;

            res = resLocal;

            // Layout inflater to call external xml layout ()
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

    /******** What is the size of Passed Arraylist Size ************/
        public int getCount() {

            // An empty list still reports one row, so after a failed fetch a single blank row
            // appears: getView inflates it but sets no text.
            if (data.size() <= 0) {
                return 1;
            } else {
                return data.size();
            }

        }

        /**
         * Returns the position itself rather than the ModelClass at that position.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

    /********* Create a holder Class to contain inflated xml file elements *********/
        public class ViewHolder {

            public TextView txt_msg;
            public TextView txt_title;
            public TextView txt_time_rules;
            public TextView txt_address;
            ImageView IMG;

        }

    /****** Depends upon data size called for each row , Create each ListView row *****/
        public View getView(int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            ViewHolder holder;

            // A row is inflated only when there is no recycled view. The holder stored in its tag
            // saves repeating findViewById on reused rows.
            if (convertView == null) {

                /****** Inflate sms_listview.xml file for each row *******/

                vi = inflater.inflate(R.layout.sms_listview, null);

                /****** View Holder Object to contain sms_listview.xml file elements ******/

                // Find the TextView using the holder

                holder = new ViewHolder();
                holder.txt_msg = vi.findViewById(R.id.tv_smstxt);

                 /************  Set holder with LayoutInflater ************/

                vi.setTag(holder);
            } else {

                holder = (ViewHolder) vi.getTag();
            }


            if (data.size() <= 0) {

            } else {
                /***** Get each Model object from Arraylist ********/
                try {
                    state = null;
                    state = data.get(position);
                } catch (Exception e) {
                }

                /************  Set Model values in Holder elements ***********/

                if (data.size() > 0) {
                    tempValues = null;
                    // Here position is below data.size(), because getCount returns the list size
                    // whenever the list is not empty.
                    tempValues = data.get(position);
                    holder.txt_msg.setText(tempValues.getMessage());
                }
            }


            return vi;
        }

        /**
         * Only logs; nothing in the adapter's code registers it as a click listener on a view.
         */
        @Override
        public void onClick(View v) {

            Log.v("CustomAdapter", "=====Row button clicked=====");
        }
    }

}
