package com.torlevio.happyholiwallpaper2017;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The Ringtone screen: the Song screen over the ringtone list.
 */
public class Festival extends Song {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // commit writes synchronously, so Song reads the key when it makes its view.
        getActivity().getSharedPreferences(HomeActivity.MyPREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(HomeActivity.Ring, "ring_api").commit();
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
