/*
 * Shows one message per page of a ViewPager over the inherited messages list, starting at the
 * position passed in the arguments. Page changes and content changes both end in onMessageShown.
 * That method marks the message read when the auto-read setting asks for it, updates the like,
 * hate and favorite labels, and asks for the next page once the last message is on screen. Button
 * taps act on messages.get(position), so the position field must always point at the page being
 * shown. Ratings go to the server first and are stored through dao() only after a status of 1.
 */
package com.caltador.latestnewsms.fragments;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caltador.latestnewsms.R;
import com.caltador.latestnewsms.helper.RequestManager;
import com.caltador.latestnewsms.models.BaseResponse;
import com.caltador.latestnewsms.models.MessageModel;
import com.caltador.latestnewsms.models.SettingsModel;
import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * One message at a time, paging through the list it was opened from (the same mode, category or
 * search) from the given position, and loading the server's next page at its end. On a message:
 * copy, share, like or hate once, favorite on and off; read marks as the auto-read setting says.
 */
public class MessageViewFragment extends MessageListFragment implements View.OnClickListener {

    /**
     * Index in messages of the message on screen. Every button reads it, and onContentChanged
     * clamps it to the end of the list. Inside the adapter methods the position parameter shadows
     * this field.
     */
    private int position;
    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    private Button likeButton, hateButton, favoriteButton;
    // a like or hate on its way to the server
    private boolean rating = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be made with arguments holding position, because getArguments() is
        // read here without a null check.
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_message_view, container, false);
        statusText = (TextView) v.findViewById(R.id.tv_status);
        pager = (ViewPager) v.findViewById(R.id.vp_messages);
        // getCount follows messages.size(), so messages appended by loadNextPage become swipeable
        // after the next notifyDataSetChanged.
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return messages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a ScrollView around one item_message view, so a long message
                // scrolls inside its own page.
                ScrollView page = new ScrollView(container.getContext());
                View item = LayoutInflater.from(container.getContext()).inflate(R.layout.item_message, page, false);
                page.addView(item);
                bindItem(item, position);
                TextView info = (TextView) item.findViewById(R.id.tv_info);
                // Puts the page's place in the list in front of whatever bindItem already wrote to
                // tv_info: the third of 20 messages passes 3 and 20 to txt_position.
                info.setText(getString(R.string.txt_position, position + 1, messages.size()) + info.getText());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object page) {
                container.removeView((View) page);
            }

            @Override
            public boolean isViewFromObject(View view, Object page) {
                return view == page;
            }

            @Override
            public int getItemPosition(Object page) {
                // the pages are made again, so that they show the latest counts and marks
                return POSITION_NONE;
            }
        };
        pager.setAdapter(pagerAdapter);
        // Fires both on swipes and on setCurrentItem, so position is updated before onMessageShown
        // reads it.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int selected) {
                position = selected;
                onMessageShown();
            }
        });

        v.findViewById(R.id.btn_copy).setOnClickListener(this);
        v.findViewById(R.id.btn_share).setOnClickListener(this);
        likeButton = (Button) v.findViewById(R.id.btn_like);
        hateButton = (Button) v.findViewById(R.id.btn_hate);
        favoriteButton = (Button) v.findViewById(R.id.btn_favorite);
        likeButton.setOnClickListener(this);
        hateButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        if (mode == 3) {
            // the user's own messages take no like, hate or favorite
            likeButton.setVisibility(View.GONE);
            hateButton.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.GONE);
        }
        if (title != null) {
            getActivity().setTitle(title);
        }

        // started is inherited. The first view loads the list; a view made again for the same
        // fragment reuses the messages it already holds and only refreshes the pager.
        if (!started) {
            started = true;
            reloadContent();
        } else {
            onContentChanged();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        appData.trackScreen(getString(R.string.TAG_MESSAGE_VIEW));
    }

    @Override
    protected void onContentChanged() {
        super.onContentChanged();
        // This can run before onCreateView has built the pager, and then there is nothing to
        // refresh.
        if (pagerAdapter == null) {
            return;
        }
        pagerAdapter.notifyDataSetChanged();
        if (!messages.isEmpty()) {
            // A shrunken list pulls the position back to its last message: position 25 with 20
            // messages becomes 19. An empty list leaves the position and the button labels as they
            // were.
            position = Math.min(position, messages.size() - 1);
            // Moving the pager reaches onMessageShown through onPageSelected. When the page is
            // already right, it is called here instead, so the labels and read mark follow the new
            // data either way.
            if (pager.getCurrentItem() != position) {
                pager.setCurrentItem(position, false);
            } else {
                onMessageShown();
            }
        }
    }

    @Override
    protected void onPageLoaded() {
        super.onPageLoaded();
        // the list gets the same pages
        listCallback.reloadContent(1);
    }

    private void onMessageShown() {
        // Callers only come here with a non-empty list and a position inside it.
        MessageModel message = messages.get(position);
        if (appData.loadSettings(false).getAutoRead() == SettingsModel.AUTOREAD_VIEWED) {
            markRead(message);
        }
        likeButton.setText(message.isLiked() ? R.string.btn_liked : R.string.btn_like);
        hateButton.setText(message.isHated() ? R.string.btn_hated : R.string.btn_hate);
        favoriteButton.setText(message.isFavorite() ? R.string.btn_unfavorite : R.string.btn_favorite);
        // Showing the last loaded message asks for more: with 20 loaded, reaching position 19
        // calls loadNextPage.
        if (position == messages.size() - 1) {
            loadNextPage();
        }
    }

    private void markRead(MessageModel message) {
        // Only unread messages outside mode 3 are marked, so each is stored once. The rebuild that
        // follows cannot mark it again, because isRead is now true.
        if (mode != 3 && !message.isRead()) {
            message.setRead(true);
            dao().saveRead(message.getId());
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // With no message loaded, every button does nothing.
        if (messages.isEmpty()) {
            return;
        }
        MessageModel message = messages.get(position);
        // Type 0 messages share only content; other types add content2 after two blank lines.
        String text = message.getType() == 0 ? message.getContent()
                : message.getContent() + "\n\n\n" + message.getContent2();
        switch (v.getId()) {
            case R.id.btn_copy:
                appData.copyToClipboard(text);
                // The clipboard is written even for empty text, but the copied snack shows only
                // when there was text.
                if (text.length() > 0) {
                    viewListener.setActionState(R.string.s_copied, R.color.snack_done, 0);
                }
                // Copying counts as sharing for the AUTOREAD_SHARED setting.
                markShared(message);
                break;
            case R.id.btn_share:
                appData.shareText(getActivity(), R.string.btn_share, text);
                markShared(message);
                break;
            case R.id.btn_like:
                rate(message, 1);
                break;
            case R.id.btn_hate:
                rate(message, 0);
                break;
            case R.id.btn_favorite:
                // Favorite toggles with no server call: the flag is flipped in memory and stored
                // through saveFavorite.
                message.setFavorite(!message.isFavorite());
                dao().saveFavorite(message);
                viewListener.setActionState(message.isFavorite() ? R.string.s_favorite_on : R.string.s_favorite_off,
                        R.color.snack_done, 0);
                if (mode == 2 && !message.isFavorite()) {
                    // it leaves the favorites, here and in the list
                    listCallback.removeItem(position, 1);
                    // The list drops the item before this pager drops the same position, so both
                    // remove the same message.
                    removeItem(position);
                } else {
                    // Otherwise the pages and the favorite label are redrawn with the new state.
                    onContentChanged();
                }
                break;
        }
    }

    private void markShared(MessageModel message) {
        // Both copy and share lead here; the message is marked only when auto-read is set to
        // shared.
        if (appData.loadSettings(false).getAutoRead() == SettingsModel.AUTOREAD_SHARED) {
            markRead(message);
        }
    }

    /** A message takes one like (1) or hate (0): sent to the server, then kept on the device. */
    private void rate(final MessageModel message, final int feedback) {
        // isRated is checked before the pending flag, so a tap on an already rated message always
        // gets its snack.
        if (message.isRated()) {
            viewListener.setActionState(R.string.s_rated_already, R.color.snack_alert, 0);
            return;
        }
        // While a request is on its way, further taps are ignored silently, so a double tap sends
        // one rating.
        if (rating) {
            return;
        }
        rating = true;
        RequestParams params = new RequestParams();
        params.put("id", message.getId());
        params.put("feedback", feedback);
        RequestManager.getInstance(appData).post(appData, RequestManager.getBaseUrl() + "message_feedback", params,
                new BaseJsonHttpResponseHandler<BaseResponse>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String body, BaseResponse response) {
                        // The pending flag is cleared first on every outcome, so the buttons work
                        // again.
                        rating = false;
                        // A missing body or a status other than 1 counts as a refusal: the message
                        // stays unrated and nothing is stored.
                        if (response == null || response.getStatus() != 1) {
                            viewListener.setActionState(R.string.s_rate_failed, R.color.snack_alert, 0);
                            return;
                        }
                        if (feedback == 1) {
                            message.setLiked();
                        } else {
                            message.setHated();
                        }
                        // The rating is kept on the device only after the server accepted it.
                        dao().saveFeedback(message.getId(), feedback);
                        viewListener.setActionState(feedback == 1 ? R.string.s_liked : R.string.s_hated,
                                R.color.snack_done, 0);
                        onContentChanged();
                        // the list shows the new counts
                        listCallback.reloadContent(1);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error, String body,
                                          BaseResponse response) {
                        Log.e(TAG, "Feedback not sent", error);
                        rating = false;
                        viewListener.setActionState(R.string.s_rate_failed, R.color.snack_alert, 0);
                    }

                    @Override
                    protected BaseResponse parseResponse(String body, boolean isFailure) {
                        // Failure bodies are never parsed, so response in onFailure is always
                        // null.
                        return isFailure ? null : new Gson().fromJson(body, BaseResponse.class);
                    }
                });
    }
}
