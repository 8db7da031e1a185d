/*
 * Fragment that shows a swipeable, full-screen gallery of wallpaper image URLs and lets the user
 * share or save the current one. The URL list and start index are read from the "data" shared
 * preferences, where the list is stored as a JSON array of strings. Each page loads its own image
 * through Picasso. A hidden ImageView is reloaded with the selected page's image, and share and
 * download write that view's bitmap to external storage. The shared imageload flag, set by any
 * finished load, gates sharing and the interstitial ad shown on every second page change.
 */
package com.torlevio.happyholiwallpaper2017;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WallpperPager extends Fragment {
    ViewPager vp_wall;
    ImageView imageinpager, iv_gone;
    RelativeLayout rl_left_wall, rl_right_wall, rl_ab_back_wallpager, rl_share_wall, rl_download_wall, rl_progress_custom;
    /**
     * Set true by any successful page or hidden-view load and never reset to false in this class,
     * so after the first image arrives it stays true for the fragment's life.
     */
    boolean imageload = false;
    RelativeLayout rl_wallpaper_pager;
    TextView tv_ab_wall_pager;
    Context context;
    /**
     * Counts page selections since the last interstitial request; only the ad branch in
     * onPageSelected resets it.
     */
    int page_changes = 0;
    AdView mAdView;
    AdRequest adRequest;
    boolean imgload = false;
    /**
     * Replaced with a fresh instance on each ad request; showInterstitial always reads the most
     * recent one.
     */
    InterstitialAd mInterstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(

                R.layout.activity_wallpper_pager, container, false);
        context = getActivity();
        vp_wall = rootView.findViewById(R.id.wallpager);
        rl_left_wall = rootView.findViewById(R.id.rl_left_wall);
        rl_right_wall = rootView.findViewById(R.id.rl_right_wall);
        rl_ab_back_wallpager = rootView.findViewById(R.id.rl_ab_wall_pager);
        rl_share_wall = rootView.findViewById(R.id.rl_share_wall);
        rl_download_wall = rootView.findViewById(R.id.rl_download_wall);
        iv_gone = rootView.findViewById(R.id.iv_hide_wall);
        rl_wallpaper_pager = rootView.findViewById(R.id.rl_wallpaper_pager);
        tv_ab_wall_pager = rootView.findViewById(R.id.tv_ab_wall_pager);
        mAdView = rootView.findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The nine spans below each colour one letter of the nine-letter word, covering the range
        // [i, i+1), so the title appears as a sequence of single-colour letters.
        Spannable s_holi = new SpannableString("WALLPAPER");
        s_holi.setSpan(new ForegroundColorSpan(Color.parseColor("#0000CD")), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s_holi.setSpan(new ForegroundColorSpan(Color.parseColor("#C71585")), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s_holi.setSpan(new ForegroundColorSpan(Color.parseColor("#FA8072")), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s_holi.setSpan(new ForegroundColorSpan(Color.parseColor("#FFA500")), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s_holi.setSpan(new ForegroundColorSpan(Color.parseColor("#808000")), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s_holi.setSpan(new ForegroundColorSpan(Color.parseColor("#6B8E23")), 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s_holi.setSpan(new ForegroundColorSpan(Color.parseColor("#663399")), 6, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s_holi.setSpan(new ForegroundColorSpan(Color.parseColor("#800080")), 7, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s_holi.setSpan(new ForegroundColorSpan(Color.parseColor("#8B4513")), 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_ab_wall_pager.setText(s_holi);

        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/KaushanScript-Regular.otf");
        tv_ab_wall_pager.setTypeface(face);
        SharedPreferences appSharedPrefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // Position and list are written to preferences elsewhere; the "[]" default yields an empty
        // list, which the adapter turns into a single blank page.
        int position = appSharedPrefs.getInt("ImgPosition", 0);
        String json = appSharedPrefs.getString("ImgObject", "[]");
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        final ArrayList<String> images = gson.fromJson(json, type);
        Resources res = getResources();
        vp_wall.setAdapter(new ViewPagerAdapter(getActivity(), images, res));
        // The page-change listener is only registered further down, so this initial jump neither
        // counts toward page_changes nor reloads iv_gone; the explicit Picasso load that follows
        // fills iv_gone for the starting page instead.
        vp_wall.setCurrentItem(position);
        // iv_gone holds an off-screen copy of the current page's image. Share and download read
        // their bitmap from this view, not from the pager. An empty list's blank page loads none.
        Picasso.with(context)
                .load(images.isEmpty() ? null : images.get(position))
                .into(iv_gone, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                    }
                });
        // An empty listener still makes the root clickable, so taps on it are consumed here rather
        // than reaching views beneath the fragment.
        rl_wallpaper_pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        rl_ab_back_wallpager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        rl_left_wall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = vp_wall.getCurrentItem();
                // ViewPager clamps the index to [0, count-1], so pressing left on the first page
                // (0 - 1 = -1) or right on the last page leaves the pager where it is.
                vp_wall.setCurrentItem(pos - 1);

            }
        });
        rl_right_wall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp_wall.setCurrentItem(vp_wall.getCurrentItem() + 1);

            }
        });
        rl_share_wall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once an image has loaded, share stays disabled until onResume re-enables it. This
                // stops repeated taps from writing files and opening several choosers before the
                // first one appears.
                if (imageload) {
                    rl_share_wall.setEnabled(false);
                    // File names have one-second resolution, so two saves within the same second
                    // reuse a single path and the second overwrites the first.
                    SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String currentDateandTime = s.format(new Date());
                    try {
                        iv_gone.setDrawingCacheEnabled(true);
                        // If iv_gone has no drawable yet, this line throws; the catch below then
                        // re-enables the button and shows the error toast.
                        Bitmap bitmap = ((BitmapDrawable) iv_gone.getDrawable()).getBitmap();
                        File root = new File(Environment.getExternalStorageDirectory() + File.separator +

                                "Holi Images" + File.separator + "sent" + File.separator);
                        // The mkdirs result is ignored; if the folder cannot be created, the
                        // FileOutputStream below throws instead and the catch handles it.
                        root.mkdirs();
                        File sdImageMainDirectory = new File(root, "Holi" + currentDateandTime +
                                ".jpg");
                        FileOutputStream fOut = new FileOutputStream(sdImageMainDirectory);
                        // The PNG encoder ignores the quality argument, so 90 here and 100 in
                        // download give identical output; the MIME type set below matches the PNG
                        // content.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                        fOut.flush();
                        fOut.close();
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sdImageMainDirectory));
                        sharingIntent.setType("image/png");
                        startActivity(sharingIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Only a failure re-enables the button here, so the user can retry at
                        // once.
                        rl_share_wall.setEnabled(true);
                        Toast.makeText(getActivity(), "Error occured. Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        rl_download_wall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike share, download has no imageload guard and no disabling; each tap writes
                // a new file, and a missing drawable simply ends in the catch toast.
                SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String currentDateandTime = s.format(new Date());
                try {
                    iv_gone.setDrawingCacheEnabled(true);
                    Bitmap bitmap = ((BitmapDrawable) iv_gone.getDrawable()).getBitmap();
                    // Downloads go directly into "Holi Images", while shared copies go into its
                    // "sent" subfolder, keeping the two sets apart.
                    File root = new File(Environment.getExternalStorageDirectory() + File.separator +

                            "Holi Images" + File.separator);

                    root.mkdirs();
                    File sdImageMainDirectory = new File(root, "Holi" + currentDateandTime +
                            ".jpg");
                    OutputStream fOut = new FileOutputStream(sdImageMainDirectory);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                    Toast.makeText(getActivity(), "Image Saved", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Error occured. Please try again later.", Toast.LENGTH_SHORT).show();

                }
            }
        });
        vp_wall.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Picasso cancels any earlier request aimed at the same target, so during fast
                // swiping iv_gone ends up holding the last selected page's image rather than an
                // older one.
                Picasso.with(context)
                        .load(images.get(position))
                        .into(iv_gone, new Callback() {
                            @Override
                            public void onSuccess() {
                                imageload = true;
                            }

                            @Override
                            public void onError() {
                            }
                        });
                // Load an interstitial on every second page change once an image has loaded
                page_changes = page_changes + 1;
                // page_changes resets to 0 only when this branch runs; changes made before any image
                // loaded carry over to the first change after one has.
                if (page_changes >= 2 && imageload) {
                    // Trace with an image already loaded: selections take the counter 1, then 2,
                    // which requests an ad and resets to 0, then 1, then 2, which requests
                    // another.
                    mInterstitialAd = new InterstitialAd(getActivity());
                    mInterstitialAd.setAdUnitId(getString(R.string.interstial_ad_unit_id));
                    mInterstitialAd.loadAd(adRequest);
                    mInterstitialAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdLoaded() {
                            // The ad is shown as soon as it loads, so it can appear while the user
                            // is still on the page that triggered it.
                            showInterstitial();
                        }

                        @Override
                        public void onAdClosed() {

                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {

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

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables share after the user returns, for example from the share chooser; this is the
        // only place a successful share is undone.
        rl_share_wall.setEnabled(true);
        if (mAdView != null) {
            // The banner is loaded in onCreateView; resume, pause and destroy forward the
            // fragment's lifecycle to it so it stops and restarts its work alongside the fragment.
            mAdView.resume();
        }

    }

    /**
     * Runs from onAdLoaded; the isLoaded check means nothing is shown when the latest instance has
     * no ad ready.
     */
    private void showInterstitial() {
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
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Turns the URL list into pages, one inflated wallpaper_pager layout per position, with the
     * view itself serving as the page key. It writes the outer fragment's imageinpager and
     * imageload fields, so the pages and the fragment's buttons share state.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        Context context;
        private ArrayList<String> data;
        private LayoutInflater inflater = null;
        public Resources res;
        private Activity activity;

        public ViewPagerAdapter(Activity act, ArrayList<String> array, Resources resLocal) {
            this.activity = act;
            this.context = act;
            this.data = array;
            this.res = resLocal;
        }

        @Override
        public int getCount() {
            // An empty list still reports one page so the pager has something to show;
            // instantiateItem then loads no URL for that page.
            if (data.size() <= 0) {
                return 1;
            } else
                return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view as the page object, so identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated with attachToRoot false and added explicitly below, because the pager
            // expects instantiateItem to add the view to the container itself.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.wallpaper_pager, container, false);
            // imageinpager is the fragment's shared field, replaced by each new page; the progress
            // overlay is this page's own, so its load hides it and no other.
            imageinpager = itemView.findViewById(R.id.wallpaper_full_pager);
            final RelativeLayout rl_progress_custom = itemView.findViewById(R.id.rl_progressbar_pager);
            rl_progress_custom.setVisibility(View.VISIBLE);
            // An empty list's one blank page loads no image.
            String url = data.isEmpty() ? null : data.get(position);
            Picasso.with(context)
                    .load(url)
                    .into(imageinpager, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Any page's load sets the shared flag, including pages the pager
                            // builds beside the current one, so share can become enabled before
                            // the selected page has finished loading.
                            imageload = true;
                            rl_progress_custom.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the wallpaper_pager layout's root to be a RelativeLayout; any
            // other root type would make this throw ClassCastException.
            container.removeView((RelativeLayout) object);

        }

    }
}
