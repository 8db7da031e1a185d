/*
 * Robolectric tests of the SMS list and its pager against the three messages in stubs/content. The
 * helpers open the list through Host, wait for its fetched adapter, then tap a row and wait for
 * SmsPager to replace the list. The tests check that the list is kept for later visits with the
 * server stopped, and that paging stops at both ends. They also cover copy and share, an
 * interstitial on every second page change, the pager opening at the tapped row when the ad fails,
 * and empty content refusing to share.
 */
package com.torlevio.happyholiwallpaper2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {
    /**
     * The first of the three served messages; LAST is the third.
     */
    static final String FIRST = "May the colours of Holi fill your life with joy. Happy Holi!";
    static final String LAST = "Leave the worries behind and splash some colour today. Happy Holi!";
    HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.freshApp("stubs/content");
        activity = Robolectric.setupActivity(HomeActivity.class);
    }

    Sms openList() throws InterruptedException {
        Sms sms = Host.open(activity, R.id.sms, Sms.class);
        // The list is fetched asynchronously, so the adapter appears only after some looper time.
        Host.idleUntil(() -> list(sms).getAdapter() != null);
        return sms;
    }

    SmsPager openPager(int position) throws InterruptedException {
        list(openList()).performItemClick(null, position, position);
        // The tap leads to the pager only after the list's ad step, so this waits until it
        // replaces the list.
        Host.idleUntil(() -> Host.shown(activity) instanceof SmsPager);
        return (SmsPager) Host.shown(activity);
    }

    static ListView list(Sms sms) {
        return sms.getView().findViewById(R.id.lv_smslist);
    }

    static String row(ListAdapter adapter, int position) {
        // Renders the row to read its text view, since the adapter's item type is not used here.
        return ((TextView) adapter.getView(position, null, null).findViewById(R.id.tv_smstxt)).getText().toString();
    }

    @Test
    public void smsButtonListsTheServedMessagesKeepsThemAndGoesBack() throws Exception {
        Sms sms = openList();
        ListAdapter adapter = list(sms).getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals(FIRST, row(adapter, 0));
        assertEquals(LAST, row(adapter, 2));

        sms.rl_ab_back.performClick();
        // The back button empties the container, leaving no screen tagged "aa".
        Host.idleUntil(() -> Host.shown(activity) == null);
        assertNull(Host.shown(activity));

        // The next visit shows the kept list, even with the server gone.
        Host.server.stop();
        // Opening again with the server stopped still gives three rows, so the list comes from the
        // kept copy.
        Sms again = openList();
        assertEquals(3, list(again).getAdapter().getCount());
        assertEquals(LAST, row(list(again).getAdapter(), 2));
    }

    @Test
    public void tappedMessageOpensThePagerWhoseButtonsPageCopyAndShare() throws Exception {
        SmsPager pager = openPager(1);
        // The pager opens at the tapped row, 1.
        assertEquals(1, pager.viewPager.getCurrentItem());

        pager.rl_next_txt.performClick();
        pager.rl_next_txt.performClick();
        // From 1, two nexts reach 2 and stay there, since 2 is the last page.
        assertEquals(2, pager.viewPager.getCurrentItem());
        pager.rl_prev_txt.performClick();
        pager.rl_prev_txt.performClick();
        pager.rl_prev_txt.performClick();
        // From 2, three prevs reach 1, then 0, and stay at 0.
        assertEquals(0, pager.viewPager.getCurrentItem());

        pager.rl_copy_txt.performClick();
        assertEquals("Copy Message", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy at page 0 puts the first message on the clipboard.
        assertEquals(FIRST, clipboard.getText().toString());

        pager.rl_share_txt.performClick();
        // Share starts a chooser wrapping a text/plain send of the current message.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(FIRST, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void everySecondPageChangeAsksForAnInterstitial() throws Exception {
        SmsPager pager = openPager(0);

        pager.rl_next_txt.performClick();
        assertNull(pager.mInterstitialAd);
        pager.rl_next_txt.performClick();
        // Changes one and two: no ad after the first, one after the second.
        assertNotNull(pager.mInterstitialAd);
        Object second = pager.mInterstitialAd;
        pager.rl_prev_txt.performClick();
        // The third change is odd and keeps the same ad object instead of making a new one.
        assertSame(second, pager.mInterstitialAd);
    }

    @Test
    public void pagerOpensAtTheTappedMessageWhenTheAdFailsToLoad() throws Exception {
        Sms sms = openList();
        list(sms).performItemClick(null, 2, 2);
        // A load failure on the list's interstitial is what opens the pager here.
        Host.adListener(sms.mInterstitialAd).onAdFailedToLoad(3);

        SharedPreferences data = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        assertEquals(2, data.getInt("smsposition", -1));
        // The tapped position and the message list are stored in the "data" preferences under
        // smsposition and MySms.
        assertTrue(data.getString("MySms", "").contains(LAST));
        Host.idleUntil(() -> Host.shown(activity) instanceof SmsPager);
        assertEquals(2, ((SmsPager) Host.shown(activity)).viewPager.getCurrentItem());
    }

    @Test
    public void emptyMessageOrEmptyListAsksForSomethingToShare() throws Exception {
        // One folder serves a message that is empty, the other an empty list.
        for (String served : new String[]{"src/test/resources/empty-sms", "src/test/resources/no-sms"}) {
            Host.freshApp(served);
            activity = Robolectric.setupActivity(HomeActivity.class);
            SmsPager pager = openPager(0);
            pager.rl_share_txt.performClick();
            assertEquals("Please enter something to share.", ShadowToast.getTextOfLatestToast());
            // Sharing refuses with a toast and starts no activity.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // The empty list's one blank page copies as an empty message.
        ((SmsPager) Host.shown(activity)).rl_copy_txt.performClick();
        assertEquals("Copy Message", ShadowToast.getTextOfLatestToast());
        // The clipboard holds an empty string, not null.
        assertEquals("", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }
}
