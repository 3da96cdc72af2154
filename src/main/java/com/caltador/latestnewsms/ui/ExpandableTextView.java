/*
 * A RelativeLayout that shows a text view cut to a maximum line count, with a button that animates
 * between the collapsed and full heights. onFinishInflate binds both children by id, so it must
 * run before bindMessage or setText. bindMessage applies the settings and restores this position's
 * state from a shared SparseBooleanArray, then setText flags a remeasure. onMeasure records the
 * full and collapsed heights and decides whether the button shows. onClick flips the state, stores
 * it back in the array and animates to the recorded height.
 */
package com.caltador.latestnewsms.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltador.latestnewsms.R;
import com.caltador.latestnewsms.models.MessageModel;
import com.caltador.latestnewsms.models.SettingsModel;

public class ExpandableTextView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = ExpandableTextView.class.getSimpleName();

    protected TextView contentText;
    protected Button expandButton;
    int contentOffset;

    private int maxLines;
    int animationDuration;
    float fadeAlpha;
    /**
     * Set by setText so that only the next visible measure pass redoes the full/collapsed
     * measurement.
     */
    private boolean needsRemeasure;
    /**
     * Full text height and the collapsed view height, both set in onMeasure and used as animation
     * targets in onClick.
     */
    private int fullTextHeight;
    private int collapsedHeight;
    private boolean collapsed = true;
    private boolean autoExpand = false;
    private final String readMoreText = getResources().getString(R.string.txt_readmore);
    private final String hideText = getResources().getString(R.string.txt_hide);
    /**
     * Per-position collapsed flags supplied by bindMessage, so state follows the position when
     * this view is rebound.
     */
    private SparseBooleanArray collapsedStates;
    private int position;

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    @Override
    public void onClick(View view) {
        // Nothing happens while the button is hidden, which is the case for short text or
        // auto-expand.
        if (expandButton.getVisibility() == View.VISIBLE) {
            collapsed = !collapsed;
            expandButton.setText(collapsed ? readMoreText : hideText);

            if (collapsedStates != null) {
                collapsedStates.put(position, collapsed);
            }

            Animation anim;
            if (collapsed) {
                // Collapsing animates back to the collapsedHeight recorded by onMeasure.
                anim = new ExpandAnimation(this, this, getHeight(), collapsedHeight);
            } else {
                // Expanding adds the hidden part of the text: at height 400 with a 300 px text
                // view and 500 px full text, the target is 400 + 500 - 300 = 600.
                anim = new ExpandAnimation(this, this, getHeight(), getHeight() + fullTextHeight - contentText.getHeight());
            }

            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    setViewAlpha(contentText, fadeAlpha);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Cancels any running animation first, so a quick second click starts from the current
            // state.
            clearAnimation();
            startAnimation(anim);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The flag is cleared only past this point, so text set while the view is GONE keeps the
        // remeasure pending.
        if (!needsRemeasure || getVisibility() == View.GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        needsRemeasure = false;
        // Measures with the button hidden and no line limit to learn the real line count. With
        // maxLines 20, a 12-line text returns here with no button and the full text shown.
        expandButton.setVisibility(View.GONE);
        contentText.setMaxLines(Integer.MAX_VALUE);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (contentText.getLineCount() <= maxLines) {
            return;
        }

        // Recorded before the line limit is applied, because clamping would change the layout it
        // reads.
        fullTextHeight = measureTextHeight(contentText);
        if (collapsed) {
            contentText.setMaxLines(maxLines);
        }
        if (autoExpand) {
            expandButton.setVisibility(View.GONE);
        } else {
            expandButton.setVisibility(View.VISIBLE);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (collapsed) {
            // Posted because the view heights are only valid after layout, not during measure.
            contentText.post(new Runnable() {
                @Override
                public void run() {
                    contentOffset = getHeight() - contentText.getHeight();
                }
            });
            collapsedHeight = getMeasuredHeight();
        }
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        // The defaults are 20 lines, 300 ms and alpha 0.7.
        maxLines = attributes.getInt(R.styleable.ExpandableTextView_maxCollapsedLines, 20);
        animationDuration = attributes.getInt(R.styleable.ExpandableTextView_animDuration, 300);
        fadeAlpha = attributes.getFloat(R.styleable.ExpandableTextView_animAlphaStart, 0.7f);
        attributes.recycle();
    }

    private static boolean isApi11OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private void bindViews() {
        contentText = (TextView) findViewById(R.id.tv_content);
        expandButton = (Button) findViewById(R.id.btn_expand);
        expandButton.setOnClickListener(this);

        expandButton.setText(collapsed ? readMoreText : hideText);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static void setViewAlpha(View view, float alpha) {
        if (isApi11OrLater()) {
            view.setAlpha(alpha);
        } else {
            AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
            animation.setDuration(0);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        }
    }

    /**
     * Empty or null text hides the whole view.
     */
    public void setText(CharSequence text) {
        needsRemeasure = true;
        contentText.setText(text);
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void bindMessage(final MessageModel message, final SparseBooleanArray collapsedStates, final int position, final SettingsModel settings) {
        this.collapsedStates = collapsedStates;
        this.position = position;
        final boolean isCollapsed = collapsedStates.get(position, true);
        clearAnimation();
        this.autoExpand = settings.isAutoExpandEnabled();
        // Positions never stored default to collapsed. Auto-expand overrides the stored state, and
        // onMeasure then keeps the button hidden.
        if (autoExpand) {
            this.collapsed = false;
        } else {
            this.collapsed = isCollapsed;
        }

        int textAlign = settings.getTextAlign();
        if (textAlign == SettingsModel.ALIGN_LEFT) {
            contentText.setGravity(Gravity.LEFT);
        } else if (textAlign == SettingsModel.ALIGN_RIGHT) {
            contentText.setGravity(Gravity.RIGHT);
        } else {
            // Any alignment code other than left or right, including unknown ones, centers the
            // text; unknown style codes below fall back to normal.
            contentText.setGravity(Gravity.CENTER);
        }

        int textStyle = settings.getTextStyle();
        if (textStyle == SettingsModel.STYLE_ITALIC) {
            contentText.setTypeface(null, Typeface.ITALIC);
        } else if (textStyle == SettingsModel.STYLE_BOLD) {
            contentText.setTypeface(null, Typeface.BOLD);
        } else if (textStyle == SettingsModel.STYLE_BOLD_ITALIC) {
            contentText.setTypeface(null, Typeface.BOLD_ITALIC);
        } else {
            contentText.setTypeface(null, Typeface.NORMAL);
        }

        contentText.setTextSize(settings.getTextSize());

        expandButton.setText(collapsed ? readMoreText : hideText);

        // Type 0 shows content alone; any other type appends three newlines and content2.
        String text = message.getType() == 0 ? message.getContent() :
                message.getContent() + "\n\n\n" + message.getContent2();
        setText(text);
        // Restored to WRAP_CONTENT so the next measure sizes the view from the new text rather
        // than any fixed height set before.
        getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    public CharSequence getText() {
        if (contentText == null) {
            return "";
        }
        return contentText.getText();
    }

    private static int measureTextHeight(TextView textView) {
        // The top of the line after the last equals the laid-out text height. It needs a non-null
        // layout, which the preceding measure pass provides.
        return textView.getLayout().getLineTop(textView.getLineCount())
                + textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
    }
}
