/*
 * A ListView whose first row is a header that the user pulls down to ask for a refresh. Touch
 * events and scroll callbacks together move pullState through idle (TAP_TO_REFRESH),
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, and update the header's text, arrow and
 * progress bar to match. When not refreshing, the header is kept out of view by selecting position
 * 1. Releasing the finger in RELEASE_TO_REFRESH, or clicking the header, calls startRefreshing and
 * then notifyRefresh. The app must call onRefreshComplete afterwards, or the list stays in
 * REFRESHING and ignores further pulls.
 */
package jp.co.cymemex.android.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.cymemex.android.libs.DrawableIds;
import jp.co.cymemex.android.libs.LayoutIds;
import jp.co.cymemex.android.libs.Strings;
import jp.co.cymemex.android.libs.ViewIds;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    private static final int TAP_TO_REFRESH = 1;
    private static final int PULL_TO_REFRESH = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    /**
     * Package-visible so RefreshClickListener can compare pullState against it.
     */
    static final int REFRESHING = 4;

    private OnRefreshListener refreshListener;

    /**
     * Measured once in init from the header's natural size. It is the threshold the scroll and
     * touch handlers compare the header's bottom edge against.
     */
    private int headerHeight;
    /**
     * The header's layout top padding. Pulling changes the padding, and resetPadding puts this
     * value back.
     */
    private int headerPaddingTop;
    private RelativeLayout headerView;
    private ImageView arrowImage;
    private ProgressBar progressBar;
    private TextView statusText;
    private TextView lastUpdatedText;

    private LayoutInflater inflater;

    private RotateAnimation flipAnimation;
    private RotateAnimation reverseFlipAnimation;

    /**
     * Package-visible so the click listener can skip clicks while a refresh is running.
     */
    int pullState;
    /**
     * The caller's listener. This view keeps itself as the real scroll listener and forwards every
     * callback here.
     */
    private AbsListView.OnScrollListener scrollListener;

    /**
     * Last value from onScrollStateChanged. onScroll uses it to tell a finger drag from a fling.
     */
    private int scrollState;

    /**
     * Set when a fling reaches the header, so later fling callbacks keep snapping back to row 1.
     * Cleared by any touch event or by the idle scroll state.
     */
    private boolean ignoreScroll;

    private int touchStartY;

    public PullToRefreshListView(final Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(final Context context, final AttributeSet attributes) {
        super(context, attributes);
        init(context);
    }

    public PullToRefreshListView(final Context context, final AttributeSet attributes,
            final int defStyleId) {
        super(context, attributes, defStyleId);
        init(context);
    }

    private void init(final Context context) {
        // Rotates the arrow half a turn about its centre in 250 ms. setFillAfter keeps the final
        // angle, so the arrow stays flipped until the reverse animation or clearAnimation.
        flipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(new LinearInterpolator());
        flipAnimation.setDuration(250);
        flipAnimation.setFillAfter(true);
        reverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseFlipAnimation.setInterpolator(new LinearInterpolator());
        reverseFlipAnimation.setDuration(250);
        reverseFlipAnimation.setFillAfter(true);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because addHeaderView below adds the header as list row 0.
        headerView = (RelativeLayout) inflater.inflate(LayoutIds.layoutId, this, false);
        statusText = (TextView) headerView.findViewById(ViewIds.okButtonId);
        arrowImage = (ImageView) headerView.findViewById(ViewIds.titleId);
        progressBar = (ProgressBar) headerView.findViewById(ViewIds.messageId);
        lastUpdatedText = (TextView) headerView.findViewById(ViewIds.cancelButtonId);
        arrowImage.setMinimumHeight(50);
        headerView.setOnClickListener(new RefreshClickListener(this));
        // Read before any pull changes the padding, so this is the value to restore.
        headerPaddingTop = headerView.getPaddingTop();
        pullState = TAP_TO_REFRESH;
        addHeaderView(headerView);
        // Goes to super because this class's own setOnScrollListener only stores the listener to
        // forward to.
        super.setOnScrollListener(this);
        // The header is measured before layout so its height is known for the pull thresholds
        // right away.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
    }

    /**
     * Storing rather than installing keeps this view's scroll handling active while the caller
     * still gets every callback.
     */
    @Override
    public void setOnScrollListener(final AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        refreshListener = listener;
    }

    public final void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Called by the app when its reload is done: the header goes back to idle and out of view.
     */
    public void onRefreshComplete() {
        resetHeader();
        // Row 0 is the header, so selecting row 1 scrolls it out of sight.
        setSelection(1);
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter);
        setSelection(1);
    }

    public void setLastUpdated(final CharSequence time) {
        // A null time hides the last-updated line; any other value shows it.
        if (time != null) {
            lastUpdatedText.setVisibility(VISIBLE);
            lastUpdatedText.setText(time);
        } else {
            lastUpdatedText.setVisibility(GONE);
        }
    }

    private void resetPadding() {
        headerView.setPadding(headerView.getPaddingLeft(), headerPaddingTop,
                headerView.getPaddingRight(), headerView.getPaddingBottom());
    }

    private void measureView(final View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int width = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int height;
        // A fixed positive layout height is measured exactly. Otherwise the height is unspecified,
        // so the view reports the natural height of its content.
        if (params.height > 0) {
            height = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else {
            height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, height);
    }

    private void resetHeader() {
        // Does nothing when already idle, so repeated calls while scrolled away don't reset the
        // views again.
        if (pullState != TAP_TO_REFRESH) {
            pullState = TAP_TO_REFRESH;
            resetPadding();
            statusText.setText(Strings.idleText);
            arrowImage.setImageResource(DrawableIds.icon);
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the normal padding so the stretched header snaps back, then swaps the arrow for the
     * progress bar.
     */
    public final void startRefreshing() {
        resetPadding();
        arrowImage.setVisibility(View.GONE);
        arrowImage.setImageDrawable(null);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(Strings.refreshingText);
        pullState = REFRESHING;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setSelection(1);
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem,
            final int visibleItemCount, final int totalItemCount) {
        // Pull feedback runs only while the finger drags the list and no refresh is running.
        if ((scrollState == SCROLL_STATE_TOUCH_SCROLL) && (pullState != REFRESHING)) {
            if (firstVisibleItem == 0) {
                arrowImage.setVisibility(View.VISIBLE);
                // The header counts as pulled far enough when its bottom is at least 20 px past
                // its own height, or when its top edge is fully on screen. For example, with
                // headerHeight 80, a bottom of 100 moves to RELEASE_TO_REFRESH and a bottom of 90
                // moves to PULL_TO_REFRESH.
                if (((headerView.getBottom() >= (headerHeight + 20)) || (headerView.getTop() >= 0))
                        && (pullState != RELEASE_TO_REFRESH)) {
                    statusText.setText(Strings.releaseText);
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(flipAnimation);
                    pullState = RELEASE_TO_REFRESH;
                } else if ((headerView.getBottom() < (headerHeight + 20))
                        && (pullState != PULL_TO_REFRESH)) {
                    statusText.setText(Strings.pullText);
                    // The arrow flips back only when coming from RELEASE_TO_REFRESH. Starting a
                    // pull from idle leaves it unrotated.
                    if (pullState != TAP_TO_REFRESH) {
                        arrowImage.clearAnimation();
                        arrowImage.startAnimation(reverseFlipAnimation);
                    }
                    pullState = PULL_TO_REFRESH;
                }
            } else {
                // Once the header has scrolled away during the drag, the pull is abandoned.
                arrowImage.setVisibility(View.GONE);
                resetHeader();
            }
        } else if ((scrollState == SCROLL_STATE_FLING) && (firstVisibleItem == 0)
                && (pullState != REFRESHING)) {
            setSelection(1);
            ignoreScroll = true;
        } else if ((ignoreScroll) && (scrollState == SCROLL_STATE_FLING)) {
            setSelection(1);
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // Stored for onScroll. Reaching idle ends any fling snapping.
        this.scrollState = scrollState;
        if (this.scrollState == SCROLL_STATE_IDLE) {
            ignoreScroll = false;
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final int y = (int) event.getY();
        // Any touch, including the first of a new gesture, stops the fling snapping from
        // continuing.
        ignoreScroll = false;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchStartY = y;
            break;
        case MotionEvent.ACTION_UP:
            if (!isVerticalScrollBarEnabled()) {
                // Re-enables the scrollbar that the move handling turns off while the header is
                // stretched.
                setVerticalScrollBarEnabled(true);
            }
            // On release at the top, a refresh starts only from RELEASE_TO_REFRESH with the header
            // fully out. Any other release position snaps the header back to row 1.
            if ((getFirstVisiblePosition() == 0) && (pullState != REFRESHING)) {
                if (((headerView.getBottom() >= headerHeight) || (headerView.getTop() >= 0))
                        && (pullState == RELEASE_TO_REFRESH)) {
                    pullState = REFRESHING;
                    startRefreshing();
                    notifyRefresh();
                } else if ((headerView.getBottom() < headerHeight) || (headerView.getTop() <= 0)) {
                    resetHeader();
                    setSelection(1);
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            int historySize = event.getHistorySize();
            // Only the batched historical samples are applied, and only in RELEASE_TO_REFRESH.
            for (int i = 0; i < historySize; i++) {
                if (pullState == RELEASE_TO_REFRESH) {
                    if (isVerticalFadingEdgeEnabled()) {
                        setVerticalScrollBarEnabled(false);
                    }

                    int historicalY = (int) event.getHistoricalY(i);
                    // The drag distance past the header height is damped by 1.7. For example, with
                    // touchStartY 100, historicalY 400 and headerHeight 80, the padding is (400 -
                    // 100 - 80) / 1.7 = 129 px after truncation.
                    int topPadding = (int) ((historicalY - touchStartY - headerHeight) / 1.7);
                    headerView.setPadding(headerView.getPaddingLeft(), topPadding,
                            headerView.getPaddingRight(), headerView.getPaddingBottom());
                }
            }
            break;
        default:
            break;
        }
        // Every event still goes to ListView, so normal scrolling and clicks keep working
        // alongside the pull handling.
        return super.onTouchEvent(event);
    }
}
