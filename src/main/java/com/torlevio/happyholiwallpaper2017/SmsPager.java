/*
 * Shows saved SMS messages one per page in a swipeable pager, with buttons to step back and
 * forward, share or copy the shown message, and a banner ad. onCreateView reads a JSON list of
 * ModelClass entries and a start index from the "data" preferences, builds ViewPagerAdapter over
 * that list, and wires each button to the pager's current item, which is also the list index.
 * Every second page selection requests an interstitial that is shown as soon as it loads. The
 * banner follows the fragment's resume, pause and destroy.
 */
package com.torlevio.happyholiwallpaper2017;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SmsPager extends Fragment {
    ViewPager viewPager;
    RelativeLayout rl_prev_txt, rl_next_txt, rl_share_txt, rl_copy_txt, rl_ab_back, rl_sms_pager;
    TextView tv_ab_smspager;
    AdView mAdView;
    InterstitialAd mInterstitialAd;
    AdRequest adRequest;
    /**
     * Checked by shareText before it builds the share intent; when false, shareText does nothing.
     */
    boolean processClick = true;
    /**
     * Counts page selections since the last interstitial request; it goes back to 0 each time it
     * reaches 2.
     */
    int page_changes = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.activity_sms_pager, container, false);
        viewPager = rootView.findViewById(R.id.vp_sms);
        rl_prev_txt = rootView.findViewById(R.id.rl_left_txt);
        rl_next_txt = rootView.findViewById(R.id.rl_right_txt);
        rl_share_txt = rootView.findViewById(R.id.rl_share_txt);
        rl_copy_txt = rootView.findViewById(R.id.rl_copy_txt);
        rl_ab_back = rootView.findViewById(R.id.rl_ab_smspagerback);
        rl_sms_pager = rootView.findViewById(R.id.rl_sms_pager);
        tv_ab_smspager = rootView.findViewById(R.id.tv_ab_smspager);
        mAdView = rootView.findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        // The banner loads once per view creation, and the same adRequest is reused for every
        // interstitial below.
        mAdView.loadAd(adRequest);

        // Each letter gets its own colour: a span from i to i+1 covers exactly letter i, so the
        // three spans cover "S", "M" and "S".
        Spannable s_holi = new SpannableString("SMS");
        s_holi.setSpan(new ForegroundColorSpan(Color.parseColor("#0000CD")), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s_holi.setSpan(new ForegroundColorSpan(Color.parseColor("#C71585")), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s_holi.setSpan(new ForegroundColorSpan(Color.parseColor("#FA8072")), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_ab_smspager.setText(s_holi);

        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/KaushanScript-Regular.otf");
        tv_ab_smspager.setTypeface(face);

        SharedPreferences appSharedPrefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);

        Gson gson = new Gson();
        // The start page comes from "smsposition" and is 0 when the key is absent.
        int position = appSharedPrefs.getInt("smsposition", 0);
        // The "[]" default parses to an empty list, so sms_list is not null when the key is
        // missing and the adapter then shows one blank page.
        String json = appSharedPrefs.getString("MySms", "[]");

        // The anonymous subclass keeps the generic type, so Gson builds ModelClass objects rather
        // than untyped maps.
        Type type = new TypeToken<ArrayList<ModelClass>>() {
        }.getType();
        final ArrayList<ModelClass> sms_list = gson.fromJson(json, type);
        Resources res = getResources();
        viewPager.setAdapter(new ViewPagerAdapter(getActivity(), sms_list, res));
        // ViewPager clamps the index to its page range, so a stored position past the end opens
        // the last page.
        viewPager.setCurrentItem(position);

        // Having a click listener makes the root layout consume taps, so they do not reach views
        // behind it.
        rl_sms_pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        rl_ab_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();

            }

        });

        rl_prev_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = viewPager.getCurrentItem();
                // On the first page this asks for -1, which ViewPager clamps to 0, so nothing
                // moves; the next button likewise stops at the last page.
                viewPager.setCurrentItem(pos - 1);
            }
        });
        rl_next_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        rl_share_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = viewPager.getCurrentItem();
                // Page index maps directly to the list index; an empty list's one blank page holds
                // an empty message.
                String smsshare = sms_list.isEmpty() ? "" : sms_list.get(pos).getMessage();
                if (smsshare.equals("") || smsshare.length() == 0) {
                    Toast.makeText(getActivity(), "Please enter something to share.", Toast.LENGTH_SHORT).show();
                } else {
                    shareText(smsshare);
                }
            }
        });

        rl_copy_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = viewPager.getCurrentItem();
                // Unlike share, copy does not check for an empty message and puts "" on the
                // clipboard when the list is empty.
                String smsshare = sms_list.isEmpty() ? "" : sms_list.get(pos).getMessage();
                Toast.makeText(getActivity(), "Copy Message", Toast.LENGTH_SHORT).show();

                ClipboardManager clipboard = (ClipboardManager) getActivity()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(smsshare);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Load an interstitial on every second page change
                page_changes = page_changes + 1;
                // Trace: the first selection makes the counter 1 and does nothing; the second
                // makes it 2, requests an ad and resets it to 0, so the 4th, 6th and later
                // selections request again.
                if (page_changes == 2) {
                    // A new InterstitialAd replaces the previous one each time, so
                    // showInterstitial always works on the latest request.
                    mInterstitialAd = new InterstitialAd(getActivity());
                    mInterstitialAd.setAdUnitId(getString(R.string.interstial_ad_unit_id));
                    mInterstitialAd.loadAd(adRequest);
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            showInterstitial();
                        }
                    });
                    page_changes = 0;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return rootView;
    }

    /**
     * Called from onAdLoaded; the isLoaded check means nothing is shown unless the ad is ready.
     */
    private void showInterstitial() {
        // Show the ad if it's ready.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the share button that shareText disables, so it works again after the user
        // returns from the chooser and the fragment resumes.
        rl_share_txt.setEnabled(true);
        if (mAdView != null) {
            mAdView.resume();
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
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Disabling the button first keeps repeated taps from opening several choosers while the first
     * one opens.
     */
    public void shareText(String text) {
        if (processClick) {
            rl_share_txt.setEnabled(false);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(sharingIntent, "Share Text Using"));

        }
    }


    /**
     * Adapts the message list to pages; each page is a freshly inflated sms_pager layout whose
     * text is the message at that page's index.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        Context context;
        private ArrayList<ModelClass> data;
        ModelClass state;
        ModelClass tempValues = null;
        public Resources res;
        private LayoutInflater inflater = null;
        private Activity activity;

        public ViewPagerAdapter(Activity a, ArrayList<ModelClass> d, Resources resLocal) {
            activity = a;
            context = a;
            data = d;
            res = resLocal;

        }

        @Override
        public int getCount() {
            // An empty list still reports one page, which instantiateItem leaves blank.
            return ((data.size() <= 0) ? 1 : data.size());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its inflated root view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The view is attached by addView below, so the inflate call is told not to attach it.
            View itemView = inflater.inflate(R.layout.sms_pager, container, false);
            TextView textsms = itemView.findViewById(R.id.tv_sms_pager);

            // An empty list still shows one blank page
            if (data.size() > 0) {
                tempValues = data.get(position);

                textsms.setText(tempValues.getMessage());

            }

            // Adding the view and returning it as the page key is what isViewFromObject relies on
            // to match pages to views.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast expects the sms_pager layout's root to be a RelativeLayout.
            container.removeView((RelativeLayout) object);
        }
    }


}
