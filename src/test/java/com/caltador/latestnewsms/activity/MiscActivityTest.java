/*
 * Drives MiscActivity the way the app reaches it: MainActivity is built, a drawer row is clicked,
 * and the intent that click starts is replayed into a new MiscActivity. Each test picks a drawer
 * position (4, 5 or 6) and checks an effect outside the screen itself. Those effects are the theme
 * and text settings read by the next MessageActivity, the entry PublisherApi records on the
 * replacement server, and the store links started on the application. The server is started and ad
 * state reset before every test, so banners and counters start from the same point.
 */
package com.caltador.latestnewsms.activity;

import static com.caltador.latestnewsms.activity.MessageActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.caltador.latestnewsms.AppData;
import com.caltador.latestnewsms.R;
import com.caltador.latestnewsms.models.AppStoreModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import server.PublisherApi;
import server.ReplacementServer;

/** Settings, feedback and about, opened from MainActivity's drawer as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class MiscActivityTest {

    /**
     * The application object, used for system services, the started-activity queue and ad state.
     */
    private AppData app;

    @Before
    public void setUp() throws Exception {
        // The screens issue requests as soon as they open, so a server must be running before any
        // activity is built.
        ReplacementServer.ensureStarted();
        app = (AppData) RuntimeEnvironment.getApplication();
        // Ad state is held on the application object, and resetting it means each test starts with
        // the same banner and counter state.
        app.resetAdState();
    }

    /** Opens a drawer screen from MainActivity and starts the activity it asked for. */
    private ActivityController<MiscActivity> open(int screen) {
        // setup() runs create, start and resume, so the drawer fragment and its ListView exist
        // before the click below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Older queued intents are dropped, so the next started activity read below is the one
        // this click produced.
        shadowOf(app).clearNextStartedActivities();
        ((ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView())
                .performItemClick(null, screen, screen);
        // The intent is passed on unchanged, extras included, so MiscActivity chooses its screen
        // exactly as it would when the app launches it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(MiscActivity.class, intent).setup();
    }

    @Test
    public void settingsChangeTheNextScreensThemeAndMessageText() {
        // offline, the settings add no banner
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be put back; the second open(4) needs to be
        // online.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With a null active network the screen sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MiscActivity offline = open(4).get();
        // No fragment under the banner tag means no ad was added.
        assertNull(offline.getSupportFragmentManager().findFragmentByTag(offline.getString(R.string.TAG_BANNER_AD)));
        shadowOf(cm).setActiveNetworkInfo(network);

        ActivityController<MiscActivity> controller = open(4);
        MiscActivity settings = controller.get();
        ((Spinner) settings.findViewById(R.id.sp_theme)).setSelection(0);
        ((Spinner) settings.findViewById(R.id.sp_text_size)).setSelection(2);
        ((Spinner) settings.findViewById(R.id.sp_text_style)).setSelection(1);
        // Back and then the full teardown give the screen every usual lifecycle point to store the
        // three spinner choices before MessageActivity reads them.
        settings.onBackPressed();
        controller.pause().stop().destroy();

        MessageActivity next = MessageActivityTest.start(MessageActivityTest.messages(0, "Good Morning", 1));
        TypedValue light = new TypedValue();
        // A data of 0 means the resolved theme is not light, which is what theme position 0 has to
        // produce.
        next.getTheme().resolveAttribute(R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);
        waitFor(() -> MessageActivityTest.count(next) > 0);
        TextView content = (TextView) MessageActivityTest.list(next).getChildAt(0).findViewById(R.id.tv_content);
        // Text size position 2 must give 20sp, and getTextSize returns pixels, so the expected
        // value is 20 times scaledDensity; at a scaledDensity of 1.5 that is 30 px, within 0.01.
        assertEquals(20 * next.getResources().getDisplayMetrics().scaledDensity, content.getTextSize(), 0.01);
        // Text style position 1 must give a bold typeface.
        assertEquals(Typeface.BOLD, content.getTypeface().getStyle());
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        // With both fields empty, Send is refused on the device and the reason appears as a snack.
        MiscActivity feedback = open(5).get();
        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals(feedback.getString(R.string.t_feedback_empty), MessageActivityTest.snack(feedback));

        ((TextView) feedback.findViewById(R.id.et_name)).setText("Asha");
        ((TextView) feedback.findViewById(R.id.et_message)).setText("More Malayalam messages, please");
        // FEEDBACK is a shared list that the server appends to, and its size before sending lets
        // this test find its own entry even if earlier tests added some.
        int before = PublisherApi.FEEDBACK.size();
        feedback.findViewById(R.id.btn_send).performClick();
        // The request completes off the main thread, so the test polls until the server holds one
        // more entry.
        waitFor(() -> PublisherApi.FEEDBACK.size() > before);
        Map<String, String> received = PublisherApi.FEEDBACK.get(before);
        assertEquals("More Malayalam messages, please", received.get("message"));
        assertEquals("Asha", received.get("name"));
        // Besides the two typed fields, the request carries the device SDK level and the app
        // version string.
        assertEquals(Integer.toString(android.os.Build.VERSION.SDK_INT), received.get("device_sdk_version"));
        assertEquals("1.0", received.get("device_app_version"));
        waitFor(() -> MessageActivityTest.snack(feedback).equals(feedback.getString(R.string.t_feedback_sent)));
        // Once the sent snack has appeared, the message field must read empty.
        assertEquals("", ((TextView) feedback.findViewById(R.id.et_message)).getText().toString());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheStore() {
        MiscActivity about = open(6).get();
        // The version label joins the word Version with the app's version name.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.btn_rate).performClick();
        // Each button starts a view intent on the application whose data is a URL constant, and
        // each read takes the next queued intent, so clicks and reads must stay in this order.
        assertEquals(AppStoreModel.APP_STORE_URL, shadowOf(app).getNextStartedActivity().getDataString());
        about.findViewById(R.id.btn_more_apps).performClick();
        assertEquals(AppStoreModel.DEV_APP_STORE_URL, shadowOf(app).getNextStartedActivity().getDataString());
    }
}
