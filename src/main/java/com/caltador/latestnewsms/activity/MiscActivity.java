/*
 * Hosts one of four secondary screens, chosen by the integer "mode" extra of the launching intent:
 * 0 category, 1 settings, 2 feedback, 3 about. onCreate reuses a fragment already registered under
 * that screen's tag, or creates one, and commits a replace into the primary container on the back
 * stack. Snack requests from the hosted fragments go to the action fragment declared in the
 * layout. A banner ad fragment is added at most once per instance, only for modes 0 and 1 and only
 * while connected. A back press pops the stack, finishes, and returns RESULT_OK only for mode 0.
 */
package com.caltador.latestnewsms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import com.caltador.latestnewsms.R;
import com.caltador.latestnewsms.dialogs.ActionCallback;
import com.caltador.latestnewsms.dialogs.MessageViewCallback;
import com.caltador.latestnewsms.fragments.AboutFragment;
import com.caltador.latestnewsms.fragments.ActionCallbacks;
import com.caltador.latestnewsms.fragments.ActionFragment;
import com.caltador.latestnewsms.fragments.BannerAdFragment;
import com.caltador.latestnewsms.fragments.CategoryFragment;
import com.caltador.latestnewsms.fragments.ContentCallbacks;
import com.caltador.latestnewsms.fragments.FeedbackFragment;
import com.caltador.latestnewsms.fragments.ListenerCallbacks;
import com.caltador.latestnewsms.fragments.ModeCallbacks;
import com.caltador.latestnewsms.fragments.SettingsFragment;
import com.caltador.latestnewsms.utils.LogTagHelper;

public class MiscActivity extends BaseActivity implements MessageViewCallback,
        ActionCallback,
        ActionCallbacks,
        ContentCallbacks,
        ModeCallbacks,
        ListenerCallbacks {
    private static final String logTag = LogTagHelper.makeLogTag("MiscellaneousActivity");

    /**
     * Static, so every instance of this activity shares one value. The latest onCreate overwrites
     * it, and onBackPressed and showBannerIfNeeded read it.
     */
    private static int mode;

    private FragmentManager fragmentManager;
    private ActionFragment actionFragment;
    private CategoryFragment categoryFragment;
    private SettingsFragment settingsFragment;
    private FeedbackFragment feedbackFragment;
    private AboutFragment aboutFragment;

    private FragmentTransaction transaction;

    private FrameLayout adContainer;
    private BannerAdFragment bannerFragment;
    private boolean bannerShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() returns null when the intent carries no extras, so the caller must pass
        // "mode". When extras exist but lack the key, getInt yields 0, which opens the category
        // screen.
        mode = getIntent().getExtras().getInt("mode");

        fragmentManager = getSupportFragmentManager();

        // snack bar
        actionFragment = (ActionFragment) fragmentManager.findFragmentById(R.id.action_fragment);

        adContainer = (FrameLayout) findViewById(R.id.ad_container);

        // The ad container is shown only while connected. showBanner, called only while connected,
        // makes it visible again when this hid it.
        if (getAppData().isConnected()) {
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
        }

        // Values outside 0..3 match no case, so transaction stays null, nothing is committed, and
        // primary_con keeps whatever the layout puts there.
        switch (mode) {
            case 0:
                // Looking the fragment up by tag first reuses the instance that the fragment
                // manager restored after recreation, instead of adding a second copy.
                categoryFragment = (CategoryFragment) fragmentManager.findFragmentByTag(getString(R.string.TAG_CATEGORY_PREF));
                if (categoryFragment == null) {
                    categoryFragment = new CategoryFragment();

                    Bundle args = new Bundle();
                    // The category fragment gets its own "mode" argument of 2, which is separate
                    // from this activity's mode 0.
                    args.putInt("mode", 2);

                    categoryFragment.setArguments(args);
                }
                // addToBackStack records this replace so that popBackStack in onBackPressed can
                // reverse it.
                transaction = fragmentManager.beginTransaction().replace(R.id.primary_con, categoryFragment, getString(R.string.TAG_CATEGORY_PREF))
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(getString(R.string.TAG_CATEGORY_PREF));
                break;

            case 1:
                settingsFragment = (SettingsFragment) fragmentManager.findFragmentByTag(getString(R.string.TAG_SETTINGS));
                if (settingsFragment == null) {
                    settingsFragment = new SettingsFragment();
                }
                transaction = fragmentManager.beginTransaction().replace(R.id.primary_con, settingsFragment, getString(R.string.TAG_SETTINGS))
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(getString(R.string.TAG_SETTINGS));
                break;

            case 2:
                feedbackFragment = (FeedbackFragment) fragmentManager.findFragmentByTag(getString(R.string.TAG_FEEDBACK));
                if (feedbackFragment == null) {
                    feedbackFragment = new FeedbackFragment();
                }
                transaction = fragmentManager.beginTransaction().replace(R.id.primary_con, feedbackFragment, getString(R.string.TAG_FEEDBACK))
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(getString(R.string.TAG_FEEDBACK));
                break;

            case 3:
                aboutFragment = (AboutFragment) fragmentManager.findFragmentByTag(getString(R.string.TAG_ABOUT));
                if (aboutFragment == null) {
                    aboutFragment = new AboutFragment();
                }
                transaction = fragmentManager.beginTransaction().replace(R.id.primary_con, aboutFragment, getString(R.string.TAG_ABOUT))
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(getString(R.string.TAG_ABOUT));
                break;
        }

        if (transaction != null) {
            try {
                // commit throws IllegalStateException once the activity has saved its state. The
                // error is logged and the screen stays empty rather than crashing the activity.
                transaction.commit();
            } catch (IllegalStateException ex) {
                Log.e(logTag, "Error while commiting fragment", ex);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sub;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Only mode 0 calls setResult. The other modes leave the result unset, so the caller
        // receives RESULT_CANCELED.
        switch (mode) {
            case 0:
                setResult(RESULT_OK, new Intent());
                break;
        }
        fragmentManager.popBackStack();
        finish();
        // Called right after finish, so the closing activity slides out to the right; the enter
        // animation id 0 means the screen below gets no animation.
        overridePendingTransition(0, R.anim.activity_slide_out_to_right);
    }

    @Override
    public boolean isAdEnabled() {
        return false;
    }

    @Override
    public void showSnack(int message, int color, int duration) {
        // actionFragment is null when the layout has no R.id.action_fragment, and then snack
        // requests are dropped without any error.
        if (actionFragment != null) {
            actionFragment.enqueueSnack(message, color, duration);
        }
    }

    @Override
    public void dismissSnack() {
        if (actionFragment != null) {
            actionFragment.dismissSnack();
        }
    }

    /**
     * Left empty because this activity has no pager whose page changes it needs to handle.
     */
    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled(int direction) {

    }

    @Override
    public void showBannerIfNeeded() {
        // All three conditions must hold. For example, in mode 2, or when offline, or after a
        // banner has already been added, the call does nothing.
        if (!bannerShown && (mode == 1 || mode == 0) && getAppData().isConnected()) {
            showBanner();
        }
    }

    @Override
    public void onBannerClosed() {

    }

    /**
     * Makes the container visible again in case onCreate hid it while offline, then adds a
     * BannerAdFragment only when none is found under the banner tag.
     */
    private void showBanner() {

        if (adContainer.getVisibility() == View.GONE) {
            adContainer.setVisibility(View.VISIBLE);
        }

        bannerFragment = (BannerAdFragment) fragmentManager.findFragmentByTag(getString(R.string.TAG_BANNER_AD));

        // When a banner fragment already exists under the tag, for example after recreation, it is
        // left in place and bannerShown stays false. Later calls then look it up again but add
        // nothing.
        if (bannerFragment == null) {
            bannerFragment = new BannerAdFragment();

            Bundle args = new Bundle();
            args.putInt("banner_id", 3);

            bannerFragment.setArguments(args);


            // The banner is not put on the back stack, so the popBackStack in onBackPressed does
            // not remove it separately.
            transaction = fragmentManager.beginTransaction().replace(R.id.ad_container, bannerFragment, getString(R.string.TAG_BANNER_AD))
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            try {
                transaction.commit();
            } catch (IllegalStateException ex) {
                Log.e(logTag, "Error while commiting fragment", ex);
            }

            // Set even when the commit threw, so a failed banner is not retried for this instance.
            bannerShown = true;
        }
    }

    @Override
    public void onItemSelected(int position) {

    }

    @Override
    public void onModeChanged(int mode) {

    }
}
