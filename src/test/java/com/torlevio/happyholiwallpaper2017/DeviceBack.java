package com.torlevio.happyholiwallpaper2017;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's Activity finishes on Back where a device first pops the fragment back stack: this
 * shadow, named in robolectric.properties, runs Activity's own onBackPressed as a device does.
 */
@Implements(Activity.class)
public class DeviceBack extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected void onBackPressed() {
        reflector(ActivityReflector.class, activity).onBackPressed();
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onBackPressed();
    }
}
