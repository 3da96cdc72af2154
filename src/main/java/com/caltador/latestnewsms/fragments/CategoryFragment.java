/*
 * Shows the category list in one of two modes, chosen by the mode argument. In mode 0, refresh
 * asks the server's categories endpoint, and onCategories keeps the reply in serverList, saving it
 * to CategoryDao when the category code changes. show then merges the favorite and hidden marks
 * held on the device into each item before handing the list to CategoryAdapter. In mode 2 the list
 * comes only from the device store, and the adapter gets the store. The host is reached through
 * DrawerCallback in mode 0 and ListenerCallbacks in mode 2; both are set in onAttach and cleared
 * in onDetach.
 */
package com.caltador.latestnewsms.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltador.latestnewsms.AppData;
import com.caltador.latestnewsms.R;
import com.caltador.latestnewsms.activity.MessageActivity;
import com.caltador.latestnewsms.activity.MiscActivity;
import com.caltador.latestnewsms.adapters.CategoryAdapter;
import com.caltador.latestnewsms.dao.CategoryDao;
import com.caltador.latestnewsms.dialogs.DrawerCallback;
import com.caltador.latestnewsms.helper.RequestManager;
import com.caltador.latestnewsms.helpers.DatabaseHelper;
import com.caltador.latestnewsms.models.CategoryModel;
import com.caltador.latestnewsms.models.CategoryResponse;
import com.caltador.latestnewsms.models.NotificationModel;
import com.caltador.latestnewsms.models.SettingsModel;
import com.caltador.latestnewsms.utils.LogTagHelper;
import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * The categories. Mode 0 (MainActivity) lists them from the server with their message counts,
 * favorites first and hidden ones left out; a tap opens the category's messages. Mode 2
 * (MiscActivity) marks each category favorite or hidden, kept on the device.
 */
public class CategoryFragment extends Fragment implements AdapterView.OnItemClickListener {
    static final String TAG = LogTagHelper.makeLogTag("CategoryFragment");

    private AppData appData;
    /**
     * The device's category table, opened once per fragment on the shared writable database. A new
     * server list is saved here, and show reads the marks from it on every call.
     */
    private CategoryDao store;
    private int mode;

    private ListView listView;
    private TextView emptyView;

    // the last list the server sent, without the user's marks
    private List<CategoryModel> serverList;

    // the host: MainActivity in mode 0, MiscActivity in mode 2
    private DrawerCallback drawerCallbacks;
    private ListenerCallbacks listenerCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each cast is guarded, so a host may implement either interface; the mode decides which
        // of the two fields the rest of the code calls.
        if (context instanceof DrawerCallback) {
            drawerCallbacks = (DrawerCallback) context;
        }
        if (context instanceof ListenerCallbacks) {
            listenerCallbacks = (ListenerCallbacks) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt yields 0 when the key is absent, so a bundle without mode also means mode 0.
        mode = getArguments() != null ? getArguments().getInt("mode") : 0;
        appData = (AppData) getActivity().getApplicationContext();
        // The store is built here, before onCreateView, because that method may call show straight
        // away through reload.
        store = new CategoryDao(DatabaseHelper.getInstance(appData).getWritableDatabase());
        // Only mode 0 contributes the options menu with its preferences item.
        setHasOptionsMenu(mode == 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category, container, false);
        listView = (ListView) v.findViewById(R.id.lv_categories);
        emptyView = (TextView) v.findViewById(R.id.tv_empty);
        // The empty view stays visible until an adapter with items is set; its text is set in
        // show.
        listView.setEmptyView(emptyView);
        if (mode == 0) {
            listView.setOnItemClickListener(this);
            // Mode 0 goes to the server on every new view, while the other mode reads the device
            // at once.
            refresh();
        } else {
            reload();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mode == 0) {
            appData.trackScreen(getString(R.string.TAG_CATEGORY));
            // the filter is this screen's promoted action
            drawerCallbacks.setActionItem(0);
            drawerCallbacks.refreshAds();
        } else {
            appData.trackScreen(getString(R.string.TAG_CATEGORY_PREF));
            listenerCallbacks.showBannerIfNeeded();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the host is not reached after detach; the reply handlers in refresh also
        // check isAdded before touching the views.
        drawerCallbacks = null;
        listenerCallbacks = null;
    }

    /**
     * Lets the host ask which of the two roles this instance plays, for example isInMode(0) on the
     * main screen.
     */
    public boolean isInMode(int mode) {
        return this.mode == mode;
    }

    /**
     * The list has no state of its own that back would undo, so back is left to the host.
     */
    public boolean handleBackPressed() {
        return true;
    }

    /**
     * Shows the list again with the marks kept on the device, after the messages or the
     * preferences screen.
     */
    public void reload() {
        // In mode 0 the last server list is reused so its counts stay, and show reapplies marks
        // that may have changed since. Before any answer, or in mode 2, the stored list is shown
        // instead.
        if (mode == 0 && serverList != null) {
            show(serverList);
        } else {
            show(store.load());
        }
    }

    /**
     * Asks the server for the categories again, with the counts for the current filter.
     */
    public void refresh() {
        // Settings are read fresh on each call, so a changed language or filter takes effect on
        // the next refresh.
        SettingsModel settings = appData.loadSettings(false);
        RequestParams params = new RequestParams();
        params.put("language", settings.getLanguage());
        params.put("family_filter", settings.getFamilyFilter());
        params.put("purity", settings.getPurity());

        RequestManager.getInstance(appData).get(appData, RequestManager.getBaseUrl() + "categories", params,
                new BaseJsonHttpResponseHandler<CategoryResponse>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJson, CategoryResponse response) {
                        // The reply arrives asynchronously; if the fragment has left its activity
                        // meanwhile, the answer is dropped.
                        if (isAdded()) {
                            onCategories(response);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error, String rawJson, CategoryResponse response) {
                        Log.e(TAG, "Unable to load the categories", error);
                        if (isAdded()) {
                            // Passing null sends a network failure down the same path as a bad
                            // status: the snack and then the stored list.
                            onCategories(null);
                        }
                    }

                    @Override
                    protected CategoryResponse parseResponse(String rawJson, boolean isFailure) {
                        // Failure bodies are parsed the same way, but onFailure ignores the
                        // result.
                        return new Gson().fromJson(rawJson, CategoryResponse.class);
                    }
                });
    }

    /**
     * A new category code replaces the list kept on the device; a new alert code shows the alert
     * once. Without an answer the list kept on the device is shown.
     */
    void onCategories(CategoryResponse response) {
        // Only status 1 with a list counts as an answer.
        if (response == null || response.getStatus() != 1 || response.getCategoryList() == null) {
            // enqueueSnack's order: the message, its colour, how long it stays
            drawerCallbacks.setActionState(R.string.t_no_internet, R.color.snack_alert, 2000);
            show(store.load());
            return;
        }
        // The codes are compared, not the lists, so the store is written only when the server
        // signals a change. For example, with stored code 4 and received code 5, the list is saved
        // and 5 is stored; receiving 5 again skips the write.
        if (response.getCategoryCode() != appData.getCategoryCode()) {
            store.save(response.getCategoryList());
            appData.setCategoryCode(response.getCategoryCode());
        }
        // serverList is set even when the store was not rewritten, since it carries the latest
        // counts.
        serverList = response.getCategoryList();
        show(serverList);

        // The alert code is stored before the dialog shows, so each new code shows once even if
        // dismissed at once. A changed code arriving without a notification leaves the stored code
        // as it was, so a later reply that has one still shows it.
        if (response.getAlertCode() != appData.getAlertCode() && response.getAlertNotification() != null) {
            appData.setAlertCode(response.getAlertCode());
            showAlert(response.getAlertNotification());
        }
    }

    /**
     * Mode 0 shows the favorites first and leaves the hidden ones out; mode 2 shows them all.
     */
    private void show(List<CategoryModel> categories) {
        // The marks are loaded once per call and matched by item id. The list items are changed in
        // place, so after this serverList itself carries the marks.
        List<CategoryModel> marked = store.load();
        List<CategoryModel> favorites = new ArrayList<>();
        List<CategoryModel> others = new ArrayList<>();
        for (CategoryModel category : categories) {
            for (CategoryModel kept : marked) {
                if (kept.getItemId() == category.getItemId()) {
                    category.setFavoriteStatus(kept.getFavoriteStatus());
                    category.setHiddenStatus(kept.getHiddenStatus());
                }
            }
            // In mode 2 every category is kept and none is moved forward, so that list keeps the
            // order it was passed in.
            if (mode == 2 || !category.isHidden()) {
                (mode == 0 && category.isFavorite() ? favorites : others).add(category);
            }
        }
        // favorites now holds the favorites followed by the rest, each group in its original
        // order. For example, A, B*, C, D* (star meaning favorite) becomes B, D, A, C.
        favorites.addAll(others);
        // The empty text is set only here, so before the first show the empty view shows the
        // layout's own text.
        emptyView.setText(R.string.txt_no_categories);
        // Only mode 2 hands the store to the adapter; mode 0 passes null.
        listView.setAdapter(new CategoryAdapter(getActivity(), favorites, mode == 2 ? store : null));
    }

    /**
     * A negative button is always present, with the server's label or the default close text, so
     * the dialog can always be dismissed.
     */
    private void showAlert(final NotificationModel alert) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(alert.getTitle())
                .setMessage(alert.getDesc())
                .setNegativeButton(alert.getNegativeBtn() != null ? alert.getNegativeBtn() : getString(R.string.btn_close), null);
        if (alert.hasPositiveBtn()) {
            builder.setPositiveButton(alert.getPositiveBtn(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the two known actions do anything; for any other action the positive
                    // button just closes the dialog.
                    switch (alert.getAction()) {
                        case NotificationModel.ACTION_OPEN_APP_STORE:
                            appData.openAppStoreLink(alert.getGooglePlayAppUrl(), alert.getGooglePlayWebUrl());
                            break;
                        case NotificationModel.ACTION_OPEN_LINK:
                            appData.openBrowser(alert.getGooglePlayWebUrl());
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        builder.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item is taken at the tapped position, so it matches the sorted and
        // filtered list as shown, not the server's order.
        CategoryModel category = (CategoryModel) parent.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), MessageActivity.class);
        intent.putExtra("mode", 0);
        intent.putExtra("cid", category.getItemId());
        intent.putExtra("title", category.getItemTitle());
        // request 1: MainActivity reloads the list when the messages screen returns
        getActivity().startActivityForResult(intent, 1);
        getActivity().overridePendingTransition(R.anim.activity_slide_in_from_right, R.anim.activity_slide_out_to_right);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // the open drawer brings its own empty menu and title
        if (!drawerCallbacks.isDrawerOpen()) {
            inflater.inflate(R.menu.category_list, menu);
            // the drawer's title view off, the screen's own title back
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setDisplayShowTitleEnabled(true);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The filter item opens MiscActivity in its mode 0 with the same request code 1, so the
        // host's result handling reloads the list after it as well.
        if (item.getItemId() == R.id.m_cat_pref) {
            Intent intent = new Intent(getActivity(), MiscActivity.class);
            intent.putExtra("mode", 0);
            getActivity().startActivityForResult(intent, 1);
            getActivity().overridePendingTransition(R.anim.activity_slide_in_from_right, R.anim.activity_slide_out_to_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
