// Stand-in for the com.cjj MaterialRefreshLayout library, which can't be had from any registry
// here. Only what the app's callers use is written: a plain pull-to-refresh frame with a progress
// indicator in place of the library's wave drawing.
package com.cjj;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps one scrolling child. Pulling down past a threshold while the child is at its top starts a
 * refresh: the indicator shows and the listener's onRefresh is called. finishRefresh() hides it.
 */
public class MaterialRefreshLayout extends FrameLayout {

    /** Pull distance, in dp, that starts a refresh when the finger is lifted. */
    private static final int PULL_THRESHOLD_DP = 70;

    private final ProgressBar indicator;
    private final int touchSlop;
    private final float pullThreshold;

    private MaterialRefreshListener listener;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    private int waveColor;
    private boolean isOverLay;
    private boolean waveShow;
    private boolean showProgressBg;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullThreshold = PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density;
        indicator = new ProgressBar(context);
        indicator.setIndeterminate(true);
        indicator.setVisibility(View.GONE);
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    /** Tints the progress indicator. */
    public void setWaveColor(int color) {
        waveColor = color;
        indicator.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    public void setIsOverLay(boolean isOverLay) {
        this.isOverLay = isOverLay;
    }

    public void setWaveShow(boolean waveShow) {
        this.waveShow = waveShow;
    }

    public void setShowProgressBg(boolean showProgressBg) {
        this.showProgressBg = showProgressBg;
    }

    /** Starts a refresh without a pull: the indicator shows and onRefresh is called, as the library does. */
    public void autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                startRefresh();
            }
        });
    }

    /** Ends the refreshing state and hides the indicator. */
    public void finishRefresh() {
        refreshing = false;
        indicator.setVisibility(View.GONE);
    }

    private void startRefresh() {
        if (refreshing) {
            return;
        }
        showRefreshing();
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void showRefreshing() {
        refreshing = true;
        // Added on first use, after the inflated child, so it draws on top of the list.
        if (indicator.getParent() == null) {
            addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        indicator.setVisibility(View.VISIBLE);
    }

    /** The wrapped list: the first child that is not the indicator. */
    private View getContentChild() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != indicator) {
                return child;
            }
        }
        return null;
    }

    private boolean canChildScrollUp() {
        View child = getContentChild();
        return child != null && child.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || !isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && !canChildScrollUp()) {
                    pulling = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || !isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch: follow it here so a pull on empty space works too.
                downY = ev.getY();
                pulling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && ev.getY() - downY > touchSlop && !canChildScrollUp()) {
                    pulling = true;
                }
                if (pulling) {
                    View child = getContentChild();
                    if (child != null) {
                        child.setTranslationY(Math.max(0f, Math.min(ev.getY() - downY, pullThreshold) / 2f));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                View child = getContentChild();
                if (child != null) {
                    child.setTranslationY(0f);
                }
                boolean pulledFarEnough = pulling && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && ev.getY() - downY >= pullThreshold;
                pulling = false;
                if (pulledFarEnough) {
                    startRefresh();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
