package com.torlevio.happyholiwallpaper2017;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.freshApp("stubs/content");
    }

    @Test
    public void homeShowsTheFourButtonsInTheFontAndAsksForPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);

        for (int id : new int[]{R.id.tv_home_title, R.id.sms, R.id.btn_Wallpaper, R.id.btn_Ringtone, R.id.btn_Song}) {
            TextView view = activity.findViewById(id);
            assertEquals(View.VISIBLE, view.getVisibility());
            assertEquals("fonts/KaushanScript-Regular.otf",
                    shadowOf(view.getTypeface()).getFontDescription().getFamilyName());
        }
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_payer_small_main).getVisibility());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                request.requestedPermissions);
    }
}
