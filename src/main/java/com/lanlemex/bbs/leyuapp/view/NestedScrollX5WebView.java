/*
 * Makes a WebView from com.tencent.smtt.sdk act as a nested-scrolling child, so a vertical drag
 * can be shared with a scrolling parent. init creates the NestedScrollingChildHelper and enables
 * nested scrolling, and the NestedScrollingChild methods forward to that helper. onTouchEvent
 * starts a nested scroll on down, offers each move to the parent first, then reports how much the
 * page could take, and stops on up or cancel. While the parent is moving the view, the web view's
 * own touch sequence is cancelled and is later restarted with a synthetic down event.
 */
package com.lanlemex.bbs.leyuapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

import com.tencent.smtt.sdk.WebView;

public class NestedScrollX5WebView extends WebView implements NestedScrollingChild {
    public static final String TAG = NestedScrollX5WebView.class.getSimpleName();

    private float downx;
    private float downy;
    private MotionEvent downEvent;
    private int mLastMotionY;
    private NestedScrollingChildHelper mChildHelper;
    /**
     * Set once the web view's touch sequence has been cancelled because the parent was scrolling.
     * The next move that the parent leaves alone is then replayed as ACTION_DOWN to restart it.
     */
    private boolean mChange;
    /**
     * Distance the parent has shifted this view in the window during the current gesture, added to
     * each event's y. It is reset on ACTION_DOWN.
     */
    private int mNestedYOffset;
    /**
     * Out-parameters reused for every dispatch, where index 1 receives the y offset in the window
     * or the y the parent consumed. Both are read again after the dispatches to decide who handles
     * the move.
     */
    private final int[] mScrollOffset = new int[2];
    private final int[] mScrollConsumed = new int[2];

    public NestedScrollX5WebView(Context context) {
        super(context);
        init();
    }

    public NestedScrollX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NestedScrollX5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mChildHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // vtev is a copy, so moves can be shifted by the parent's offsets without touching ev. y
        // is read before ev is offset.
        MotionEvent vtev = MotionEvent.obtain(ev);
        int action = MotionEventCompat.getActionMasked(ev);
        if (action == MotionEvent.ACTION_DOWN) {
            mNestedYOffset = 0;
        }
        int y = (int) ev.getY();
        ev.offsetLocation(0, mNestedYOffset);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                // The nested scroll has to start on down, or dispatchNestedPreScroll finds no
                // parent to offer later moves to.
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                boolean handled = super.onTouchEvent(ev);
                mChange = false;
                downx = ev.getX();
                downy = ev.getY();
                downEvent = MotionEvent.obtain(ev);
                return handled;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up. For example, a last y of 300 and a current y
                // of 280 give 20; if the parent consumes 12 in pre-scroll, 8 is left for this
                // view.
                int deltaY = mLastMotionY - y;
                // let the nested scrolling parent consume part of the move first
                if (dispatchNestedPreScroll(0, deltaY, mScrollConsumed, mScrollOffset)) {
                    deltaY -= mScrollConsumed[1];
                    vtev.offsetLocation(0, mScrollOffset[1]);
                    mNestedYOffset += mScrollOffset[1];
                }
                int oldScrollY = getScrollY();
                mLastMotionY = y - mScrollOffset[1];
                int scrolledDeltaY = 0;
                // scrollY cannot go below 0, so a downward drag past the top is passed to the
                // parent as unconsumed. For example, scrollY 5 and deltaY -20 give newScrollY 0,
                // scrolledDeltaY -5 and -15 unconsumed. This only computes the split; the page
                // itself moves when super.onTouchEvent receives vtev.
                int newScrollY = Math.max(0, oldScrollY + deltaY);
                scrolledDeltaY = newScrollY - oldScrollY;
                deltaY -= scrolledDeltaY;
                if (dispatchNestedScroll(0, scrolledDeltaY, 0, deltaY, mScrollOffset)) {
                    mLastMotionY -= mScrollOffset[1];
                    vtev.offsetLocation(0, mScrollOffset[1]);
                    mNestedYOffset += mScrollOffset[1];
                }
                // The web view gets the move only when the parent neither consumed it nor moved
                // the view. If its sequence was cancelled earlier, the move is sent as ACTION_DOWN
                // instead so a new gesture starts here, and false is returned.
                if (mScrollConsumed[1] == 0 && mScrollOffset[1] == 0) {
                    boolean moveHandled = false;
                    if (mChange) {
                        mChange = false;
                        vtev.setAction(MotionEvent.ACTION_DOWN);
                        super.onTouchEvent(vtev);
                    } else {
                        moveHandled = super.onTouchEvent(vtev);
                    }
                    vtev.recycle();
                    return moveHandled;
                } else {
                    // the parent is scrolling: cancel the web view's own touch sequence once
                    if (Math.abs(mLastMotionY - y) >= 10 && !mChange) {
                        // mChange stops repeats, so the cancel is sent at most once until a
                        // replayed down clears it.
                        mChange = true;
                        MotionEvent cancelEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                        super.onTouchEvent(cancelEvent);
                        return false;
                    }
                    return false;
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Any of these ends the nested scroll, including a second pointer going down, and
                // the event still goes to the web view.
                stopNestedScroll();
                return super.onTouchEvent(ev);
            default:
                // Other actions, such as a secondary pointer going up, are not passed to the web
                // view.
                return false;
        }
    }

    /**
     * These overrides forward to mChildHelper, which holds the nested-scrolling parent and the
     * enabled flag. mChildHelper stays null until init runs.
     */
    public void setNestedScrollingEnabled(boolean enabled) {
        mChildHelper.setNestedScrollingEnabled(enabled);
    }

    public boolean isNestedScrollingEnabled() {
        return mChildHelper.isNestedScrollingEnabled();
    }

    public boolean startNestedScroll(int axes) {
        return mChildHelper.startNestedScroll(axes);
    }

    public void stopNestedScroll() {
        mChildHelper.stopNestedScroll();
    }

    public boolean hasNestedScrollingParent() {
        return mChildHelper.hasNestedScrollingParent();
    }

    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return mChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return mChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
