package com.caltador.latestnewsms.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caltador.latestnewsms.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActionFragmentTest {

    /** Stands for the activities whose layouts hold the action fragment. */
    public static class Host extends AppCompatActivity implements ActionCallbacks {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(R.id.toolbar);
            setContentView(root);
            getSupportFragmentManager().beginTransaction().add(R.id.toolbar, new ActionFragment(), "actions").commitNow();
        }
    }

    private ActionFragment actions;

    @Before
    public void setUp() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        actions = (ActionFragment) host.getSupportFragmentManager().findFragmentByTag("actions");
    }

    private String snackText() {
        return ((TextView) actions.getView().findViewById(R.id.snack_message)).getText().toString();
    }

    private static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void aNewSnackShowsAtOnceAndTheBarHidesAfterTheLatestOnesTime() {
        actions.enqueueSnack(R.string.menu_messages, android.R.color.white, 2000);
        assertEquals("Messages", snackText());
        assertTrue(actions.snackShowing);

        wait(1000);
        actions.enqueueSnack(R.string.menu_search, android.R.color.white, 3000);
        assertEquals("Search", snackText());

        // each snack stays its duration plus 3000 ms: the first one's end (at 5000) leaves the
        // newer one on, whose end (at 7000) hides the bar
        wait(4100);
        assertTrue(actions.snackShowing);
        wait(1800);
        assertTrue(actions.snackShowing);
        wait(200);
        assertFalse(actions.snackShowing);
        wait(500);
        assertEquals(View.GONE, actions.snackBar.getVisibility());
    }

    @Test
    public void aTapOnTheSnackDismissesIt() {
        actions.enqueueSnack(R.string.menu_messages, android.R.color.white, 2000);
        wait(300);
        long now = SystemClock.uptimeMillis();
        actions.snackBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        actions.snackBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertFalse(actions.snackShowing);
    }
}
