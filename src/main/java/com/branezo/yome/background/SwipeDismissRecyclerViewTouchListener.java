/*
 * Swipe-to-dismiss for the rows of a RecyclerView. Added with addOnItemTouchListener, it watches
 * each touch: a row whose position the listener lets swipe (canSwipe) follows the finger sideways
 * and fades. Let go past half the list's width, or flung fast enough the same way, the row slides
 * out; otherwise it slides back. A tap or a vertical scroll is left to the row and the list.
 * When the slide-outs under way have all finished, their adapter positions are reported, highest
 * first, to onDismissedBySwipeLeft or onDismissedBySwipeRight by direction. Each report holds
 * positions lower than those of the reports before it, so the listener can remove them from its
 * list in the order given. The rows are then put back in place (translation and alpha), because
 * their views are reused for other positions.
 */
package com.branezo.yome.background;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SwipeDismissRecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {
    // Cached ViewConfiguration and system-wide constant values
    private int mSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private long mAnimationTime;

    // Fixed properties
    private RecyclerView mRecyclerView;
    private SwipeListener mSwipeListener;
    private int mViewWidth = 1; // 1 and not 0 to prevent dividing by zero

    // Rows whose slide-out has ended, kept until the last running slide-out ends
    private List<PendingDismissData> mPendingDismisses = new ArrayList<>();
    private int mDismissAnimationRefCount = 0;

    // Transient properties of the touch under way
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private int mSwipingSlop;
    private VelocityTracker mVelocityTracker;
    private int mDownPosition = RecyclerView.NO_POSITION;
    private View mDownView;
    private boolean mPaused;

    /**
     * @param recyclerView the list whose rows can be swiped away
     * @param listener     decides which rows can be swiped and hears the dismissed positions
     */
    public SwipeDismissRecyclerViewTouchListener(RecyclerView recyclerView, SwipeListener listener) {
        ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        mSlop = vc.getScaledTouchSlop();
        // A fling must be well above the system minimum to count as a dismiss.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = recyclerView.getContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        mRecyclerView = recyclerView;
        mSwipeListener = listener;

        // While the list is dragged up or down no row starts a swipe.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                mPaused = newState == RecyclerView.SCROLL_STATE_DRAGGING;
            }
        });
    }

    /**
     * Returns true from the moment a sideways swipe starts, which makes the RecyclerView take the
     * rest of the gesture from the row and hand it to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return handleTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        handleTouchEvent(e);
    }

    /**
     * A view inside a row claims the gesture for itself: a swipe that has not started yet is
     * dropped.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (disallowIntercept && !mSwiping) {
            resetTracking();
        }
    }

    private boolean handleTouchEvent(MotionEvent motionEvent) {
        if (mViewWidth < 2) {
            mViewWidth = mRecyclerView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                resetTracking();
                if (mPaused) {
                    break;
                }
                View child = mRecyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (child != null) {
                    int position = mRecyclerView.getChildAdapterPosition(child);
                    if (position != RecyclerView.NO_POSITION && mSwipeListener.canSwipe(position)) {
                        mDownView = child;
                        mDownPosition = position;
                        mDownX = motionEvent.getX();
                        mDownY = motionEvent.getY();
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(motionEvent);
                    }
                }
                // The down event always goes on to the row, so taps still work.
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null || mPaused) {
                    break;
                }
                mVelocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getX() - mDownX;
                float deltaY = motionEvent.getY() - mDownY;
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    mSwipingSlop = (deltaX > 0 ? mSlop : -mSlop);
                    // Keeps the layouts around the list (the pull-to-refresh one) out of this gesture.
                    if (mRecyclerView.getParent() != null) {
                        mRecyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mSwiping) {
                    mDownView.setTranslationX(deltaX - mSwipingSlop);
                    mDownView.setAlpha(Math.max(0f, Math.min(1f,
                            1f - 2f * Math.abs(deltaX) / mViewWidth)));
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }
                boolean wasSwiping = mSwiping;
                if (mSwiping) {
                    float deltaX = motionEvent.getX() - mDownX;
                    mVelocityTracker.addMovement(motionEvent);
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    float velocityX = mVelocityTracker.getXVelocity();
                    float absVelocityX = Math.abs(velocityX);
                    float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                    boolean dismiss = false;
                    boolean dismissRight = false;
                    if (Math.abs(deltaX) > mViewWidth / 2) {
                        dismiss = true;
                        dismissRight = deltaX > 0;
                    } else if (mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity
                            && absVelocityY < absVelocityX) {
                        // A fling dismisses only in the direction the row was dragged.
                        dismiss = (velocityX < 0) == (deltaX < 0);
                        dismissRight = velocityX > 0;
                    }
                    if (dismiss) {
                        slideOut(mDownView, mDownPosition, dismissRight);
                    } else {
                        mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
                    }
                }
                resetTracking();
                return wasSwiping;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    break;
                }
                if (mSwiping) {
                    mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
                }
                resetTracking();
                break;
            }
        }
        return false;
    }

    private void slideOut(final View dismissView, final int dismissPosition, final boolean toRight) {
        ++mDismissAnimationRefCount;
        dismissView.animate()
                .translationX(toRight ? mViewWidth : -mViewWidth)
                .alpha(0)
                .setDuration(mAnimationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        dismissView.animate().setListener(null);
                        performDismiss(dismissView, dismissPosition, toRight);
                    }
                });
    }

    private void performDismiss(View dismissView, int dismissPosition, boolean toRight) {
        mPendingDismisses.add(new PendingDismissData(dismissPosition, dismissView, toRight));
        --mDismissAnimationRefCount;
        if (mDismissAnimationRefCount > 0) {
            return;
        }

        // Highest position first; consecutive rows of one direction are reported together.
        Collections.sort(mPendingDismisses, new Comparator<PendingDismissData>() {
            @Override
            public int compare(PendingDismissData a, PendingDismissData b) {
                return b.position - a.position;
            }
        });
        int start = 0;
        while (start < mPendingDismisses.size()) {
            boolean right = mPendingDismisses.get(start).toRight;
            int end = start;
            while (end < mPendingDismisses.size() && mPendingDismisses.get(end).toRight == right) {
                end++;
            }
            int[] reverseSortedPositions = new int[end - start];
            for (int i = start; i < end; i++) {
                reverseSortedPositions[i - start] = mPendingDismisses.get(i).position;
            }
            if (right) {
                mSwipeListener.onDismissedBySwipeRight(mRecyclerView, reverseSortedPositions);
            } else {
                mSwipeListener.onDismissedBySwipeLeft(mRecyclerView, reverseSortedPositions);
            }
            start = end;
        }

        for (PendingDismissData pendingDismiss : mPendingDismisses) {
            pendingDismiss.view.setAlpha(1f);
            pendingDismiss.view.setTranslationX(0);
        }
        mPendingDismisses.clear();
    }

    private void resetTracking() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mDownX = 0;
        mDownY = 0;
        mDownView = null;
        mDownPosition = RecyclerView.NO_POSITION;
        mSwiping = false;
    }

    private static class PendingDismissData {
        int position;
        View view;
        boolean toRight;

        PendingDismissData(int position, View view, boolean toRight) {
            this.position = position;
            this.view = view;
            this.toRight = toRight;
        }
    }

    public interface SwipeListener {
        /**
         * @return whether the row at this adapter position may be swiped away
         */
        boolean canSwipe(int position);

        void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions);

        void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions);
    }
}
