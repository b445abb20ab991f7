/*
 * Builds a horizontally scrolling row of text tabs from a ViewPager's adapter and keeps it in step
 * with the pager. setViewPager clears the strip, registers a page listener and creates one
 * TextView per page, whose click selects that page; the listener then passes each scroll position
 * and fraction to the inner TabStrip, which redraws its indicator, and scrolls the row to follow.
 * Colors are read from the TabColorizer at draw time, so nothing is drawn until one is set. Text
 * size and even distribution are read only while tabs are built, so they must be set before
 * setViewPager.
 */
package com.velvivia.senseye.view.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip over a ViewPager: one tab per page, titled by the adapter's getPageTitle, with an
 * indicator under the selected tab and dividers between tabs. Colors come from a TabColorizer.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * In dp; populateTabStrip multiplies by the display density, so at density 2.0 each side gets
     * 32 px.
     */
    private static final int TAB_PADDING_DIPS = 16;
    private static final int DEFAULT_TEXT_SIZE_SP = 12;

    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    /**
     * When true, each tab gets width 0 and weight 1, so the tabs share the strip's width equally
     * instead of each wrapping its text.
     */
    private boolean mDistributeEvenly;
    private int mTextSize = DEFAULT_TEXT_SIZE_SP;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the scroll view's width, so evenly distributed tabs have
        // the full width to share when they fit.
        setFillViewport(true);

        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.mColorizer = tabColorizer;
        mTabStrip.invalidate();
    }

    /**
     * Text size of the tab titles, in sp. Applies to the tabs built by the next setViewPager.
     */
    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first so the method can be called again; a null pager leaves an
        // empty strip.
        mTabStrip.removeAllViews();

        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        // A pager without an adapter yields no tabs; onDraw then skips drawing because the strip
        // has no children.
        if (adapter == null) {
            return;
        }
        int padding = (int) (TAB_PADDING_DIPS * getResources().getDisplayMetrics().density);

        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            tabView.setTypeface(Typeface.DEFAULT_BOLD);
            tabView.setAllCaps(true);
            tabView.setPadding(padding, padding, padding, padding);
            tabView.setText(adapter.getPageTitle(i));

            if (mDistributeEvenly) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                tabView.setLayoutParams(lp);
            }

            // Copied into a final local so each click listener keeps its own page index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });

            mTabStrip.addView(tabView);
        }
        // Places the indicator under the pager's current page at once, without waiting for a
        // scroll callback.
        mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
    }

    /**
     * Scrolls so the tab's left edge plus the pixel offset sits at the row's left edge; an index
     * with no tab leaves the scroll unchanged.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            scrollTo(selectedChild.getLeft() + positionOffset, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Positions without a tab are ignored, which keeps mSelectedPosition valid for the
            // unguarded getChildAt in onDraw.
            if (position < 0 || position >= mTabStrip.getChildCount()) {
                return;
            }
            mTabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = mTabStrip.getChildAt(position);
            // The scroll follows the swipe: with a 200 px tab and positionOffset 0.25 the row
            // scrolls 50 px past that tab's left edge.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // Only the tab of the new page stays in the selected state; every other tab is
            // cleared.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(position == i);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * The row of tabs; draws the indicator under the selected tab (sliding while the pager scrolls)
     * and the dividers between tabs.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint mIndicatorPaint = new Paint();
        private final Paint mDividerPaint = new Paint();
        /**
         * 3 dp in pixels, so 6 px at density 2.0; the indicator is drawn that tall along the
         * strip's bottom edge.
         */
        private final int mIndicatorThickness;
        private TabColorizer mColorizer;
        /**
         * Page the indicator starts from and, in mSelectionOffset, the fraction from 0 to 1 of the
         * way to the next page; both come from onViewPagerPageChanged.
         */
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default; without this flag neither indicator nor
            // dividers would be drawn.
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;
            mIndicatorThickness = (int) (3 * density);
            // Dividers are 1 dp wide.
            mDividerPaint.setStrokeWidth(density);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int height = getHeight();
            final int childCount = getChildCount();

            if (childCount > 0 && mColorizer != null) {
                View selectedTitle = getChildAt(mSelectedPosition);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();

                // During a swipe the indicator is blended toward the next tab: with this tab
                // spanning 0 to 100, the next 100 to 250 and offset 0.4, left becomes 40 and right
                // 160. The last tab has no next tab and is never blended.
                if (mSelectionOffset > 0f && mSelectedPosition < (childCount - 1)) {
                    View nextTitle = getChildAt(mSelectedPosition + 1);
                    left = (int) (mSelectionOffset * nextTitle.getLeft() + (1.0f - mSelectionOffset) * left);
                    right = (int) (mSelectionOffset * nextTitle.getRight() + (1.0f - mSelectionOffset) * right);
                }

                mIndicatorPaint.setColor(mColorizer.getIndicatorColor(mSelectedPosition));
                canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);

                // Dividers are half the strip's height and vertically centred: at height 80 they
                // run from 20 to 60, at the right edge of every tab but the last.
                int dividerHeightPx = height / 2;
                for (int i = 0; i < childCount - 1; i++) {
                    View child = getChildAt(i);
                    mDividerPaint.setColor(mColorizer.getDividerColor(i));
                    canvas.drawLine(child.getRight(), (height - dividerHeightPx) / 2f, child.getRight(),
                            (height + dividerHeightPx) / 2f, mDividerPaint);
                }
            }
        }
    }
}
