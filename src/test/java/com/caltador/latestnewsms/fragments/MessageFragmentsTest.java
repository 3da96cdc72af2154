/*
 * Tests the message list and message view fragments hosted by MessageActivity against the
 * replacement server, using MessageActivityTest's helpers to start screens, count rows, reach the
 * pager and read the snack text. openView starts a list, waits until the wanted row exists, clicks
 * it and waits until the pager holds that position, so both fragments are alive when a test acts.
 * The tests cover where paging stops, one rating per message, favorites, the snack bar's timing,
 * read marks, behaviour without a server, and how the host routes changes by caller number.
 * Ratings and counts live on the server and favorites on the device, so several tests read values
 * first instead of assuming them.
 */
package com.caltador.latestnewsms.fragments;

import static com.caltador.latestnewsms.activity.MessageActivityTest.count;
import static com.caltador.latestnewsms.activity.MessageActivityTest.item;
import static com.caltador.latestnewsms.activity.MessageActivityTest.list;
import static com.caltador.latestnewsms.activity.MessageActivityTest.messages;
import static com.caltador.latestnewsms.activity.MessageActivityTest.pager;
import static com.caltador.latestnewsms.activity.MessageActivityTest.snack;
import static com.caltador.latestnewsms.activity.MessageActivityTest.start;
import static com.caltador.latestnewsms.activity.MessageActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltador.latestnewsms.AppData;
import com.caltador.latestnewsms.R;
import com.caltador.latestnewsms.activity.MessageActivity;
import com.caltador.latestnewsms.models.MessageModel;
import com.caltador.latestnewsms.models.SettingsModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.ReplacementServer;

/** The rules the message screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentsTest {

    /**
     * Used for string resources and for loading and saving settings.
     */
    private AppData app;

    @Before
    public void setUp() throws Exception {
        ReplacementServer.ensureStarted();
        app = (AppData) RuntimeEnvironment.getApplication();
        // Ad state resides on the application, and resetting it gives each test the same starting
        // point.
        app.resetAdState();
    }

    /**
     * The first wait ends only once the list holds more than position rows, so position must fall
     * within what the list loads.
     */
    private MessageActivity openView(int mode, int cid, int position) {
        MessageActivity activity = start(messages(mode, "Messages", cid));
        waitFor(() -> count(activity) > position);
        list(activity).performItemClick(null, position, position);
        // The pager is created by the click and can be null for a while, so the null check has to
        // come before the adapter is read.
        waitFor(() -> pager(activity) != null && pager(activity).getAdapter().getCount() > position);
        return activity;
    }

    /**
     * Looks up a fragment by the string resource used as its tag, such as TAG_MESSAGE_LIST or
     * TAG_MESSAGE_VIEW.
     */
    private static MessageListFragment fragment(MessageActivity activity, int tag) {
        return (MessageListFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.getString(tag));
    }

    @Test
    public void noPageIsAskedForPastTheLast() {
        MessageActivity activity = start(messages(0, "Good Morning", 1));
        // The first page brings 25 rows.
        waitFor(() -> count(activity) == 25);
        // Selecting the last row asks for the next page, which brings only 3 more, 28 in all.
        list(activity).setSelection(24);
        waitFor(() -> count(activity) == 28);
        // Selecting the new last row must not ask for a third page: once loading is false the
        // count stays 28 and the page counter stays 2.
        list(activity).setSelection(27);
        waitFor(() -> !fragment(activity, R.string.TAG_MESSAGE_LIST).loading);
        assertEquals(28, count(activity));
        assertEquals(2, activity.getPaginationModel().getPage());
    }

    @Test
    public void aMessageTakesOneLikeOrHateKeptOnTheDevice() {
        MessageActivity activity = openView(0, 2, 0);
        Button like = (Button) activity.findViewById(R.id.btn_like);
        like.performClick();
        // The button text changes only after the server answers, so the test has to wait for it.
        waitFor(() -> like.getText().equals(app.getString(R.string.btn_liked)));
        // A second rating on the same message is refused at once on the device, with a snack and
        // no request.
        activity.findViewById(R.id.btn_hate).performClick();
        assertEquals(app.getString(R.string.s_rated_already), snack(activity));
        activity.onBackPressed();
        // Back in the list, the list's own copy of the item must also show the like.
        waitFor(() -> count(activity) > 0 && item(activity, 0).isLiked());
        // Counts are read from the loaded item instead of assumed, because the server keeps them
        // between tests.
        int likes = item(activity, 0).getLikeCount();
        int hates = item(activity, 0).getHateCount();

        MessageActivity again = openView(0, 2, 0);
        // A fresh activity shows the rating was kept on the device, since the button starts as
        // liked.
        assertEquals(app.getString(R.string.btn_liked), ((Button) again.findViewById(R.id.btn_like)).getText());
        again.findViewById(R.id.btn_like).performClick();
        again.findViewById(R.id.btn_hate).performClick();
        assertEquals(app.getString(R.string.s_rated_already), snack(again));
        again.onBackPressed();
        waitFor(() -> count(again) > 0);
        MessageModel message = item(again, 0);
        // Unchanged counts show that neither the second like nor the hate reached the server.
        assertEquals(likes, message.getLikeCount());
        assertEquals(hates, message.getHateCount());
    }

    @Test
    public void aFavoriteIsKeptUntilItIsTurnedOff() {
        MessageActivity activity = openView(0, 3, 2);
        activity.findViewById(R.id.btn_favorite).performClick();
        assertEquals(app.getString(R.string.s_favorite_on), snack(activity));

        // Mode 2 is the favorites list, with cid 0, and only the message just marked is expected.
        MessageActivity favorites = openView(2, 0, 0);
        // The view holds only that one message before it is turned off.
        assertEquals(1, pager(favorites).getAdapter().getCount());
        favorites.findViewById(R.id.btn_favorite).performClick();
        // it leaves the view and, through the host, the list
        assertEquals(0, pager(favorites).getAdapter().getCount());
        assertEquals(0, fragment(favorites, R.string.TAG_MESSAGE_LIST).messages.size());

        // A freshly started favorites screen loads from device storage and finds nothing, so the
        // removal was stored and not just hidden.
        MessageActivity none = start(messages(2, "Favorites", 0));
        waitFor(() -> count(none) == 0);
    }

    @Test
    public void aSnackGivesWayToANewerOneAndGoesAfterItsTimeOrATap() {
        MessageActivity activity = openView(0, 3, 0);
        View bar = activity.findViewById(R.id.snack_bar);
        activity.findViewById(R.id.btn_copy).performClick();
        assertEquals(app.getString(R.string.s_copied), snack(activity));
        // 1000 ms into the first snack's 3000 ms.
        idleFor(1000);
        activity.findViewById(R.id.btn_favorite).performClick();
        assertEquals(app.getString(R.string.s_favorite_on), snack(activity));
        // each stays 3000 ms: the first one's end leaves the newer one on, whose end hides the bar
        idleFor(2900);
        // Timeline: first snack at t=0, second at t=1000, now t=3900. The first one's end at 3000
        // has passed but the second's at 4000 has not, so the bar still shows; at t=4900 it is
        // gone.
        assertEquals(View.VISIBLE, bar.getVisibility());
        idleFor(1000);
        assertEquals(View.GONE, bar.getVisibility());

        activity.findViewById(R.id.btn_copy).performClick();
        // 300 ms in, well before the 3000 ms timeout.
        idleFor(300);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point make a tap on the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Only 1300 ms after the snack appeared, short of its 3000 ms, so a GONE bar can only come
        // from the tap.
        idleFor(1000);
        assertEquals(View.GONE, bar.getVisibility());
    }

    /**
     * Moves the main looper's clock forward and runs the delayed tasks that fall due, which is how
     * the snack timeouts run in this test.
     */
    private static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void readMarksFollowTheAutoReadSetting() {
        // The same settings object is changed and saved again below, so the two halves differ only
        // in the auto-read value.
        SettingsModel settings = app.loadSettings(true);
        settings.setAutoRead(SettingsModel.DISABLED);
        app.saveSettings(settings);
        MessageActivity activity = openView(0, 1, 0);
        // With auto-read disabled, opening and copying the message still leaves it unread.
        activity.findViewById(R.id.btn_copy).performClick();
        activity.onBackPressed();
        waitFor(() -> count(activity) > 0);
        assertFalse(item(activity, 0).isRead());

        settings.setAutoRead(SettingsModel.AUTOREAD_VIEWED);
        app.saveSettings(settings);
        // With AUTOREAD_VIEWED, row 1 opened now becomes read, while row 0, opened earlier under
        // the disabled setting, stays unread.
        MessageActivity viewed = openView(0, 1, 1);
        viewed.onBackPressed();
        waitFor(() -> count(viewed) > 0);
        assertTrue(item(viewed, 1).isRead());
        assertFalse(item(viewed, 0).isRead());
    }

    @Test
    public void withoutTheServerNothingIsShownOrKept() {
        // The replacement server's address is read from this property, so changing it redirects
        // later requests; the finally block restores it for other tests.
        String origin = System.getProperty(ReplacementServer.PROPERTY);
        MessageActivity activity = openView(0, 1, 0);
        try {
            // Nothing listens on port 1 of the loopback address, so connections there fail.
            System.setProperty(ReplacementServer.PROPERTY, "http://127.0.0.1:1");
            activity.findViewById(R.id.btn_like).performClick();
            waitFor(() -> snack(activity).equals(app.getString(R.string.s_rate_failed)));
            // After a failed rating the button keeps its unliked text.
            assertEquals(app.getString(R.string.btn_like), ((Button) activity.findViewById(R.id.btn_like)).getText());

            MessageActivity offline = start(messages(0, "Good Morning", 1));
            // A list that cannot load shows the load-failed snack and the no-messages status text.
            waitFor(() -> snack(offline).equals(app.getString(R.string.s_load_failed)));
            assertEquals(app.getString(R.string.txt_no_messages),
                    ((TextView) offline.findViewById(R.id.tv_status)).getText().toString());
        } finally {
            System.setProperty(ReplacementServer.PROPERTY, origin);
        }
        activity.onBackPressed();
        // The server is reachable again here, so the list reloads and shows the failed rating was
        // not kept as a rating on the device.
        waitFor(() -> count(activity) > 0);
        assertFalse(item(activity, 0).isRated());
    }

    @Test
    public void callerOneIsTheListAndTwoTheView() {
        MessageActivity activity = openView(0, 1, 0);
        MessageListFragment list = fragment(activity, R.string.TAG_MESSAGE_LIST);
        MessageListFragment view = fragment(activity, R.string.TAG_MESSAGE_VIEW);
        int listed = list.messages.size();
        int viewed = view.messages.size();

        // Caller 1 removes only from the list; the view keeps its size.
        activity.removeItem(0, 1);
        assertEquals(listed - 1, list.messages.size());
        assertEquals(viewed, view.messages.size());
        // With caller 2 the new message goes only to the view, appended at index viewed.
        activity.addMessage(1, "Mine", 0, null, 0, "2026-01-01 10:00", null, "My words", 2);
        assertEquals(listed - 1, list.messages.size());
        assertEquals("My words", view.messages.get(viewed).getContent());
        // Caller 3 changes neither fragment, and both sizes stay as they were.
        activity.clearContent(3);
        assertEquals(listed - 1, list.messages.size());
        assertEquals(viewed + 1, view.messages.size());
    }
}
