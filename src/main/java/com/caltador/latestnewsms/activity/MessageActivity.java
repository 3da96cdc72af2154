/*
 * Shows a list of messages and, when one is selected, a detail view of it, swapping the two
 * fragments in one container while the back stack keeps the list underneath. onCreate reads the
 * mode, title and cid extras, adds the list fragment unless one was restored, and shows an
 * interstitial unless this launch is a shared-text intent or a recreation. Fragments and dialogs
 * call back with a caller code, 1 for the list and 2 for the detail view, which this class routes
 * to the matching fragment; it also holds the shared PaginationModel and adds the banner on
 * request.
 */
package com.caltador.latestnewsms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import com.caltador.latestnewsms.R;
import com.caltador.latestnewsms.dialogs.ActionCallback;
import com.caltador.latestnewsms.dialogs.ListCallback;
import com.caltador.latestnewsms.dialogs.MessageDialogCallback;
import com.caltador.latestnewsms.dialogs.MessageListCallback;
import com.caltador.latestnewsms.dialogs.MessageViewCallback;
import com.caltador.latestnewsms.dialogs.PageCallback;
import com.caltador.latestnewsms.utils.LogTagHelper;
import com.caltador.latestnewsms.fragments.ActionCallbacks;
import com.caltador.latestnewsms.fragments.ActionFragment;
import com.caltador.latestnewsms.fragments.BannerAdFragment;
import com.caltador.latestnewsms.fragments.MessageListFragment;
import com.caltador.latestnewsms.fragments.MessageSelectionListener;
import com.caltador.latestnewsms.fragments.MessageViewFragment;
import com.caltador.latestnewsms.fragments.MessageViewListener;
import com.caltador.latestnewsms.models.PaginationModel;

/**
 * Messages Activity Controller.
 * <p/>
 * Controller For The Messages Activity And Associated Fragments. This Class Holds Several Components.
 * <p/>
 * Key Components: {@link com.caltador.latestnewsms.fragments.MessageListFragment},
 * {@link com.caltador.latestnewsms.fragments.MessageViewFragment}, {@link com.caltador.latestnewsms.fragments.ActionFragment},
 * {@link com.caltador.latestnewsms.fragments.BannerAdFragment}
 * <p/>
 * Requires {@link ListCallback}, {@link MessageListCallback}, {@link MessageViewCallback}, {@link PageCallback}
 * {@link ActionCallback}, {@link ActionCallbacks}, {@link MessageSelectionListener}, {@link MessageViewListener}
 */
public class MessageActivity extends BaseActivity
        implements ListCallback, MessageListCallback, MessageViewCallback,
        PageCallback, ActionCallback,
        ActionCallbacks, MessageSelectionListener, MessageViewListener
{
    //Private Data Members
    private static final String tag = LogTagHelper.makeLogTag("MessageActivity");
    /**
     * Value of the mode extra, 3 when absent; passed on to both the list fragment and the detail
     * fragment.
     */
    private int listMode;
    /**
     * Value of the title extra, falling back to the my-messages label when the intent has none.
     */
    private String screenTitle;
    /**
     * Set and read by the fragments through the pagination callbacks; since it is a plain field
     * not written to saved state here, a recreated activity starts with null.
     */
    private PaginationModel paginationModel;
    private FragmentManager fragmentManager;
    /**
     * Last transaction built here; cleared in onDestroy.
     */
    private FragmentTransaction pendingTransaction;
    /**
     * adContainer is hidden at creation when offline and made visible by showBannerAd.
     */
    private FrameLayout primaryContainer, adContainer;
    //Fragment References
    private ActionFragment actionFragment;
    private BannerAdFragment bannerFragment;
    /**
     * Found by tag in onCreate or created there; used by the caller-1 routing.
     */
    private MessageListFragment listFragment;
    /**
     * Null until openMessage creates one or onCreate finds a restored one by tag; the routing
     * methods skip it while it is null.
     */
    private MessageViewFragment viewFragment;
    //Status Flags
    private boolean bannerShown = false;

    /**
     * The launching intent must carry extras, since mode, title and cid are read from getExtras; a
     * missing cid reads as 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent mIntent = getIntent();

        //Fragment Manager & Identifier Assignment
        fragmentManager = getSupportFragmentManager();
        primaryContainer = (FrameLayout) findViewById(R.id.primary_con);
        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        listMode = mIntent.getExtras().getInt("mode", 3);
        screenTitle = mIntent.getExtras().getString("title");
        if (screenTitle == null)
            screenTitle = getString(R.string.menu_my_messages);

        //Assign Local References of Fragments
        actionFragment =
                (ActionFragment) fragmentManager.findFragmentById(R.id.action_fragment);

        listFragment =
                (MessageListFragment) fragmentManager
                        .findFragmentByTag(getString(R.string.TAG_MESSAGE_LIST));
        // A list fragment restored after recreation is kept. Only when none is found is a new one
        // added and pushed onto the back stack, making it the single entry that onBackPressed
        // counts on.
        if (listFragment == null)
        {
            listFragment = new MessageListFragment();
            Bundle listBundle = new Bundle();
            listBundle.putInt("mode", listMode);
            listBundle.putString("title", screenTitle);
            listBundle.putInt("cid", mIntent.getExtras().getInt("cid"));
            listFragment.setArguments(listBundle);
            pendingTransaction = fragmentManager
                    .beginTransaction()
                    .replace(R.id.primary_con, listFragment, getString(R.string.TAG_MESSAGE_LIST))
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(getString(R.string.TAG_MESSAGE_LIST));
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
                // Unlike the other commits in this class, a rejected commit here is retried with
                // commitAllowingStateLoss, so the list is still shown at the cost of possibly
                // being missing from saved state.
                pendingTransaction.commitAllowingStateLoss();
                Log.e(tag, "Error while commiting fragment", ise);
            }
        }
        // Restores the detail fragment reference after recreation; on a fresh start it is null.
        viewFragment =
                (MessageViewFragment) fragmentManager
                        .findFragmentByTag(getString(R.string.TAG_MESSAGE_VIEW));

        //Show Or Hide The Banner Ad Container
        if (getAppData().isConnected())
            adContainer.setVisibility(View.VISIBLE);
        else
            adContainer.setVisibility(View.GONE);

        //Check whether this activity is being opened from an external intent
        if (!handleSharedText(savedInstanceState != null))
            getAppData().showInterstitialAd();
    }

    /**
     * The returned layout must provide the action_fragment, primary_con and ad_container ids.
     */
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_sub;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        pendingTransaction = null;
        super.onDestroy();
    }

    /**
     * Returns whether onCreate should skip the interstitial. On recreation a saved bundle exists
     * and the method returns true at once, so rotating doesn't show the ad again. On a first
     * creation, only ACTION_SEND with type text/plain counts: it opens the create-message dialog
     * prefilled with the shared text and returns true. Any other intent, such as one from the main
     * menu, returns false.
     */
    private boolean handleSharedText(boolean isBundleAvailable)
    {
        boolean handled = true;
        // Handle Intent only if Activity has been created for the first time and not through recreation on
        // orientation changed
        if (!isBundleAvailable)
        {
            Intent sharedIntent = getIntent();
            String action = sharedIntent.getAction();
            String type = sharedIntent.getType();
            if (Intent.ACTION_SEND.equals(action) && type != null)
            {
                if (type.equals("text/plain"))
                {
                    // When a share intent lacks mode and title extras, the list behind this dialog
                    // uses the onCreate fallbacks, mode 3 and the my-messages title, which matches
                    // the last_screen tag given to the dialog.
                    DialogFragment dialog = new MessageDialogCallback();

                    Bundle args = new Bundle();
                    args.putString("last_screen", getString(R.string.TAG_MY_MSG_LIST));
                    args.putInt("dialog_mode", 0);
                    args.putInt("callback_mode", 1);
                    args.putString("content", sharedIntent.getStringExtra(Intent.EXTRA_TEXT));

                    dialog.setArguments(args);
                    dialog.show(getSupportFragmentManager(), getString(R.string.TAG_D_CREATE_MY_MSG));
                } else
                    handled = false;
            } else
                handled = false;
        }
        return handled;
    }

    //Key Handlers
    @Override
    public void onBackPressed()
    {
        // The back-stack depth decides what happens. With the detail view over the list there are
        // 2 entries, so one pop returns to the list and the snackbar is dismissed. With only the
        // list there is 1 entry, so it is popped and the activity finishes with RESULT_OK and a
        // slide-out animation.
        if (fragmentManager.getBackStackEntryCount() > 1)
        {
            fragmentManager.popBackStack();
            resetActionBar();
        } else
        {
            fragmentManager.popBackStack();
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(0, R.anim.activity_slide_out_to_right);
        }
    }

    @Override
    public void setActionState(int message, int color, int duration)
    {
        // Forwarded only when the layout holds an action fragment.
        if (actionFragment != null)
            actionFragment.enqueueSnack(message, color, duration);
    }

    @Override
    public void resetActionBar()
    {
        // Dismisses the current snackbar; also called when backing out of the detail view.
        if (actionFragment != null)
            actionFragment.dismissSnack();
    }

    @Override
    public void maybeShowBanner()
    {
        // Adds a new banner at most once per instance. Unlike MainActivity, connectivity is not
        // checked here, and showBannerAd makes the container visible even if onCreate hid it.
        if (!bannerShown)
            showBannerAd();
    }

    @Override
    public void onPageEnd()
    {
        //Do nothing
    }

    /**
     * Each call creates a new detail fragment, which replaces whatever is in the container and is
     * pushed onto the back stack so that back returns to the list. The title argument is passed on
     * only as query, and only when non-null; the title extra still comes from the launching
     * intent.
     */
    @Override
    public void openMessage(int position, String title)
    {
        viewFragment = new MessageViewFragment();
        Bundle detailBundle = new Bundle();
        detailBundle.putInt("mode", listMode);
        detailBundle.putString("title", getIntent().getExtras().getString("title"));
        detailBundle.putInt("cid", getIntent().getExtras().getInt("cid"));
        detailBundle.putInt("position", position);
        if (title != null)
            detailBundle.putString("query", title);
        viewFragment.setArguments(detailBundle);
        pendingTransaction = fragmentManager
                .beginTransaction()
                .replace(R.id.primary_con, viewFragment, getString(R.string.TAG_MESSAGE_VIEW))
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(getString(R.string.TAG_MESSAGE_VIEW));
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

    @Override
    public void setPaginationModel(PaginationModel model)
    {
        // Shares one model between the list and detail fragments; getPaginationModel returns null
        // until a model is set.
        paginationModel = model;
    }

    @Override
    public PaginationModel getPaginationModel()
    {
        return paginationModel;
    }

    @Override
    public void reloadContent(int caller)
    {
        // Caller 1 targets the list fragment and caller 2 the detail fragment; any other caller
        // value, or a target fragment that doesn't exist yet, is ignored. The methods below route
        // the same way.
        switch (caller)
        {
            case 1:
                if (listFragment != null)
                    listFragment.reloadContent();
                break;
            case 2:
                if (viewFragment != null)
                    viewFragment.reloadContent();
                break;
        }
    }

    @Override
    public void clearContent(int caller)
    {
        switch (caller)
        {
            case 1:
                if (listFragment != null)
                    listFragment.clearContent();
                break;
            case 2:
                if (viewFragment != null)
                    viewFragment.clearContent();
                break;
        }
    }

    @Override
    public void removeItem(int position, int caller)
    {
        // The position is handed on unchanged to the fragment named by caller.
        switch (caller)
        {
            case 1:
                if (listFragment != null)
                    listFragment.removeItem(position);
                break;
            case 2:
                if (viewFragment != null)
                    viewFragment.removeItem(position);
                break;
        }
    }

    @Override
    public void addMessage(int dbId, String title, int contentId, String source, int category, String date,
                           String contribution, String content, int caller)
    {
        // Every field except caller is forwarded unchanged.
        switch (caller)
        {
            case 1:
                if (listFragment != null)
                    listFragment.addMessage(
                            dbId,
                            title,
                            contentId,
                            source,
                            category,
                            date,
                            contribution,
                            content);
                break;
            case 2:
                if (viewFragment != null)
                    viewFragment.addMessage(
                            dbId,
                            title,
                            contentId,
                            source,
                            category,
                            date,
                            contribution,
                            content);
                break;
        }
    }

    @Override
    public void insertMessage(int dbId, String title, int contentId, String source, int category, String date,
                              String contribution, String content, int position, int caller)
    {
        // Differs from addMessage only in the position it hands on.
        switch (caller)
        {
            case 1:
                if (listFragment != null)
                    listFragment.insertMessage(
                            dbId,
                            title,
                            contentId,
                            source,
                            category,
                            date,
                            contribution,
                            content,
                            position);
                break;
            case 2:
                if (viewFragment != null)
                    viewFragment.insertMessage(
                            dbId,
                            title,
                            contentId,
                            source,
                            category,
                            date,
                            contribution,
                            content,
                            position);
                break;
        }
    }

    @Override
    public void updateMessage(int dbId, String title, int contentId, String source, int category, String date,
                              String contribution, String content, int position, int caller)
    {
        // Forwards the same fields and position as insertMessage, to the fragment's update
        // instead.
        switch (caller)
        {
            case 1:
                if (listFragment != null)
                    listFragment.updateMessage(
                            dbId,
                            title,
                            contentId,
                            source,
                            category,
                            date,
                            contribution,
                            content,
                            position);
                break;
            case 2:
                if (viewFragment != null)
                    viewFragment.updateMessage(
                            dbId,
                            title,
                            contentId,
                            source,
                            category,
                            date,
                            contribution,
                            content,
                            position);
                break;
        }
    }

    @Override
    public void setItemState(int caller, int state)
    {
        // Unlike the other routing methods, this one takes caller as its first parameter.
        switch (caller)
        {
            case 1:
                if (listFragment != null)
                    listFragment.setItemState(state);
                break;
            case 2:
                if (viewFragment != null)
                    viewFragment.setItemState(state);
                break;
        }
    }

    //Private Methods
    private void showBannerAd()
    {
        // Makes the container visible first, since onCreate hides it when the device is offline.
        if (adContainer.getVisibility() == View.GONE)
        {
            adContainer.setVisibility(View.VISIBLE);
        }
        // A banner found under its tag is reused and bannerShown stays false; otherwise a new one
        // is committed with banner_id 2, which differs from MainActivity's 1. No interstitial is
        // loaded here, because onCreate shows one instead.
        bannerFragment =
                (BannerAdFragment) fragmentManager.findFragmentByTag(getString(R.string.TAG_BANNER_AD));
        if (bannerFragment == null)
        {
            bannerFragment = new BannerAdFragment();
            Bundle adBundle = new Bundle();
            adBundle.putInt("banner_id", 2);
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

            // Set after the commit attempt, so that maybeShowBanner does not add another banner.
            bannerShown = true;
        }
    }
}
