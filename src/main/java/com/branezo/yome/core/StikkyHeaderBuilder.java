/*
 * Makes a header view that lies on top of a ScrollView stick to the top of the screen. build()
 * pushes the scroll content down by the header's height, so the content starts below the header,
 * and then follows the scroll: as the content scrolls up, the header moves up with it until only
 * its bottom minHeightHeader pixels are left showing; from there on it stays. Scrolling back down
 * brings the whole header back. Called once the header has been measured (ViewFullProfile calls it
 * from a pre-draw listener).
 */
package com.branezo.yome.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

public class StikkyHeaderBuilder {
    private final ScrollView mScrollView;
    private View mHeader;
    private int mMinHeightHeader;

    private StikkyHeaderBuilder(ScrollView scrollView) {
        this.mScrollView = scrollView;
    }

    /**
     * Starts a builder for the given ScrollView.
     */
    public static StikkyHeaderBuilder stickTo(ScrollView scrollView) {
        return new StikkyHeaderBuilder(scrollView);
    }

    /**
     * @param headerId id of the header view
     * @param root     the layout holding both the header and the ScrollView, with the header drawn
     *                 over the ScrollView's top
     */
    public StikkyHeaderBuilder setHeader(int headerId, ViewGroup root) {
        mHeader = root.findViewById(headerId);
        return this;
    }

    /**
     * @param minHeight the part of the header, in pixels, that stays on screen
     */
    public StikkyHeaderBuilder minHeightHeader(int minHeight) {
        mMinHeightHeader = minHeight;
        return this;
    }

    public void build() {
        final View header = mHeader;
        final ScrollView scrollView = mScrollView;
        int headerHeight = header.getMeasuredHeight();
        // A minimum taller than the header means the header never moves.
        final int maxScrollAway = Math.max(0, headerHeight - mMinHeightHeader);

        // The header covers the top of the ScrollView, so the content gets that much top padding.
        View content = scrollView.getChildAt(0);
        content.setPadding(content.getPaddingLeft(), content.getPaddingTop() + headerHeight,
                content.getPaddingRight(), content.getPaddingBottom());

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                header.setTranslationY(-Math.min(scrollView.getScrollY(), maxScrollAway));
            }
        });
    }
}
