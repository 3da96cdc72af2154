/*
 * Builds the navigation drawer as a list of seven menu entries and reports each selection to the
 * host through DrawerStateListener.openScreen. The host must call setUp once the layout exists.
 * setUp wires an ActionBarDrawerToggle to the DrawerLayout and opens the drawer while it is not
 * yet marked learned and the state is not restored. The first opening records the learned flag in
 * default shared preferences. The selected position is saved across recreation and reapplied to
 * the list. While the drawer is open, the options menu is replaced by an empty one and the action
 * bar shows a menu title.
 */
package com.caltador.latestnewsms.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltador.latestnewsms.R;
import com.caltador.latestnewsms.adapters.MenuItemAdapter;
import com.caltador.latestnewsms.models.MenuItemModel;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    Context context;

    ActionBarDrawerToggle drawerToggle;
    private ActionBar actionBar;

    private View drawerView;
    private DrawerLayout drawerLayout;
    private ListView listView;

    private MenuItemAdapter menuAdapter;

    // flag that indicates whether the drawer layout has been learned by the user yet
    boolean drawerLearned;

    // flag that indicates whether this is a restored state of the fragment
    private boolean restored;

    private DrawerStateListener callbacks;

    private int selectedPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        // The key defaults to false until onDrawerOpened writes true, so the drawer auto-opens in
        // setUp only until the user has opened it once.
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("navigation_drawer_learned", false);

        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");

            restored = true;
        }

        // onAttach has already set callbacks, so the host receives openScreen with the initial or
        // restored position. listView and drawerLayout are still null here, so only that callback
        // runs, with restoring true after recreation.
        selectItem(selectedPosition, savedInstanceState != null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this, onCreateOptionsMenu below is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        listView = (ListView) inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A user tap always reports restoring as false.
                selectItem(position, false);
            }
        });

        // The order of this array defines the positions passed to openScreen: 0 messages
        // through 6 about.
        MenuItemModel[] menuList = new MenuItemModel[]{
                new MenuItemModel(R.drawable.nav_messages, getString(R.string.menu_messages)),
                new MenuItemModel(R.drawable.nav_favorites, getString(R.string.menu_favorites)),
                new MenuItemModel(R.drawable.nav_search, getString(R.string.menu_search)),
                new MenuItemModel(R.drawable.nav_my_messages, getString(R.string.menu_my_messages)),
                new MenuItemModel(R.drawable.nav_settings, getString(R.string.menu_settings)),
                new MenuItemModel(R.drawable.nav_feedback, getString(R.string.menu_feedback)),
                new MenuItemModel(R.drawable.nav_about, getString(R.string.menu_about))
        };

        menuAdapter = new MenuItemAdapter(context, R.layout.item_navigation_drawer, menuList);
        listView.setAdapter(menuAdapter);
        // Reapplies the selection made in onCreate, which could not touch the list because it did
        // not exist yet.
        listView.setItemChecked(selectedPosition, true);
        menuAdapter.setSelectedPosition(selectedPosition);

        return listView;
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp and after onDestroy, when drawerLayout is null.
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The fragment's own container view, found by its id in the activity. It is the view
        // passed to openDrawer, closeDrawer and isDrawerOpen.
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;


        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                this.drawerLayout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // After the fragment is removed, getActivity() would be null, so the drawer
                // callbacks stop here.
                if (!isAdded()) {
                    return;
                }
                // Invalidating makes onCreateOptionsMenu run again, which then chooses the menu
                // for the new drawer state.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                if (!drawerLearned) {
                    drawerLearned = true;

                    // apply writes in the background. The in-memory flag set just above stops
                    // repeated writes on later openings.
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .edit()
                            .putBoolean("navigation_drawer_learned", true).apply();
                }

                getActivity().supportInvalidateOptionsMenu();
            }
        };

        if (!drawerLearned && !restored) {
            this.drawerLayout.openDrawer(drawerView);
        }

        // Sync the toggle state after the drawer layout has been laid out.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        // DrawerLayout keeps a single listener of this kind, so this replaces any listener set
        // earlier.
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    private void selectItem(int position, boolean restoring) {
        selectedPosition = position;

        // Each guard lets selectItem run at any stage: listView is null before onCreateView,
        // drawerLayout before setUp and after onDestroy, and callbacks after onDetach.
        if (listView != null) {
            listView.setItemChecked(position, true);
            menuAdapter.setSelectedPosition(position);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.openScreen(position, restoring);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callbacks = (DrawerStateListener) context;
        } catch (ClassCastException e) {
            // The host must implement DrawerStateListener, or attaching fails with this exception.
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    /**
     * Assumes setUp has run, because drawerToggle is only created there.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // While the drawer is open, use the empty menu and show the drawer title.
        if (drawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.none, menu);

            showActionBarTitle();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home button to open or close the drawer; other items
        // fall through to the default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the menu title as a custom view in the action bar.
     */
    private void showActionBarTitle() {
        actionBar = getActionBar();

        if (actionBar != null) {

            // The custom title is only useful when the bar is on screen, so a hidden action bar is
            // shown first.
            if (!actionBar.isShowing()) {
                actionBar.show();
            }

            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with no parent, so the layout's root must be a TextView for the cast to
            // hold.
            TextView titleTextView = (TextView) inflater.inflate(R.layout.actionbar_title, null);

            titleTextView.setText(getString(R.string.menu));

            actionBar.setCustomView(titleTextView);
        }
    }

    private ActionBar getActionBar() {
        // The host must be an AppCompatActivity. The result is null when it has no support action
        // bar, which showActionBarTitle checks.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing these makes isDrawerOpen return false and lets selectItem skip the drawer and
        // list steps after destruction.
        actionBar = null;

        drawerLayout = null;
        menuAdapter = null;
    }
}
