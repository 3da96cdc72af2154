/*
 * Drives HelpActivity under Robolectric. It checks that the eight-page pager lights exactly the
 * indicator circle of the current page and that skip finishes the screen. It also checks that,
 * once the app flag reports a connection, opening the help writes intro_ad.png into the app's
 * cache directory. setUp starts the replacement server and initialises the process-wide
 * ImageLoader only when it is not yet inited, so the configuration is set once per process.
 */
package com.caltador.latestnewsms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.caltador.latestnewsms.AppData;
import com.caltador.latestnewsms.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /**
     * Index i holds the indicator of page i + 1, which is the order assertLit relies on.
     */
    private static final int[] CIRCLES = {R.id.iv_circle_1, R.id.iv_circle_2, R.id.iv_circle_3, R.id.iv_circle_4,
            R.id.iv_circle_5, R.id.iv_circle_6, R.id.iv_circle_7, R.id.iv_circle_8};

    private AppData app;

    @Before
    public void setUp() throws Exception {
        ReplacementServer.ensureStarted();
        app = (AppData) RuntimeEnvironment.getApplication();
        // as MainActivity does before it opens the help screen
        if (!ImageLoader.getInstance().isInited()) {
            // The disk cache uses the same cache directory in which the second test looks for
            // intro_ad.png.
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app)
                    .diskCache(new UnlimitedDiskCache(app.getCacheDirectory())).build());
        }
    }

    @Test
    public void pagesIndicatorsAndSkip() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewPager pager = help.findViewById(R.id.viewPager);
        assertEquals(8, pager.getAdapter().getCount());
        // Page numbers in assertLit start at 1, so the first page lights circle 1 and
        // setCurrentItem(3) lights circle 4.
        assertLit(help, 1);

        pager.setCurrentItem(3);
        // Idling the main looper runs the queued page-change callbacks that swap the circle
        // backgrounds before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertLit(help, 4);
        pager.setCurrentItem(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertLit(help, 8);

        help.findViewById(R.id.ib_skip).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void introAdIsCachedWhenConnected() throws Exception {
        File saved = new File(app.getCacheDirectory(), "intro_ad.png");
        saved.delete();
        // the connected flag comes from the receiver that every screen registers while it is on
        // screen: MainActivity, which opens the help on a first run
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the main screen starts offline. Restoring the network and
        // broadcasting CONNECTIVITY_ACTION must then flip the flag, which shows the flag follows
        // the receiver rather than the start state.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(app.isConnected());
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isConnected());

        // The help screen is built from the very intent MainActivity started on its first run, so
        // it gets the same extras.
        Robolectric.buildActivity(HelpActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The image arrives on another thread, so this polls at most 500 times with 20 ms sleeps
        // (about 10 s), idling the main looper each round so posted work can finish the write.
        for (int i = 0; i < 500 && !saved.exists(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(saved.exists());
        assertTrue(saved.length() > 0);
    }

    private static void assertLit(HelpActivity help, int lit) {
        Drawable full = help.getResources().getDrawable(R.drawable.shape_circle);
        for (int i = 0; i < CIRCLES.length; i++) {
            Drawable background = ((ImageView) help.findViewById(CIRCLES[i])).getBackground();
            // A circle counts as lit when its background shares a constant state with
            // shape_circle; comparing with i + 1 == lit requires every other circle to be unlit.
            assertEquals("circle " + (i + 1), i + 1 == lit,
                    background.getConstantState() == full.getConstantState());
        }
    }
}
