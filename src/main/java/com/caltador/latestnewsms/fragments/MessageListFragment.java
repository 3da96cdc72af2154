/*
 * Holds one message list in the messages field and shows it through an ArrayAdapter whose rows are
 * drawn by bindItem. reloadContent fills the list: modes 2 and 3 read MessageDao at once, while
 * modes 0 and 1 call request. request asks the messages endpoint for a page and merges the
 * device's marks into the items before adding them. Scrolling to the end calls loadNextPage, and
 * the host's PaginationModel, reached through PageCallback, keeps the page reached and the page
 * count between calls. The add, insert, update and remove methods let the host edit the list in
 * place.
 */
package com.caltador.latestnewsms.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltador.latestnewsms.AppData;
import com.caltador.latestnewsms.R;
import com.caltador.latestnewsms.dao.MessageDao;
import com.caltador.latestnewsms.dialogs.ListCallback;
import com.caltador.latestnewsms.dialogs.PageCallback;
import com.caltador.latestnewsms.helper.RequestManager;
import com.caltador.latestnewsms.helpers.DatabaseHelper;
import com.caltador.latestnewsms.models.MessageModel;
import com.caltador.latestnewsms.models.MessageResponse;
import com.caltador.latestnewsms.models.PaginationModel;
import com.caltador.latestnewsms.models.SettingsModel;
import com.caltador.latestnewsms.ui.ExpandableTextView;
import com.caltador.latestnewsms.utils.LogTagHelper;
import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * The messages of a screen: mode 0 a category's (cid) and 1 a search's from the server, a page at a
 * time; 2 the favorites and 3 the user's own messages from the device. A tap opens the message view.
 */
public class MessageListFragment extends Fragment {
    static final String TAG = LogTagHelper.makeLogTag("MessageListFragment");

    // what the status line says: 0 the messages are shown, 1 they are loading, 2 there are none
    public static final int STATE_SHOWN = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_EMPTY = 2;

    protected int mode;
    protected int cid;
    protected String title;
    /**
     * The words sent in mode 1; a search screen without them waits, and each new search replaces
     * them.
     */
    protected String query;

    /**
     * Final and handed to the ArrayAdapter, so the adapter reads this very list. It must be
     * changed in place and then followed by notifyDataSetChanged, which onContentChanged does.
     */
    protected final ArrayList<MessageModel> messages = new ArrayList<>();
    /**
     * Passed with each row's position to ExpandableTextView. It is cleared together with the list
     * in clearContent, so states do not carry over to other messages at the same positions.
     */
    protected final SparseBooleanArray collapsedStates = new SparseBooleanArray();

    protected AppData appData;
    protected MessageViewListener viewListener;
    protected PageCallback pageCallback;
    protected ListCallback listCallback;
    private MessageSelectionListener selectionListener;

    protected TextView statusText;
    private ArrayAdapter<MessageModel> adapter;
    private EditText searchText;

    // the first load has been started; later views show what is held
    protected boolean started = false;
    /**
     * True while a request is out, so scroll events that keep firing at the end start only one
     * request.
     */
    protected boolean loading = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each cast fails at attach if the host lacks one of the four interfaces.
        viewListener = (MessageViewListener) context;
        pageCallback = (PageCallback) context;
        listCallback = (ListCallback) context;
        selectionListener = (MessageSelectionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appData = (AppData) getActivity().getApplicationContext();
        // The arguments are required, since args is used without a null check.
        Bundle args = getArguments();
        mode = args.getInt("mode");
        title = args.getString("title");
        cid = args.getInt("cid");
        query = args.getString("query");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_message_list, container, false);
        statusText = (TextView) v.findViewById(R.id.tv_status);
        ListView listView = (ListView) v.findViewById(R.id.lv_messages);
        // Resource 0 is given because getView inflates item_message itself and never uses the
        // adapter's default layout.
        adapter = new ArrayAdapter<MessageModel>(getActivity(), 0, messages) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                // A recycled row is bound again in full, so bindItem must set every view it
                // touches.
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.item_message, parent, false);
                }
                bindItem(row, position);
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectionListener.openMessage(position, mode == 1 ? query : null);
            }
        });
        // the end of the list asks for the next page
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // onScroll fires on every scroll step and layout, so this test holds repeatedly at
                // the end; the checks in loadNextPage stop repeat requests. For example, first 15
                // and visible 5 with total 20 asks for more.
                if (total > 0 && first + visible >= total) {
                    loadNextPage();
                }
            }
        });

        if (mode == 1) {
            v.findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
            searchText = (EditText) v.findViewById(R.id.et_search);
            searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    // Any editor action, including the enter key's, runs the search and is
                    // consumed.
                    search();
                    return true;
                }
            });
            v.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    search();
                }
            });
        }
        if (title != null) {
            getActivity().setTitle(title);
        }

        // started survives while the fragment is kept but its view is destroyed and rebuilt, as on
        // return from the message view, so the held list is reused instead of being loaded again.
        if (!started) {
            started = true;
            // each list starts from its first page
            pageCallback.setPaginationModel(new PaginationModel());
            reloadContent();
        } else {
            // back from the message view, which may have changed the marks
            if (mode != 3) {
                dao().applyMarks(messages);
            }
            onContentChanged();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        appData.trackScreen(getString(mode == 3 ? R.string.TAG_MY_MSG_LIST : R.string.TAG_MESSAGE_LIST));
    }

    private void search() {
        String words = searchText.getText().toString().trim();
        // Blank words change nothing, so the previous results and query stay.
        if (words.length() > 0) {
            query = words;
            viewListener.resetActionBar();
            // Clearing first makes request show the loading state, since it does so only over an
            // empty list.
            clearContent();
            // A fresh pagination makes the reload below ask for the first page's worth only.
            pageCallback.setPaginationModel(new PaginationModel());
            reloadContent();
        }
    }

    /** Shows a message and its counts and marks in a row of the list or a page of the view. */
    protected void bindItem(View item, int position) {
        MessageModel message = messages.get(position);
        ((ExpandableTextView) item.findViewById(R.id.etv_message))
                .bindMessage(message, collapsedStates, position, appData.loadSettings(false));
        // the user's own messages show their title (kept as the category)
        String info = mode == 3 ? (message.getCategory() == null ? "" : message.getCategory())
                : appData.getString(R.string.txt_counts, message.getLikeCount(), message.getHateCount())
                + (message.isRead() ? appData.getString(R.string.txt_read) : "")
                + (message.isFavorite() ? appData.getString(R.string.txt_favorite) : "");
        ((TextView) item.findViewById(R.id.tv_info)).setText(info);
    }

    /** Loads again all that has been shown: every page so far from the server, or the device's messages. */
    public void reloadContent() {
        // Modes 2 and 3 load everything at once, so a one-page pagination sized to the list is
        // built. loadNextPage then does nothing, because it serves only modes below 2.
        if (mode >= 2) {
            messages.clear();
            messages.addAll(mode == 2 ? dao().loadFavorites() : dao().loadMyMessages());
            PaginationModel pages = new PaginationModel();
            pages.populate(messages.size());
            pageCallback.setPaginationModel(pages);
            onContentChanged();
            showBanner();
        } else if (mode == 0 || query != null) {
            PaginationModel pages = pageCallback.getPaginationModel();
            // A single request fetches again every page reached so far. For example, page 3 at 20
            // per page asks for page 1 with 60 per page, so the list stays as long as before.
            request(1, pages.getPage() * pages.getPerPage(), true);
        } else {
            // a search waits for its words
            onContentChanged();
        }
    }

    /** At the end of what is shown: the server's next page, if there is one. */
    protected void loadNextPage() {
        PaginationModel pages = pageCallback.getPaginationModel();
        // A request needs none already out, a server mode, a pagination and a page below the
        // total. For example, page 2 of 5 asks for page 3 at the current per-page size.
        if (!loading && mode < 2 && pages != null && pages.getPage() < pages.getTotalPages()) {
            request(pages.getPage() + 1, pages.getPerPage(), false);
        }
    }

    /**
     * Asks the server for a page of messages with the settings' filter. A reload replaces the
     * messages and keeps the page reached; a next page is added and becomes the pagination.
     */
    private void request(int page, int perPage, final boolean reload) {
        // Set before the request goes out, so scroll events in the meantime do not start another.
        loading = true;
        // The loading text shows only over an empty list; a next page loads beneath the rows
        // already shown.
        if (messages.isEmpty()) {
            setItemState(STATE_LOADING);
        }
        SettingsModel settings = appData.loadSettings(false);
        RequestParams params = new RequestParams();
        if (mode == 1) {
            params.put("query", query);
        } else {
            params.put("cid", cid);
        }
        params.put("page", page);
        params.put("per_page", perPage);
        params.put("language", settings.getLanguage());
        params.put("family_filter", settings.getFamilyFilter());
        params.put("purity", settings.getPurity());
        params.put("sort", settings.getSort());

        RequestManager.getInstance(appData).get(appData, RequestManager.getBaseUrl() + "messages", params,
                new BaseJsonHttpResponseHandler<MessageResponse>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String body, MessageResponse response) {
                        loading = false;
                        if (response == null || response.getStatus() != 1 || response.getMessageList() == null) {
                            onLoadFailed();
                            return;
                        }
                        PaginationModel pages = pageCallback.getPaginationModel();
                        // After a reload the held pagination keeps its page and per-page values,
                        // and only the totals are taken, with the page count worked out from the
                        // real page size. For example, 45 messages at 20 per page give ceil(2.25)
                        // = 3 pages, and 0 messages still give 1.
                        if (reload) {
                            messages.clear();
                            int total = response.getPagination().getTotalCount();
                            pages.setTotalCount(total);
                            pages.setTotalPages(Math.max(1, (int) Math.ceil(total / (double) pages.getPerPage())));
                        } else {
                            // A next page's own pagination replaces the held one, so its page
                            // number becomes the page reached.
                            pageCallback.setPaginationModel(response.getPagination());
                        }
                        // The read and favorite marks held on the device are merged into the
                        // server's items before they are shown.
                        dao().applyMarks(response.getMessageList());
                        messages.addAll(response.getMessageList());
                        onContentChanged();
                        if (!reload) {
                            onPageLoaded();
                        }
                        showBanner();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error, String body,
                                          MessageResponse response) {
                        Log.e(TAG, "Messages not loaded", error);
                        loading = false;
                        onLoadFailed();
                    }

                    @Override
                    protected MessageResponse parseResponse(String body, boolean isFailure) {
                        // Failure bodies are not parsed, so onFailure always receives a null
                        // response.
                        return isFailure ? null : new Gson().fromJson(body, MessageResponse.class);
                    }
                });
    }

    private void onLoadFailed() {
        // When items are already shown, a failure keeps them and only the snack reports it.
        if (messages.isEmpty()) {
            setItemState(STATE_EMPTY);
        }
        viewListener.setActionState(R.string.s_load_failed, R.color.snack_alert, 0);
    }

    /** A next page has been added. */
    protected void onPageLoaded() {
        viewListener.onPageEnd();
    }

    protected void showBanner() {
        // The banner is asked for only while the device is online.
        if (appData.isConnected()) {
            viewListener.maybeShowBanner();
        }
    }

    /** The messages have changed: show them again. */
    protected void onContentChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // An empty list counts as "none" only when there was something to look for. For example, a
        // search with no query yet shows no status line rather than saying there are no messages.
        setItemState(messages.isEmpty() && (mode != 1 || query != null) ? STATE_EMPTY : STATE_SHOWN);
    }

    /**
     * A new MessageDao on the shared helper's database is built on every call, and nothing is held
     * between calls.
     */
    protected MessageDao dao() {
        return new MessageDao(DatabaseHelper.getInstance(appData).getWritableDatabase());
    }

    public void clearContent() {
        messages.clear();
        collapsedStates.clear();
        onContentChanged();
    }

    public void removeItem(int position) {
        // Positions out of range are ignored rather than thrown.
        if (position >= 0 && position < messages.size()) {
            messages.remove(position);
            onContentChanged();
        }
    }

    /**
     * Appends at the end, building the item with MessageDao.myMessage.
     */
    public void addMessage(int dbId, String title, int contentId, String source, int category, String date,
                           String contribution, String content) {
        messages.add(MessageDao.myMessage(dbId, title, category, contribution, content));
        onContentChanged();
    }

    public void insertMessage(int dbId, String title, int contentId, String source, int category, String date,
                              String contribution, String content, int position) {
        // position may equal the list's size, which appends; anything beyond that makes ArrayList
        // throw.
        messages.add(position, MessageDao.myMessage(dbId, title, category, contribution, content));
        onContentChanged();
    }

    public void updateMessage(int dbId, String title, int contentId, String source, int category, String date,
                              String contribution, String content, int position) {
        // position must be an existing index; unlike removeItem, no range check is made here, so
        // ArrayList throws for any other value.
        messages.set(position, MessageDao.myMessage(dbId, title, category, contribution, content));
        onContentChanged();
    }

    /** One of STATE_SHOWN, STATE_LOADING and STATE_EMPTY. */
    public void setItemState(int state) {
        // Before onCreateView the status view is null, so a state set then is dropped and appears
        // only at the next call.
        if (statusText != null) {
            statusText.setVisibility(state == STATE_SHOWN ? View.GONE : View.VISIBLE);
            // For STATE_SHOWN the text is set to the no-messages string but stays hidden.
            statusText.setText(state == STATE_LOADING ? R.string.txt_loading : R.string.txt_no_messages);
        }
    }
}
