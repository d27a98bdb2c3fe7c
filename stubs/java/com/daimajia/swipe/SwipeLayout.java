// Stand-in for the AndroidSwipeLayout library's SwipeLayout: not the real library; a small
// working replacement written from the app's calls, see stubs/ in README.
package com.daimajia.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row whose surface slides sideways to show a view beneath it.
 * <p>
 * Layout contract: the FIRST child is the bottom view (for example a delete button pinned to the
 * end), the LAST child is the surface. Dragging the surface toward the start moves it by
 * translationX; on release it opens fully if it moved past half the bottom view's width, else
 * it closes. The bottom view is INVISIBLE while fully closed, so it cannot be tapped through
 * the surface.
 */
public class SwipeLayout extends FrameLayout {

    private static final int STATE_CLOSE = 0;
    private static final int STATE_MIDDLE = 1;
    private static final int STATE_OPEN = 2;

    private static final int START_NONE = 0;
    private static final int START_OPEN = 1;
    private static final int START_CLOSE = 2;

    private static final long SETTLE_DURATION_MS = 200;

    private final List<SwipeListener> mListeners = new ArrayList<>();
    private final int mTouchSlop;

    private boolean mSwipeEnabled = true;
    private boolean mClickToClose;
    private int mState = STATE_CLOSE;
    // Which start report was last given, so each is given once per movement.
    private int mStartReported = START_NONE;

    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    private boolean mDragging;
    private boolean mCloseOnTap;
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mAnimator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Listeners are kept in a list; each one added is told every change.
     */
    public void addSwipeListener(SwipeListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    /**
     * When off, touches are left to the children and the layout stays where it is.
     */
    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    /**
     * When on, a tap on the surface of an open layout closes it.
     */
    public void setClickToClose(boolean clickToClose) {
        mClickToClose = clickToClose;
    }

    /**
     * Slides the surface back over the bottom view; smooth animates it.
     */
    public void close(boolean smooth) {
        moveTo(0f, smooth);
    }

    private void open(boolean smooth) {
        moveTo(openOffset(), smooth);
    }

    private View getSurfaceView() {
        int count = getChildCount();
        return count > 0 ? getChildAt(count - 1) : null;
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    /**
     * The surface's translationX when fully open: toward the start by the bottom view's width.
     */
    private float openOffset() {
        View bottom = getBottomView();
        if (bottom == null) {
            return 0f;
        }
        int width = bottom.getWidth();
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL ? width : -width;
    }

    private float currentOffset() {
        View surface = getSurfaceView();
        return surface == null ? 0f : surface.getTranslationX();
    }

    private boolean canSwipe() {
        return mSwipeEnabled && getBottomView() != null && openOffset() != 0f;
    }

    private void moveTo(float target, boolean smooth) {
        cancelAnimation();
        if (getSurfaceView() == null) {
            return;
        }
        boolean opening = target != 0f;
        if (opening ? mState != STATE_OPEN : mState != STATE_CLOSE) {
            reportStart(opening);
        }
        float from = currentOffset();
        if (!smooth || from == target) {
            setOffset(target);
            return;
        }
        final float end = target;
        final ValueAnimator animator = ValueAnimator.ofFloat(from, target);
        animator.setDuration(SETTLE_DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mAnimator == animation) {
                    setOffset((Float) animation.getAnimatedValue());
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled animation was already replaced, so it does not move the surface.
                if (mAnimator == animation) {
                    mAnimator = null;
                    setOffset(end);
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    private void cancelAnimation() {
        ValueAnimator animator = mAnimator;
        mAnimator = null;
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Moves the surface (kept between closed and open), reports onUpdate when it moved and
     * onOpen/onClose when it arrives.
     */
    private void setOffset(float offset) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        float open = openOffset();
        float t = Math.max(Math.min(0f, open), Math.min(Math.max(0f, open), offset));
        if (surface.getTranslationX() != t) {
            surface.setTranslationX(t);
            for (SwipeListener l : listeners()) {
                l.onUpdate(this, Math.round(surface.getLeft() + t), surface.getTop());
            }
        }
        updateBottomVisibility();

        int state = t == 0f ? STATE_CLOSE : (t == open ? STATE_OPEN : STATE_MIDDLE);
        if (state == mState) {
            return;
        }
        mState = state;
        if (state == STATE_OPEN) {
            mStartReported = START_NONE;
            for (SwipeListener l : listeners()) {
                l.onOpen(this);
            }
        } else if (state == STATE_CLOSE) {
            mStartReported = START_NONE;
            for (SwipeListener l : listeners()) {
                l.onClose(this);
            }
        }
    }

    private void reportStart(boolean opening) {
        int start = opening ? START_OPEN : START_CLOSE;
        if (mStartReported == start) {
            return;
        }
        mStartReported = start;
        for (SwipeListener l : listeners()) {
            if (opening) {
                l.onStartOpen(this);
            } else {
                l.onStartClose(this);
            }
        }
    }

    private void updateBottomVisibility() {
        View bottom = getBottomView();
        View surface = getSurfaceView();
        if (bottom == null || surface == null) {
            return;
        }
        int visibility = surface.getTranslationX() == 0f ? INVISIBLE : VISIBLE;
        if (bottom.getVisibility() != visibility && bottom.getVisibility() != GONE) {
            bottom.setVisibility(visibility);
        }
    }

    // A copy, so a listener may add listeners while being told.
    private List<SwipeListener> listeners() {
        return new ArrayList<>(mListeners);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        updateBottomVisibility();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // An open layout stays open if the bottom view changes width.
        View surface = getSurfaceView();
        if (mState == STATE_OPEN && surface != null && mAnimator == null && !mDragging) {
            surface.setTranslationX(openOffset());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // A tap meant to close the layout must not reach the surface's children.
                return mCloseOnTap;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                return mDragging || checkStartDrag(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                if (!mCloseOnTap) {
                    super.onTouchEvent(ev);
                }
                // Kept, so the moves that follow come here.
                return true;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                if (!mDragging && checkStartDrag(ev)) {
                    // Drop the pressed state View's own handling may have started.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mDragging) {
                    setOffset(mStartOffset + ev.getX() - mDownX);
                } else {
                    super.onTouchEvent(ev);
                }
                return true;
            case MotionEvent.ACTION_UP:
                trackVelocity(ev);
                if (mDragging) {
                    release();
                } else if (mCloseOnTap) {
                    close(true);
                } else {
                    super.onTouchEvent(ev);
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    release();
                } else {
                    super.onTouchEvent(ev);
                }
                endTouch();
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDragging = false;
        mCloseOnTap = mClickToClose && mState == STATE_OPEN && isOnSurface(ev);
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.clear();
        mVelocityTracker.addMovement(ev);
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(ev);
        }
    }

    private void endTouch() {
        mDragging = false;
        mCloseOnTap = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * A mostly sideways move past the touch slop, in a direction the surface can go, starts a
     * drag.
     */
    private boolean checkStartDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        boolean opening = dx * openOffset() > 0f;
        if (opening ? mState == STATE_OPEN : mState == STATE_CLOSE) {
            return false;
        }
        cancelAnimation();
        mDragging = true;
        mCloseOnTap = false;
        mDownX = ev.getX();
        mStartOffset = currentOffset();
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        reportStart(opening);
        return true;
    }

    private void release() {
        float xvel = 0f;
        float yvel = 0f;
        if (mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000);
            xvel = mVelocityTracker.getXVelocity();
            yvel = mVelocityTracker.getYVelocity();
        }
        mDragging = false;
        for (SwipeListener l : listeners()) {
            l.onHandRelease(this, xvel, yvel);
        }
        if (Math.abs(currentOffset()) > Math.abs(openOffset()) / 2f) {
            open(true);
        } else {
            close(true);
        }
    }

    private boolean isOnSurface(MotionEvent ev) {
        View surface = getSurfaceView();
        if (surface == null) {
            return false;
        }
        float t = surface.getTranslationX();
        float x = ev.getX();
        float y = ev.getY();
        return x >= surface.getLeft() + t && x < surface.getRight() + t
                && y >= surface.getTop() && y < surface.getBottom();
    }

    /**
     * Told as the surface moves, opens and closes.
     */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }
}
