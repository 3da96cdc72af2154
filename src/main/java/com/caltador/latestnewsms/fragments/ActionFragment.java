/*
 * Drives the bottom snack bar and one promoted action button for the hosting activity.
 * enqueueSnack adds a SnackModel to a queue, and showNextSnack sets its text and colour, slides
 * the bar in if hidden, and posts a timer for the message duration plus 3000 ms. When that timer
 * fires it shows the next queued message or hides the bar. A sequence counter lets a timer tell
 * whether a newer message took over after it was posted. The promoted action id is static and is
 * saved in the instance state. Action 0 gives the button a filter icon and opens the filter dialog
 * on click. animatePromoted shows or hides the button depending on the screen number.
 */
package com.caltador.latestnewsms.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltador.latestnewsms.AppData;
import com.caltador.latestnewsms.R;
import com.caltador.latestnewsms.dialogs.FilterDialogFragment;
import com.caltador.latestnewsms.models.SnackModel;
import com.caltador.latestnewsms.utils.LogTagHelper;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Represents the snackbar to show a message that disappears after certain amount of time.
 * <p/>
 * Messages can be queued and will be shown in order. The time of each snack is determined by its SnackModel.
 */
public class ActionFragment extends Fragment implements View.OnClickListener {
    static final String TAG = LogTagHelper.makeLogTag("ActionFragment");

    // holds the current promoted action
    private static int currentAction = -1;

    private Context context;

    private AppData appData;

    private ActionCallbacks callbacks;

    ImageButton promotedButton;

    // snack bar views
    RelativeLayout snackBar;
    private TextView snackMessage;
    private Handler handler;
    GestureDetectorCompat gestureDetector;

    /**
     * Holds only messages not yet displayed: showNextSnack polls the current one out, so the queue
     * is empty while a single snack is on screen.
     */
    final Queue<SnackModel> snackQueue = new ArrayDeque<>();

    /**
     * Incremented once per displayed message. Each posted timer captures the value current when it
     * was posted and compares it later.
     */
    final AtomicInteger snackSequence = new AtomicInteger();
    /**
     * True from the start of showSnackBar until hideSnackBar runs, not from the end of either
     * animation.
     */
    boolean snackShowing = false;

    // flag to indicate whether the promoted button item is shown or not
    private boolean promotedShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        // The cast assumes the application object is an AppData; otherwise onCreate throws
        // ClassCastException.
        appData = (AppData) context.getApplicationContext();

        if (savedInstanceState != null) {

            // currentAction is static, so this overwrites the value for every instance. Only the
            // id that onClick switches on is restored; the button is not shown again here.
            currentAction = savedInstanceState.getInt("action");
        }

        // A Handler created here binds to the looper of the thread running onCreate, so delayed
        // snack timers run on that thread and may touch views.
        handler = new Handler();
        gestureDetector = new GestureDetectorCompat(context, new SnackGestureListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_actions,
                container, false);

        promotedButton = (ImageButton) v.findViewById(R.id.ib_promoted_action);
        // Starts hidden whatever currentAction holds. Only setPromotedAction or animatePromoted
        // make it visible.
        promotedButton.setVisibility(View.GONE);
        promotedButton.setOnClickListener(this);

        // instantiate the snack bar
        snackBar = (RelativeLayout) v.findViewById(R.id.snack_bar);
        snackBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true consumes every touch on the bar, so touches never reach views
                // behind it. Each event is passed to the gesture detector first.
                return true;
            }
        });
        snackMessage = (TextView) v.findViewById(R.id.snack_message);

        // don't forget to return the view.
        return v;
    }

    /**
     * Sets the promoted action; action 0 shows the filter button.
     */
    public void setPromotedAction(int actionId) {

        currentAction = actionId;

        // Only id 0 changes the button. Any other id is still stored, which makes onClick do
        // nothing, but the button keeps its current image and visibility.
        switch (currentAction) {
            case 0:
                promotedButton.setImageResource(R.drawable.ai_filter);

                promotedButton.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (currentAction) {
            case 0:

                DialogFragment filterDialogFragment = new FilterDialogFragment();

                filterDialogFragment.setCancelable(true);

                Bundle args = new Bundle();
                args.putString("last_screen", getString(R.string.TAG_CATEGORY));

                filterDialogFragment.setArguments(args);

                // Shown through the activity's fragment manager, not this fragment's child
                // manager, under the TAG_D_FILTER tag.
                filterDialogFragment.show(getActivity().getSupportFragmentManager(),
                        getString(R.string.TAG_D_FILTER));

                appData.trackEvent(getString(R.string.ga_c_actions),
                        getString(R.string.ga_a_open),
                        getString(R.string.action_filter_pref));
                break;

            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement ActionCallbacks. Otherwise the error is logged and
            // a new ClassCastException is thrown, failing the attach.
            callbacks = (ActionCallbacks) context;
        } catch (ClassCastException ex) {
            Log.e(TAG, "Fragment detached, no callbacks found!", ex);
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("action", currentAction);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        callbacks = null;
        // Drops pending snack timers, so no queued showNextSnack runs getResources on a detached
        // fragment, which would throw IllegalStateException.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Queues a message and shows it right away when it is the only one in the queue.
     */
    public void enqueueSnack(int messageId, int colorId, int duration) {
        snackQueue.add(new SnackModel(messageId, colorId, duration));

        // Because showNextSnack polls at once, the queue is empty again after each call, so a
        // message enqueued while another is on screen replaces it right away. For example, A is
        // shown as sequence 1, then B is enqueued and becomes sequence 2; A's timer later finds 1
        // ≠ 2 and leaves the bar up for B.
        if (snackQueue.size() == 1) {
            showNextSnack();
        }
    }

    /**
     * Forcefully dismiss the snack bar.
     */
    public void dismissSnack() {
        // Does nothing when the bar is already hidden, and pending timers are cancelled only when
        // it was showing.
        if (snackShowing) {

            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            hideSnackBar();
        }
    }

    /**
     * show the next message in the queue.
     */
    final void showNextSnack() {
        // poll returns null on an empty queue, which would fail on the next line. Both callers
        // check first, enqueueSnack by size 1 and the timer by size > 0.
        final SnackModel snackModel = snackQueue.poll();

        final int sequence = snackSequence.incrementAndGet();

        snackMessage.setText(getResources().getString(snackModel.getMessage()));
        snackMessage.setTextColor(getResources().getColor(snackModel.getColor()));

        // When the bar is already up, only its text and colour change; the slide-in is not
        // replayed.
        if (!snackShowing) {
            showSnackBar();
        }

        // The delay adds a fixed 3000 ms to the model's duration. For example, a duration of 2000
        // keeps the message for 5000 ms.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (snackQueue.size() > 0) {
                    showNextSnack();
                } else {
                    // Hides only when no newer message was shown after this timer was posted, and
                    // only when nothing else has hidden the bar already.
                    if (sequence == snackSequence.get() && snackShowing) {

                        hideSnackBar();
                    }
                }
            }
        }, snackModel.getDuration() + 3000);
    }

    /**
     * Method that will load the snack and animate it to the viewable area.
     */
    public void showSnackBar() {
        snackShowing = true;

        // Kept INVISIBLE until onAnimationStart, so the bar first appears already in motion.
        snackBar.setVisibility(View.INVISIBLE);

        Animation slideInBottom = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.action_slide_in_from_bottom);

        slideInBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                snackBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        snackBar.startAnimation(slideInBottom);
    }

    /**
     * Slides down the snack message to the bottom of the viewable area.
     */
    public void hideSnackBar() {
        // Cleared before the slide-out, while the bar stays on screen until onAnimationEnd sets it
        // GONE.
        snackShowing = false;

        Animation slideOutBottom = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.action_slide_out_to_bottom);

        slideOutBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                snackBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        snackBar.startAnimation(slideOutBottom);
    }


    /**
     * Shows (screens 0 and 2) or hides (screens 1 and 3) the promoted button with an animation.
     */
    public void animatePromoted(final int screen) {
        // promotedShown makes repeated calls for the same state do nothing. For example, screen 0
        // twice animates only once. Screen numbers other than 0 to 3 change nothing.
        if ((screen == 0 || screen == 2) && !promotedShown) {
            promotedShown = true;

            Animation anim;

            if (screen == 0) {
                anim = AnimationUtils.loadAnimation(context, R.anim.action_zoom_in);
            } else {
                anim = AnimationUtils.loadAnimation(context, R.anim.action_slide_in_from_bottom);
            }

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    promotedButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            promotedButton.startAnimation(anim);
        } else if ((screen == 1 || screen == 3) && promotedShown) {
            promotedShown = false;

            Animation anim;

            if (screen == 1) {
                anim = AnimationUtils.loadAnimation(context, R.anim.action_zoom_out);
            } else {
                anim = AnimationUtils.loadAnimation(context, R.anim.action_slide_out_to_bottom);
            }

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    promotedButton.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            promotedButton.startAnimation(anim);

            // Hides the snack bar along with the button. Its pending timer still fires later, but
            // it then finds snackShowing false and does not hide the bar again.
            if (snackShowing) {
                hideSnackBar();
            }
        }
    }
}
