/*
 * Hosts the app's home screen: it configures the image loader, sets up the navigation drawer and
 * the category list, then relays its fragments' callbacks to the action bar fragment and opens
 * other screens as fragments or activities. onCreate must run first, since it fills the fragment,
 * preference and container references that the callbacks use. Ad and push-registration work is
 * deferred to refreshAds, guarded by the gcmPending and bannerShown flags so that neither is
 * started twice once it succeeds. The category fragment is looked up by its tag in several places
 * because openScreen(0) adds it at runtime and the fragment manager may restore it after
 * recreation.
 */
package com.caltador.latestnewsms.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import com.caltador.latestnewsms.R;
import com.caltador.latestnewsms.dialogs.DrawerCallback;
import com.caltador.latestnewsms.dialogs.ScreenCallback;
import com.caltador.latestnewsms.utils.LogTagHelper;
import com.caltador.latestnewsms.fragments.ActionCallbacks;
import com.caltador.latestnewsms.fragments.ActionFragment;
import com.caltador.latestnewsms.fragments.BannerAdFragment;
import com.caltador.latestnewsms.fragments.CategoryFragment;
import com.caltador.latestnewsms.fragments.ContentCallbacks;
import com.caltador.latestnewsms.fragments.DrawerStateListener;
import com.caltador.latestnewsms.fragments.NavigationDrawerFragment;
import com.caltador.latestnewsms.gcm.GCMRegistrationService;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Main Activity Controller.
 * <p/>
 * Controller class for the main activity. This class manages the Messages screen, and the ActionFragment. It also
 * serves as a callback interface to its children fragments (NavigationDrawer, CategoryFragment). It also manages the
 * Banner Ad, as well as initiating the creation of the GCM Registration Service for the application.
 * <p/>
 * Key Components: {@link com.caltador.latestnewsms.fragments.CategoryFragment},
 * {@link com.caltador.latestnewsms.fragments.NavigationDrawerFragment}, {@link com.caltador.latestnewsms.fragments.ActionFragment},
 * {@link com.caltador.latestnewsms.fragments.BannerAdFragment}
 * <p/>
 * Requires {@link com.caltador.latestnewsms.dialogs.ScreenCallback}, {@link com.caltador.latestnewsms.dialogs.DrawerCallback},
 * {@link com.caltador.latestnewsms.fragments.ActionCallbacks}, {@link com.caltador.latestnewsms.fragments.ContentCallbacks}
 */
public class MainActivity extends BaseActivity
        implements ScreenCallback, DrawerCallback, ActionCallbacks, ContentCallbacks, DrawerStateListener
{
    //Private Data Members
    private static final String tag = LogTagHelper.makeLogTag("MainActivity");
    /**
     * Default shared preferences, loaded in onCreate; isPlayServicesAvailable writes the GCM retry
     * count through it, so it must be loaded before refreshAds runs.
     */
    private SharedPreferences prefs;
    /**
     * Application context used to build the Intents for other screens; openScreen reassigns it if
     * it is still null.
     */
    private Context context;
    /**
     * Support fragment manager, filled in onCreate and again in openScreen when still null.
     */
    private FragmentManager fragmentManager;
    /**
     * Frame that holds the banner fragment; onCreate hides it when offline and showBannerAd shows
     * it again.
     */
    private FrameLayout adContainer;
    //Fragment References
    private ActionFragment actionFragment;
    /**
     * Set only by showBannerAd, either from the tag lookup or as a new instance.
     */
    private BannerAdFragment bannerFragment;
    /**
     * May be null until openScreen(0) adds the fragment or a restored one is found by its tag;
     * every use either checks for null or repeats the tag lookup first.
     */
    private CategoryFragment categoryFragment;
    /**
     * Found by id from the layout in onCreate and used directly by setUp, onCreateOptionsMenu and
     * isDrawerOpen.
     */
    private NavigationDrawerFragment drawerFragment;
    /**
     * Last fragment transaction built here; kept until the next one replaces it or onDestroy
     * clears it.
     */
    private FragmentTransaction pendingTransaction;
    //Status Flags
    private boolean gcmPending = true;
    /**
     * Becomes true once showBannerAd has added a new banner fragment, so refreshAds does not add a
     * second one in this instance.
     */
    private boolean bannerShown = false;

    /**
     * Order matters here: context and fragmentManager are filled before the image loader and the
     * fragment lookups, prefs before the GCM check, and context before showHelpOnFirstRun, which
     * builds an Intent from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // gcmPending ends up true only when no GCM id is stored (getInt reads 0 when the key is
        // absent) and gcm_retry_count is at most 3. For example, a count of 3 still allows
        // registration, while the 4 that isPlayServicesAvailable writes for an unsupported device
        // turns it off on every later launch. The ad container is shown only if the device is
        // connected at this moment.
        super.onCreate(savedInstanceState);
        //Image Loader Configuration
        if (context == null)
            context = getApplicationContext();
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();
        // The block runs only while ImageLoader.getInstance().isInited() is false. 50 * 1024 * 1024
        // evaluates to 52,428,800.
        if (!ImageLoader.getInstance().isInited())
        {
            // Because the loader is a process-wide singleton, a recreated activity finds it
            // already configured and skips this; the disk cache sits in the app's cache directory
            // with a 100-file count alongside the byte size.
            ImageLoader.getInstance().init(
                    new ImageLoaderConfiguration.Builder(getApplicationContext())
                            .diskCache(new UnlimitedDiskCache(getAppData().getCacheDirectory()))
                            .diskCacheSize(50 * 1024 * 1024)
                            .diskCacheFileCount(100)
                            .build());
        }
        //Assign Local References of The Ad Container and Fragments
        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        // The action and drawer fragments are declared in the layout and found by id, whereas the
        // category fragment is found by tag and may be null here, because openScreen(0) adds it at
        // runtime.
        actionFragment = (ActionFragment) fragmentManager
                .findFragmentById(R.id.action_fragment);
        drawerFragment = (NavigationDrawerFragment) fragmentManager
                .findFragmentById(R.id.navigation_drawer);
        if (categoryFragment == null)
            categoryFragment = (CategoryFragment) fragmentManager
                    .findFragmentByTag(getString(R.string.TAG_CATEGORY));
        //Setup The Navigation Drawer
        drawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
        //Load User Preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        //Start The GCM Registration Service If The GCM ID Is Not Already Available, Unless The Number Of Retries
        //Exceed The Limit
        if (prefs.getInt("gcm_device_id", 0) == 0 && prefs.getInt("gcm_retry_count", 0) <= 3)
            gcmPending = true;
        else
            gcmPending = false;
        //Initialize View Items That Have Ad Support
        if (getAppData().isConnected())
            adContainer.setVisibility(View.VISIBLE);
        else
            adContainer.setVisibility(View.GONE);
        //Show The Help Screen If This Is The First Run
        showHelpOnFirstRun();
    }

    /**
     * The returned layout must contain the action_fragment, navigation_drawer, drawer_layout,
     * ad_container and primary_container ids that onCreate and openScreen look up.
     */
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_main;
    }

    /**
     * With the drawer closed, this returns true without calling super and passes 0 to
     * animatePromoted; with the drawer open it passes 1 and defers to super's menu. The promoted
     * action is touched only while the category fragment is visible and reports mode 0.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (!drawerFragment.isDrawerOpen())
        {
            if (actionFragment != null && categoryFragment != null && categoryFragment.isVisible()
                    && categoryFragment.isInMode(0))
                actionFragment.animatePromoted(0);
            return true;
        } else
        {
            if (actionFragment != null && categoryFragment != null && categoryFragment.isVisible()
                    && categoryFragment.isInMode(0))
                actionFragment.animatePromoted(1);
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Only request code 1 is handled, and a RESULT_OK reply reloads the category list; other codes
     * and results are ignored, and super is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 1:
                if (resultCode == RESULT_OK && categoryFragment != null)
                    categoryFragment.reload();
                break;
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        // The transaction reference is dropped before super.onDestroy so this activity no longer
        // holds it.
        pendingTransaction = null;
        super.onDestroy();
    }

    /**
     * Screens 0 to 6 are handled and any other value does nothing. With forceClose true, only
     * screen 0 gets past the guard, so openScreen(4, true) is ignored while openScreen(0, true)
     * still shows the messages list. Each handled screen also logs a menu-open event carrying its
     * menu label.
     */
    @Override
    public void openScreen(int screen, boolean forceClose)
    {
        //While The Flag Is Set, Only The Primary Screen May Be Opened
        if (!forceClose || screen == 0)
        {
            // Refilled here when still null, in the same way as onCreate.
            if (context == null)
                context = getApplicationContext();
            if (fragmentManager == null)
                fragmentManager = getSupportFragmentManager();
            switch (screen)
            {
                //Open The Messages List
                case 0:
                    // The tagged fragment is reused when it exists, so repeated selections don't
                    // stack copies; a missing one is created with mode 0 and pushed onto the back
                    // stack under that same tag.
                    categoryFragment =
                            (CategoryFragment) fragmentManager.findFragmentByTag(getString(R.string.TAG_CATEGORY));
                    if (categoryFragment == null)
                    {
                        categoryFragment = new CategoryFragment();
                        Bundle catBundle = new Bundle();
                        catBundle.putInt("mode", 0);
                        categoryFragment.setArguments(catBundle);
                        pendingTransaction = fragmentManager
                                .beginTransaction()
                                .replace(
                                        R.id.primary_container,
                                        categoryFragment,
                                        getString(R.string.TAG_CATEGORY))
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .addToBackStack(getString(R.string.TAG_CATEGORY));
                        /**
                         * IllegalStateException will be thrown when transactions
                         * happen on host activity that has been saved it's state
                         *
                         * This Catch Block Will Log The Exception As An Error
                         */
                        try
                        {
                            pendingTransaction.commit();
                        } catch (IllegalStateException ise)
                        {
                            Log.e(tag, "Error while commiting fragment", ise);
                        }
                    }
                    // The event is sent whether or not a new fragment was committed.
                    getAppData().trackEvent(
                            getString(R.string.ga_c_menu),
                            getString(R.string.ga_a_open),
                            getString(R.string.menu_messages));
                    break;
                //Open The Favorites List
                case 1:
                    // Screens 1 to 3 all open MessageActivity and differ only in the title and
                    // mode extras (2, 1 and 3 respectively), which MessageActivity reads in its
                    // onCreate.
                    Intent favorIntent = new Intent(context, MessageActivity.class);
                    favorIntent.putExtra("title", getResources().getString(R.string.menu_favorites));
                    favorIntent.putExtra("mode", 2);
                    startActivity(favorIntent);
                    overridePendingTransition(
                            R.anim.activity_slide_in_from_right,
                            R.anim.activity_slide_out_to_right);
                    getAppData().trackEvent(
                            getString(R.string.ga_c_menu),
                            getString(R.string.ga_a_open),
                            getString(R.string.menu_favorites));
                    break;
                //Open The Search Screen
                case 2:
                    Intent searchIntent = new Intent(context, MessageActivity.class);
                    searchIntent.putExtra("title", getResources().getString(R.string.menu_search));
                    searchIntent.putExtra("mode", 1);
                    startActivity(searchIntent);
                    overridePendingTransition(
                            R.anim.activity_slide_in_from_right,
                            R.anim.activity_slide_out_to_right);
                    getAppData().trackEvent(
                            getString(R.string.ga_c_menu),
                            getString(R.string.ga_a_open),
                            getString(R.string.menu_search));
                    break;
                //Open The My Messages Screen
                case 3:
                    Intent myMsgIntent = new Intent(context, MessageActivity.class);
                    myMsgIntent.putExtra("title", getResources().getString(R.string.menu_my_messages));
                    myMsgIntent.putExtra("mode", 3);
                    startActivity(myMsgIntent);
                    overridePendingTransition(
                            R.anim.activity_slide_in_from_right,
                            R.anim.activity_slide_out_to_right);
                    getAppData().trackEvent(
                            getString(R.string.ga_c_menu),
                            getString(R.string.ga_a_open),
                            getString(R.string.menu_my_messages));
                    break;
                //Open The Settings Screen
                case 4:
                    // Screens 4 to 6 open MiscActivity with modes 1, 2 and 3 and carry no title
                    // extra.
                    Intent setIntent = new Intent(context, MiscActivity.class);
                    setIntent.putExtra("mode", 1);
                    startActivity(setIntent);
                    overridePendingTransition(
                            R.anim.activity_slide_in_from_right,
                            R.anim.activity_slide_out_to_right);
                    getAppData().trackEvent(
                            getString(R.string.ga_c_menu),
                            getString(R.string.ga_a_open),
                            getString(R.string.menu_settings));
                    break;
                //Open The Feedback Screen
                case 5:
                    Intent feedIntent = new Intent(context, MiscActivity.class);
                    feedIntent.putExtra("mode", 2);
                    startActivity(feedIntent);
                    overridePendingTransition(
                            R.anim.activity_slide_in_from_right,
                            R.anim.activity_slide_out_to_right);
                    getAppData().trackEvent(
                            getString(R.string.ga_c_menu),
                            getString(R.string.ga_a_open),
                            getString(R.string.menu_feedback));
                    break;
                //Open The About Screen
                case 6:
                    Intent abtIntent = new Intent(context, MiscActivity.class);
                    abtIntent.putExtra("mode", 3);
                    startActivity(abtIntent);
                    overridePendingTransition(
                            R.anim.activity_slide_in_from_right,
                            R.anim.activity_slide_out_to_right);
                    getAppData().trackEvent(
                            getString(R.string.ga_c_menu),
                            getString(R.string.ga_a_open),
                            getString(R.string.menu_about));
                    break;
            }
        }
    }

    /**
     * Delegates to the drawer fragment, so onCreate must already have found it.
     */
    @Override
    public boolean isDrawerOpen()
    {
        return drawerFragment.isDrawerOpen();
    }

    /**
     * These action callbacks forward to the action fragment and do nothing when the layout holds
     * none.
     */
    @Override
    public void setActionState(int message, int color, int duration)
    {
        if (actionFragment != null)
            actionFragment.enqueueSnack(message, color, duration);
    }

    @Override
    public void clearActionState()
    {
        if (actionFragment != null)
            actionFragment.dismissSnack();
    }

    @Override
    public void setActionItem(int id)
    {
        if (actionFragment != null)
            actionFragment.setPromotedAction(id);
    }

    @Override
    public void setActionVisibility(int mode)
    {
        if (actionFragment != null)
            actionFragment.animatePromoted(mode);
    }

    /**
     * Each call retries whatever is still outstanding: GCM registration while gcmPending is true,
     * and the banner while none has been added and the device is connected. A user-resolvable Play
     * services error leaves gcmPending true, so the next call tries again.
     */
    @Override
    public void refreshAds()
    {
        if (gcmPending)
            startGcmRegistration();
        if (!bannerShown && getAppData().isConnected())
            showBannerAd();
    }

    /**
     * Only a visible category fragment is refreshed; a hidden or absent one is skipped.
     */
    @Override
    public void refreshCategory()
    {
        if (categoryFragment != null && categoryFragment.isVisible())
            categoryFragment.refresh();
    }

    @Override
    public void onMenuDismissed()
    {
        //Do nothing
    }

    //Private Methods
    private void showHelpOnFirstRun()
    {
        // is_bootstrapped reads true when it has never been written, so on the very first run the
        // flag is flipped to false and the help screen is started. apply updates the in-memory
        // preferences at once and writes to disk in the background.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        if (sharedPref.getBoolean("is_bootstrapped", true))
        {
            sharedPref.edit().putBoolean("is_bootstrapped", false).apply();
            Intent mIntent = new Intent(context, HelpActivity.class);
            startActivity(mIntent);
            Log.i(tag, "App Bootstrapped");
        }
    }

    //Check Whether Google Play Services Is Supported
    private boolean isPlayServicesAvailable()
    {
        // Returns true only when isGooglePlayServicesAvailable returns 0.
        boolean sup = true;
        // A non-zero status splits two ways. A user-resolvable error only returns false and leaves
        // gcmPending true for a later retry. Any other error writes a retry count of 4, past the
        // limit of 3 checked in onCreate, and clears gcmPending for this instance as well.
        GoogleApiAvailability googleAvailability = GoogleApiAvailability.getInstance();
        int googlePlay = googleAvailability.isGooglePlayServicesAvailable(this);
        if (googlePlay != 0)
        {
            if (googleAvailability.isUserResolvableError(googlePlay))
            {
                sup = false;
            } else
            {
                Log.i(tag, "This device is not supported.");
                prefs.edit().putInt("gcm_retry_count", 4).apply();
                gcmPending = false;
                sup = false;
            }
        }
        return sup;
    }

    private void startGcmRegistration()
    {
        // gcmPending is cleared only after the service has been started, so a failed availability
        // check leaves any retry to the rules in isPlayServicesAvailable.
        if (isPlayServicesAvailable())
        {
            Intent registrationService = new Intent(this, GCMRegistrationService.class);
            startService(registrationService);
            gcmPending = false;
        }
    }

    /**
     * A banner already attached under its tag, such as one restored after recreation, is reused:
     * nothing is committed, no interstitial is loaded and bannerShown stays as it was. Otherwise a
     * new banner with banner_id 1 replaces the container's content and an interstitial is
     * preloaded through the app data object.
     */
    private void showBannerAd()
    {
        // The container is made visible when onCreate hid it, as the device was offline or not yet
        // known to be online then.
        if (adContainer.getVisibility() == View.GONE)
        {
            adContainer.setVisibility(View.VISIBLE);
        }
        bannerFragment =
                (BannerAdFragment) fragmentManager.findFragmentByTag(getString(R.string.TAG_BANNER_AD));
        if (bannerFragment == null)
        {
            bannerFragment = new BannerAdFragment();
            Bundle adBundle = new Bundle();
            adBundle.putInt("banner_id", 1);
            bannerFragment.setArguments(adBundle);
            pendingTransaction = fragmentManager
                    .beginTransaction()
                    .replace(R.id.ad_container, bannerFragment, getString(R.string.TAG_BANNER_AD))
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            /**
             * IllegalStateException will be thrown when transactions
             * happen on host activity that has been saved it's state
             *
             * This Catch Block Will Log The Exception As An Error
             */
            try
            {
                pendingTransaction.commit();
            } catch (IllegalStateException ise)
            {
                Log.e(tag, "Error while commiting fragment", ise);
            }
            getAppData().loadInterstitialAd(this);
            // Set after the commit attempt, so that refreshAds will not add another banner in this
            // instance.
            bannerShown = true;
        }
    }

    /**
     * The category fragment decides. When handleBackPressed returns true, the ad state is reset
     * and the activity finishes; when it returns false nothing else happens, because super is not
     * called and the default back-stack pop never runs.
     */
    @Override
    public void onBackPressed()
    {
        if (categoryFragment == null)
            categoryFragment = (CategoryFragment) fragmentManager
                    .findFragmentByTag(getString(R.string.TAG_CATEGORY));
        if (categoryFragment.handleBackPressed())
        {
            //Shut down the application
            getAppData().resetAdState();
            finish();
        }
    }
}
