/*
 * Tests MessageActivity in its four modes: a category page by page, a search, the favorites kept
 * on the device, and the user's own messages, including text shared into the app. It also tests
 * the detail pager with its copy, share, like and favorite actions. The static helpers are shared
 * with MainActivityTest. Requests are answered on other threads, so every check on loaded data
 * goes through waitFor, which alternates idling the main looper with short sleeps. The mode, title
 * and cid extras are the ones MainActivity sends when it opens a screen.
 */
package com.caltador.latestnewsms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltador.latestnewsms.AppData;
import com.caltador.latestnewsms.R;
import com.caltador.latestnewsms.dao.MessageDao;
import com.caltador.latestnewsms.helpers.DatabaseHelper;
import com.caltador.latestnewsms.models.MessageModel;
import com.caltador.latestnewsms.models.SettingsModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;

/** MessageActivity as MainActivity and the share sheet start it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    private AppData app;

    @Before
    public void setUp() throws Exception {
        ReplacementServer.ensureStarted();
        app = (AppData) RuntimeEnvironment.getApplication();
        app.resetAdState();
    }

    public static MessageActivity start(Intent intent) {
        return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
    }

    /**
     * Mode selects the screen (0 category, 1 search, 2 favorites, 3 own messages); cid is only
     * meaningful in mode 0, and the other modes pass 0.
     */
    public static Intent messages(int mode, String title, int cid) {
        return new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra("mode", mode).putExtra("title", title).putExtra("cid", cid);
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // At most 200 rounds of 25 ms, about 5 s. The final idle and assert turn a condition that
        // never holds into a failure with a message rather than a hang.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt fails the test with its cause instead of letting the wait run on.
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("waited in vain", condition.getAsBoolean());
    }

    public static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.lv_messages);
    }

    public static int count(Activity activity) {
        // Returns -1 when the screen has no message list, which keeps "no list yet" apart from an
        // empty list (0), as the search test needs.
        return list(activity) == null ? -1 : list(activity).getAdapter().getCount();
    }

    public static MessageModel item(Activity activity, int position) {
        return (MessageModel) list(activity).getAdapter().getItem(position);
    }

    public static String snack(Activity activity) {
        return ((TextView) activity.findViewById(R.id.snack_message)).getText().toString();
    }

    @Test
    public void mode0ShowsACategoryPageByPageWithTheStoredFilter() throws Exception {
        app.setConnected(true);
        // as MainActivity readies the interstitial before it opens a category
        app.loadInterstitialAd(Robolectric.buildActivity(Activity.class).get());

        MessageActivity activity = start(messages(0, "Good Morning", 1));
        waitFor(() -> count(activity) > 0);
        // the interstitial was shown: none is asked for again until the app's exit resets the state
        Field adShown = AppData.class.getDeclaredField("adShown");
        adShown.setAccessible(true);
        assertTrue(adShown.getBoolean(null));
        assertEquals("Good Morning", activity.getSupportActionBar().getTitle());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.TAG_BANNER_AD)));
        // the default filter (languages 1 and 3, family filter, any purity): 28 messages, 25 a page
        assertEquals(25, count(activity));
        assertEquals(2, activity.getPaginationModel().getTotalPages());
        ListView list = list(activity);
        assertEquals(item(activity, 0).getContent(),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());

        // the end of the page brings the next one
        list.setSelection(24);
        waitFor(() -> count(activity) == 28);
        assertEquals(2, activity.getPaginationModel().getPage());

        // The new screen reads the saved settings. Malayalam only with purity at most 1 leaves 4
        // messages, each checked for language 3 and purity ≤ 1.
        SettingsModel settings = app.loadSettings(true);
        settings.setLanguage("3");
        settings.setPurity(1);
        app.saveSettings(settings);
        MessageActivity malayalam = start(messages(0, "Good Morning", 1));
        waitFor(() -> count(malayalam) > 0);
        assertEquals(4, count(malayalam));
        for (int i = 0; i < 4; i++) {
            assertEquals(3, item(malayalam, i).getLanguageId());
            assertTrue(item(malayalam, i).getPurity() <= 1);
        }
    }

    @Test
    public void mode1SearchesTheWordsTyped() {
        MessageActivity activity = start(messages(1, "Search", 0));
        // Before anything is typed the list exists but is empty, so count is 0, not -1.
        waitFor(() -> count(activity) == 0);
        ((EditText) activity.findViewById(R.id.et_search)).setText("friend");
        activity.findViewById(R.id.btn_search).performClick();
        waitFor(() -> count(activity) > 0);
        for (int i = 0; i < count(activity); i++) {
            assertTrue(item(activity, i).getContent().toLowerCase().contains("friend"));
        }
        // the view pages through the same search
        int found = count(activity);
        // Opening row 1 must open the pager over all the found messages, starting at the same
        // position.
        list(activity).performItemClick(null, 1, 1);
        waitFor(() -> pager(activity) != null && pager(activity).getAdapter().getCount() == found);
        assertEquals(1, pager(activity).getCurrentItem());
    }

    @Test
    public void mode2ShowsTheFavoritesKeptOnTheDevice() {
        // Saved straight into the local database as a favorite; mode 2 shows only what is stored
        // on the device.
        MessageModel message = new MessageModel(7, 1, "English", 1, "Good Morning", 0, 0, "Kept one", null, 8, 1,
                0, 0, 0, "someone", 2, 0, 0);
        message.setFavorite(true);
        new MessageDao(DatabaseHelper.getInstance(app).getWritableDatabase()).saveFavorite(message);

        MessageActivity activity = start(messages(2, "Favorites", 0));
        waitFor(() -> count(activity) == 1);
        assertEquals("Kept one", item(activity, 0).getContent());
        assertTrue(item(activity, 0).isFavorite());

        // a category opened on top takes nothing of the favorites' screen: back there, the view pages the favorites
        MessageActivity category = start(messages(0, "Good Morning", 1));
        waitFor(() -> count(category) == 25);
        list(activity).performItemClick(null, 0, 0);
        waitFor(() -> pager(activity) != null && pager(activity).getAdapter().getCount() == 1);
        assertEquals(1, activity.getPaginationModel().getTotalCount());
    }

    @Test
    public void mode3ShowsMyMessagesAndMakesOneFromSharedText() {
        // A shared plain-text intent carries no mode extra; the activity opens as My Messages with
        // a new-message dialog prefilled with the shared text.
        Intent shared = new Intent(Intent.ACTION_SEND).setClass(app, MessageActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared words");
        MessageActivity activity = start(shared);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.menu_my_messages), activity.getSupportActionBar().getTitle());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Shared words", ((EditText) dialog.findViewById(R.id.et_content)).getText().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> count(activity) == 1);
        assertEquals("Shared words", item(activity, 0).getContent());

        // A fresh mode 3 screen shows the saved message, so it was stored rather than only added
        // to the first screen's list.
        MessageActivity again = start(messages(3, "My Messages", 0));
        waitFor(() -> count(again) == 1);
        assertEquals("Shared words", item(again, 0).getContent());
    }

    @Test
    public void theViewPagesOnAndActsOnAMessage() {
        MessageActivity activity = start(messages(0, "Good Morning", 1));
        waitFor(() -> count(activity) == 25);
        // The like count is taken before liking, so the later check can require an increase of
        // exactly one.
        int likes = item(activity, 24).getLikeCount();
        // Opening the last row of the first page makes the pager load page 2 as well, reaching 28
        // items while staying on item 24.
        list(activity).performItemClick(null, 24, 24);
        // the last of the page: the view loads the next one, and so does the list
        waitFor(() -> pager(activity) != null && pager(activity).getAdapter().getCount() == 28);
        assertEquals(24, pager(activity).getCurrentItem());
        assertEquals(2, activity.getPaginationModel().getPage());

        // Copy puts the text on the clipboard and shows the s_copied snack message. Share then
        // starts a chooser whose wrapped intent carries that same text.
        activity.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(app.getString(R.string.s_copied), snack(activity));
        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.btn_like).performClick();
        // The like goes to the server asynchronously, so the test waits for the label to change;
        // the favorite label changes at once.
        waitFor(() -> ((Button) activity.findViewById(R.id.btn_like)).getText().equals(app.getString(R.string.btn_liked)));
        activity.findViewById(R.id.btn_favorite).performClick();
        assertEquals(app.getString(R.string.btn_unfavorite), ((Button) activity.findViewById(R.id.btn_favorite)).getText());

        // The first back closes the pager and reloads the list. Row 24 must now be read, liked,
        // one like higher, and a favorite.
        activity.onBackPressed();
        waitFor(() -> count(activity) == 28);
        MessageModel message = item(activity, 24);
        // copied, so read (auto read: shared); liked once, on the server too; a favorite
        assertEquals(text, message.getContent());
        assertTrue(message.isRead());
        assertTrue(message.isLiked());
        assertEquals(likes + 1, message.getLikeCount());
        assertTrue(message.isFavorite());

        // The second back finishes the screen with RESULT_OK, the result that makes the main
        // screen reload its list.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    public static ViewPager pager(Activity activity) {
        return (ViewPager) activity.findViewById(R.id.vp_messages);
    }
}
