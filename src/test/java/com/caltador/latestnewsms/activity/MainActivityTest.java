/*
 * Tests MainActivity end to end under Robolectric against the replacement server. It covers the
 * first-run help, drawer navigation and the mode extras it sends, opening a category and reloading
 * on return, the filter dialog, category preferences, the banner and registration service, exiting
 * with back, and the category and alert codes. Categories load asynchronously, so start() waits
 * for them with MessageActivityTest.waitFor. Before any step whose started intent is checked, the
 * shadow application's queue of started activities is cleared, because intents from earlier steps
 * would otherwise be read first.
 */
package com.caltador.latestnewsms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.caltador.latestnewsms.activity.MessageActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caltador.latestnewsms.AppData;
import com.caltador.latestnewsms.R;
import com.caltador.latestnewsms.dao.CategoryDao;
import com.caltador.latestnewsms.gcm.GCMRegistrationService;
import com.caltador.latestnewsms.helpers.DatabaseHelper;
import com.caltador.latestnewsms.models.CategoryModel;
import com.caltador.latestnewsms.models.SettingsModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ReplacementServer;

/** The current app from its launcher; the replacement server answers its requests. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private AppData app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() throws Exception {
        ReplacementServer.ensureStarted();
        app = (AppData) RuntimeEnvironment.getApplication();
        // Ad state lives in the app object and is reset before every test, so flags set by an
        // earlier test cannot change whether ads appear here.
        app.resetAdState();
        shadowApp = shadowOf(app);
    }

    /** Starts the app and waits for the categories. */
    private ActivityController<MainActivity> start() {
        // setup() runs the create, start and resume callbacks; waitFor then polls up to about 5 s
        // until the list adapter holds at least one category.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> titles(controller.get()).size() > 0);
        return controller;
    }

    /**
     * Also used on MiscActivity's preferences screen; findViewById returns null where the screen
     * has no lv_categories.
     */
    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.lv_categories);
    }

    static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        // The null checks let titles() be polled before the list or its adapter exists, returning
        // an empty list so waitFor simply keeps waiting.
        ListAdapter adapter = list(activity) == null ? null : list(activity).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(((CategoryModel) adapter.getItem(i)).getItemTitle());
        }
        return titles;
    }

    /** The texts the toolbar shows: its own title or the drawer's title view. */
    private static List<String> toolbarTitles(Activity activity) {
        List<String> titles = new ArrayList<>();
        // Every TextView child is collected, so a toolbar that showed both its own title and the
        // drawer title would give two entries and fail the single-item comparisons.
        ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                titles.add(((TextView) toolbar.getChildAt(i)).getText().toString());
            }
        }
        return titles;
    }

    /**
     * Takes one intent off the started-activity queue, fails if nothing was started, and checks
     * the target class by name.
     */
    private Intent nextStarted(Class<?> activity) {
        Intent intent = shadowApp.getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void firstRunShowsTheHelpOnce() throws Exception {
        // The first start launches the help screen. The second start, in the same app, launches
        // nothing, which shows the first-run mark outlives the activity instance.
        start();
        nextStarted(HelpActivity.class);
        shadowApp.clearNextStartedActivities();
        start();
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void drawerOpensEachScreenAndARestoreOnlyTheList() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        shadowApp.clearNextStartedActivities();
        // The navigation drawer fragment's root view is the ListView whose positions select the
        // screens.
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);

        // the first run's open drawer titles the toolbar "Menu"; closed, the screen's own title is back
        assertEquals(Arrays.asList("Menu"), toolbarTitles(main));
        // The drawer is closed, reopened and closed again with animation off; idling runs the
        // drawer listeners that switch the toolbar title.
        for (boolean open : new boolean[] {false, true, false}) {
            if (open) {
                layout.openDrawer(GravityCompat.START, false);
            } else {
                layout.closeDrawer(GravityCompat.START, false);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList(open ? "Menu" : "Latest New SMS"), toolbarTitles(main));
        }

        // 1 favorites, 2 search, 3 my messages: MessageActivity; 4 settings, 5 feedback, 6 about: MiscActivity
        int[] modes = {0, 2, 1, 3, 1, 2, 3};
        for (int screen = 1; screen <= 6; screen++) {
            drawer.performItemClick(null, screen, screen);
            // Positions 1 to 3 open MessageActivity and 4 to 6 open MiscActivity, each with the
            // mode taken from the array (for example, position 3 gives mode 3).
            Intent intent = nextStarted(screen <= 3 ? MessageActivity.class : MiscActivity.class);
            assertEquals(modes[screen], intent.getIntExtra("mode", -1));
        }
        // Position 0 starts nothing and must leave the category fragment visible.
        drawer.performItemClick(null, 0, 0);
        assertNull(shadowApp.getNextStartedActivity());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.TAG_CATEGORY)).isVisible());

        // the drawer remembers screen 6, but a restore opens only the list
        drawer.performItemClick(null, 6, 6);
        // The intent for screen 6 is discarded, so after recreate any started activity could only
        // come from restoring state.
        shadowApp.clearNextStartedActivities();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation the restored drawer selection must not reopen screen 6; only the
        // category fragment comes back.
        assertNull(shadowApp.getNextStartedActivity());
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag(main.getString(R.string.TAG_CATEGORY)));
    }

    @Test
    public void aCategoryOpensItsMessagesAndTheListReloadsOnReturn() throws Exception {
        MainActivity main = start().get();
        shadowApp.clearNextStartedActivities();
        ListView list = list(main);
        ListAdapter before = list.getAdapter();
        // Item 0 is Good Morning in the replacement server's data.
        CategoryModel morning = (CategoryModel) before.getItem(0);
        list.performItemClick(null, 0, 0);

        Intent intent = nextStarted(MessageActivity.class);
        assertEquals(0, intent.getIntExtra("mode", -1));
        assertEquals(morning.getItemId(), intent.getIntExtra("cid", -1));
        assertEquals("Good Morning", intent.getStringExtra("title"));
        // the server counts the messages that the filter lets through: 20 in English, 8 in Malayalam
        assertEquals("28", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_count)).getText());

        // Returning RESULT_OK makes the activity reload, which shows as a new adapter object with
        // the same number of categories.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, new Intent());
        assertTrue(list.getAdapter() != before);
        assertEquals(titles(main).size(), before.getCount());
    }

    @Test
    public void theFilterIsSavedAndChangesTheCounts() throws Exception {
        MainActivity main = start().get();
        // Good Morning: 20 messages in English, 8 in Malayalam
        assertEquals(28, ((CategoryModel) list(main).getAdapter().getItem(0)).getItemCount());
        // The promoted action button opens the filter dialog fragment; idling commits the fragment
        // transaction so the dialog can be found by its tag.
        main.findViewById(R.id.ib_promoted_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog filter = (AlertDialog) ((android.support.v4.app.DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(main.getString(R.string.TAG_D_FILTER))).getDialog();
        LinearLayout languages = filter.findViewById(R.id.ll_languages);
        // the defaults: languages 1 and 3, family filter on; now Hindi and Malayalam, no filter, some English words
        assertTrue(((CheckBox) languages.getChildAt(2)).isChecked());
        ((CheckBox) languages.getChildAt(0)).setChecked(false);
        ((CheckBox) languages.getChildAt(1)).setChecked(true);
        ((CheckBox) filter.findViewById(R.id.cb_family_filter)).setChecked(false);
        ((Spinner) filter.findViewById(R.id.sp_purity)).setSelection(1);
        ((Spinner) filter.findViewById(R.id.sp_sort)).setSelection(6);
        // The positive button both saves the settings and reloads the counts. Without English,
        // only Good Morning's 8 Malayalam messages remain, and waitFor covers the asynchronous
        // reload.
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsModel saved = app.loadSettings(true);
        assertEquals("2-3", saved.getLanguage());
        assertEquals(SettingsModel.NSFW, saved.getFamilyFilter());
        assertEquals(1, saved.getPurity());
        assertEquals(6, saved.getSort());
        waitFor(() -> ((CategoryModel) list(main).getAdapter().getItem(0)).getItemCount() == 8);
    }

    @Test
    public void categoryPreferencesMarkFavoritesAndHiddenOnes() throws Exception {
        MainActivity main = start().get();
        shadowApp.clearNextStartedActivities();
        // The preferences menu item starts MiscActivity; that intent is then built by hand,
        // because Robolectric does not run started activities by itself.
        shadowOf(main).clickMenuItem(R.id.m_cat_pref);
        Intent intent = nextStarted(MiscActivity.class);

        MiscActivity prefs = Robolectric.buildActivity(MiscActivity.class, intent).setup().get();
        ListView rows = list(prefs);
        assertEquals(3, rows.getAdapter().getCount());
        // Funny a favorite, Good Morning hidden
        ((CheckBox) rows.getAdapter().getView(2, null, rows).findViewById(R.id.cb_favorite)).setChecked(true);
        ((CheckBox) rows.getAdapter().getView(0, null, rows).findViewById(R.id.cb_hidden)).setChecked(true);
        // Leaving the preferences with back sets RESULT_OK. Delivering that to the main screen
        // reloads it, with the favorite moved to the top and the hidden one dropped, leaving 3 − 1
        // = 2 titles.
        prefs.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(prefs).getResultCode());

        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, new Intent());
        List<String> titles = titles(main);
        assertEquals("Funny", titles.get(0));
        assertFalse(titles.contains("Good Morning"));
        assertEquals(2, titles.size());
    }

    @Test
    public void bannerAndRegistrationStartOnce() throws Exception {
        // offline, the list adds no banner and its container stays hidden
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Without network info the activity is created offline, so it adds no banner fragment and
        // keeps the ad container gone.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(offline.getSupportFragmentManager().findFragmentByTag(offline.getString(R.string.TAG_BANNER_AD)));
        assertEquals(View.GONE, offline.findViewById(R.id.ad_container).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(network);
        // Services started by the offline run are cleared, so the next check sees only what the
        // online start launched.
        shadowApp.clearStartedServices();

        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        Fragment banner = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.TAG_BANNER_AD));
        assertNotNull(banner);
        Intent service = shadowApp.getNextStartedService();
        assertEquals(GCMRegistrationService.class.getName(), service.getComponent().getClassName());

        // A pause and resume must neither start the registration service again nor replace the
        // banner; equals on a Fragment compares identity, so the same instance must remain.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowApp.getNextStartedService());
        assertEquals(banner, main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.TAG_BANNER_AD)));
    }

    @Test
    public void backOnTheListExitsThroughTheReset() throws Exception {
        MainActivity main = start().get();
        // Setting the flag first makes the exit's reset observable: after back the activity is
        // finishing and the flag is false again.
        app.setConnected(true);
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertFalse(app.isConnected());
    }

    /** The category code decides when the stored list is replaced, keeping the marks; an alert shows once for its code. */
    @Test
    public void categoryAndAlertCodes() throws Exception {
        start();
        // Reads the categories that the start just stored, through the shared DatabaseHelper
        // database.
        CategoryDao store = new CategoryDao(DatabaseHelper.getInstance(app).getWritableDatabase());
        List<CategoryModel> stored = store.load();
        assertEquals(3, stored.size());
        // After a start the app holds category code 3 alongside the three stored categories.
        assertEquals(3, app.getCategoryCode());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        shadowApp.clearNextStartedActivities();
        // The alert's positive button opens the app's store page and records alert code 1, which
        // keeps the same alert from showing again.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.caltador.latestnewsms", shadowApp.getNextStartedActivity().getDataString());
        assertEquals(1, app.getAlertCode());

        // the same code keeps the stored list as it is; the alert is not shown again
        store.save(stored.subList(0, 2));
        stored.get(0).setHiddenStatus(1);
        store.saveMarks(stored.get(0));
        MainActivity main = start().get();
        assertEquals(2, store.load().size());
        assertFalse(titles(main).contains("Good Morning"));
        // The latest dialog is still the first alert, so no new alert was created.
        assertEquals(alert, ShadowDialog.getLatestDialog());

        // another code replaces it, and Good Morning stays hidden
        app.setCategoryCode(2);
        main = start().get();
        assertEquals(3, store.load().size());
        assertTrue(store.load().get(0).isHidden());
        assertFalse(titles(main).contains("Good Morning"));
    }
}
