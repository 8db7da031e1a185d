/*
 * Drives the wallpaper grid and its full-screen pager under Robolectric. Each test starts a fresh
 * app serving a folder, taps the Wallpaper button through Host, and idles the main looper until
 * the grid's adapter, the shown screen or the pager's flags reach the state it asserts. serve
 * writes a chosen list into a temporary folder, and Host.server is stopped or replaced mid-test so
 * that fetches fail or recover. Saved files are checked on external storage, messages through
 * ShadowToast, and the share Intent through the activity's shadow.
 */
package com.torlevio.happyholiwallpaper2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.IntStream;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * Base URL that the served lists use for images; each grid item is one of these full URLs.
     */
    static final String IMAGES = "http://wallpaper-service.example/data-hide/images/";
    /**
     * Gives each test its own empty folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.freshApp("stubs/content");
        activity = Robolectric.setupActivity(HomeActivity.class);
    }

    /**
     * getChildAt counts only laid-out children, so the position is a child index and returns null
     * until the grid has laid that cell out.
     */
    static ImageView cell(GridView grid, int position) {
        return grid.getChildAt(position).findViewById(R.id.iv_wallpaper_grid);
    }

    WallpperPager openPager(int position) throws Exception {
        Wallpaper wallpaper = Host.open(activity, R.id.btn_Wallpaper, Wallpaper.class);
        Host.idleUntil(() -> wallpaper.gridView.getAdapter() != null);
        wallpaper.gridView.performItemClick(null, position, position);
        Host.idleUntil(() -> Host.shown(activity) instanceof WallpperPager);
        return (WallpperPager) Host.shown(activity);
    }

    /** How many of the pager's built pages still show their progress overlay. */
    static long spinning(WallpperPager pager) {
        // Counts the ViewPager's children, which are only the pages it has built, not every item.
        return IntStream.range(0, pager.vp_wall.getChildCount()).filter(i -> pager.vp_wall.getChildAt(i)
                .findViewById(R.id.rl_progressbar_pager).getVisibility() == View.VISIBLE).count();
    }

    /** A fresh app whose wallpaper service serves list. */
    void serve(String list) throws Exception {
        // The path follows the content server's <folder>/<host>/<path> layout for the wallpaper
        // list request.
        File served = new File(folder.getRoot(), "wallpaper-service.example/data-hide/services/holi/get_holi_wallpaper.php");
        served.getParentFile().mkdirs();
        // Wraps the list, so serve("[]") writes {"AllDetails":[]}.
        Files.write(served.toPath(), ("{\"AllDetails\":" + list + "}").getBytes());
        // Comes after the write, so the new app serves this folder.
        Host.freshApp(folder.getRoot().getPath());
        activity = Robolectric.setupActivity(HomeActivity.class);
    }

    @Test
    public void wallpaperButtonShowsTheServedImagesAndKeepsThem() throws Exception {
        Wallpaper wallpaper = Host.open(activity, R.id.btn_Wallpaper, Wallpaper.class);
        // The list is kept only once the main thread has it all: a screen made meanwhile (after a
        // rotation) never gets a list that the download is still filling.
        for (int i = 0; i < 500 && wallpaper.images.size() < 3; i++) {
            // Polls in real time, for at most 5 s (500 × 10 ms), while the download runs and the
            // main looper is not idled.
            Thread.sleep(10);
        }
        // At that moment, either the main thread has already set the adapter or the kept static
        // list is still empty; the kept list never fills ahead of the main thread.
        assertTrue(wallpaper.gridView.getAdapter() != null || Wallpaper.temp_arrayList_images.isEmpty());
        Host.idleUntil(() -> wallpaper.gridView.getAdapter() != null);
        assertEquals(View.VISIBLE, wallpaper.gridView.getVisibility());
        assertEquals(3, wallpaper.gridView.getAdapter().getCount());
        // Item 2 is the third served URL.
        assertEquals(IMAGES + "holi3.png", wallpaper.gridView.getAdapter().getItem(2));

        // Picasso fetches each shown cell's image from the server once the cell is laid out.
        Host.idleUntil(() -> wallpaper.gridView.getChildCount() == 3 && cell(wallpaper.gridView, 2).getDrawable() != null);
        ImageView first = cell(wallpaper.gridView, 0);
        assertNotNull(((BitmapDrawable) first.getDrawable()).getBitmap());

        wallpaper.rl_ab_back_wallpaper.performClick();
        Host.idleUntil(() -> Host.shown(activity) == null);
        // With the server stopped, the reopened screen can only show the kept list, and it still
        // has three items.
        Host.server.stop();
        Wallpaper again = Host.open(activity, R.id.btn_Wallpaper, Wallpaper.class);
        assertEquals(3, again.gridView.getAdapter().getCount());
    }

    @Test
    public void failedFetchHidesTheGrid() throws Exception {
        // The empty folder answers 404 for the list, so the grid is hidden.
        Host.freshApp(folder.getRoot().getPath());
        activity = Robolectric.setupActivity(HomeActivity.class);
        Wallpaper wallpaper = Host.open(activity, R.id.btn_Wallpaper, Wallpaper.class);
        Host.idleUntil(() -> wallpaper.gridView.getVisibility() == View.GONE);
        assertEquals(View.GONE, wallpaper.gridView.getVisibility());
    }

    @Test
    public void tappedImageOpensThePagerThatPagesSavesAndShares() throws Exception {
        // Opening at position 1 starts the pager on page 1.
        WallpperPager pager = openPager(1);
        assertEquals(1, pager.vp_wall.getCurrentItem());
        // Each built page hides its own progress overlay once its image is in.
        Host.idleUntil(() -> spinning(pager) == 0);
        assertEquals(0, spinning(pager));
        Host.idleUntil(() -> pager.iv_gone.getDrawable() != null);

        // Saving writes one file into "Holi Images" on external storage, named Holi plus an
        // 8-digit and a 6-digit group and .jpg, which the pattern checks.
        pager.rl_download_wall.performClick();
        assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
        File saved = new File(Environment.getExternalStorageDirectory(), "Holi Images");
        String[] names = saved.list((dir, name) -> name.matches("Holi\\d{8}_\\d{6}\\.jpg"));
        assertEquals(1, names.length);

        // From page 1, the first tap reaches 2, the last of the three pages, and the second tap
        // does not go past it.
        pager.rl_right_wall.performClick();
        pager.rl_right_wall.performClick();
        assertEquals(2, pager.vp_wall.getCurrentItem());
        Host.idleUntil(() -> pager.imageload);
        pager.rl_share_wall.performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        File sent = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The shared file goes into a "sent" folder inside "Holi Images" and is not empty.
        assertEquals(new File(saved, "sent"), sent.getParentFile());
        assertTrue(sent.length() > 0);

        // Three taps from page 2 stop at 0.
        pager.rl_left_wall.performClick();
        pager.rl_left_wall.performClick();
        pager.rl_left_wall.performClick();
        assertEquals(0, pager.vp_wall.getCurrentItem());
    }

    @Test
    public void pageChangesBeforeAnyImageLoadedStillLeaveEverySecondOneAnInterstitial() throws Exception {
        Wallpaper wallpaper = Host.open(activity, R.id.btn_Wallpaper, Wallpaper.class);
        Host.idleUntil(() -> wallpaper.gridView.getAdapter() != null);
        // Stopped after the list arrived, so no page image can load.
        Host.server.stop();
        wallpaper.gridView.performItemClick(null, 1, 1);
        Host.idleUntil(() -> Host.shown(activity) instanceof WallpperPager);
        WallpperPager pager = (WallpperPager) Host.shown(activity);
        pager.rl_left_wall.performClick();
        pager.rl_right_wall.performClick();
        // Two page changes with no image loaded leave no interstitial.
        assertNull(pager.mInterstitialAd);

        // A new server over stubs/content replaces Host.server. After one more change and a loaded
        // image, the fourth change leaves an interstitial set.
        Host.server = new ContentServer(new File("stubs/content")).proxyThisJvm();
        pager.rl_left_wall.performClick();
        Host.idleUntil(() -> pager.imageload);
        pager.rl_right_wall.performClick();
        assertNotNull(pager.mInterstitialAd);
    }

    @Test
    public void withNoImageDownloadSaysErrorAndShareSendsNothing() throws Exception {
        // An empty list opens one blank page.
        serve("[]");
        // An empty list still gives the pager one page.
        assertEquals(1, openPager(0).vp_wall.getAdapter().getCount());

        // Only holi1.png is copied in, so missing.png answers 404.
        File image = new File(folder.getRoot(), "wallpaper-service.example/data-hide/images/holi1.png");
        image.getParentFile().mkdirs();
        Files.copy(new File("stubs/content/wallpaper-service.example/data-hide/images/holi1.png").toPath(), image.toPath());
        serve("[\"" + IMAGES + "holi1.png\",\"" + IMAGES + "missing.png\"]");
        WallpperPager pager = openPager(1);
        // A tap before any image is in shows no toast, which the later count of two toasts bears
        // out.
        pager.rl_share_wall.performClick();
        assertTrue(pager.rl_share_wall.isEnabled());
        // The first page's image is in, the shown page's is not.
        Host.idleUntil(() -> pager.imageload);
        pager.rl_share_wall.performClick();
        // With the shown page's image failed, share shows the error toast and starts no activity.
        assertEquals("Error occured. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertTrue(pager.rl_share_wall.isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());

        pager.rl_download_wall.performClick();
        // The download's error is the second toast, after the share's.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Error occured. Please try again later.", ShadowToast.getTextOfLatestToast());
    }
}
