/*
 * The pager's callbacks update mCurrentPage, mPageOffset, mSnapPage and mScrollState, and each
 * change calls invalidate so that onDraw repaints from those fields. onMeasure and onDraw both
 * take the circle count from getCount, and a fixed count from setDrawItemsCount wins over the
 * adapter's count. setViewPager attaches the listener. With no pager and no fixed count the count
 * is zero and nothing is drawn.
 */
package ru.cyvitra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Draws one circle per ViewPager page in a centred row; the current page's circle is filled.
 * Without snap the filled circle follows the scroll offset, with snap it jumps when a page is
 * selected. setDrawItemsCount fixes the number of circles, for pagers whose pages are added one at
 * a time.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager mViewPager;
    private float mRadius;
    private boolean mSnap;
    /**
     * -1 means no fixed count, so getCount falls back to the adapter.
     */
    private int mDrawItemsCount = -1;

    private int mCurrentPage;
    /**
     * The page drawn in snap mode. It changes only on attach, on a selection that onPageSelected
     * accepts, or when scrolling goes idle.
     */
    private int mSnapPage;
    /**
     * The fraction of the way from mCurrentPage to the next page, as reported by onPageScrolled.
     */
    private float mPageOffset;
    private int mScrollState;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mPaintPageFill.setStyle(Paint.Style.FILL);
        mPaintPageFill.setColor(0x40FFFFFF);

        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(0xFFFFFFFF);

        // Default radius of 3 dp, so on a screen with density 2 it is 6 pixels.
        mRadius = 3 * getResources().getDisplayMetrics().density;
    }

    public int getFillColor() {
        return mPaintFill.getColor();
    }

    public void setFillColor(int fillColor) {
        mPaintFill.setColor(fillColor);
        invalidate();
    }

    public int getPageColor() {
        return mPaintPageFill.getColor();
    }

    public void setPageColor(int pageColor) {
        mPaintPageFill.setColor(pageColor);
        invalidate();
    }

    public float getRadius() {
        return mRadius;
    }

    public void setRadius(float radius) {
        mRadius = radius;
        requestLayout();
        invalidate();
    }

    public boolean isSnap() {
        return mSnap;
    }

    public void setSnap(boolean snap) {
        mSnap = snap;
        invalidate();
    }

    /**
     * The number of circles to draw; a negative count draws one per adapter page.
     */
    public void setDrawItemsCount(int drawItemsCount) {
        mDrawItemsCount = drawItemsCount;
        requestLayout();
        invalidate();
    }

    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // The old pager's listener is removed so that pager no longer moves this indicator.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(this);
            mCurrentPage = mViewPager.getCurrentItem();
            mSnapPage = mCurrentPage;
        }
        requestLayout();
        invalidate();
    }

    /**
     * Redraws after the pager's adapter gained or lost pages.
     */
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    private int getCount() {
        // Any count of zero or more set by setDrawItemsCount replaces the adapter's count,
        // including zero, which hides every circle.
        if (mDrawItemsCount >= 0) {
            return mDrawItemsCount;
        }
        if (mViewPager == null) {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = getCount();
        if (count == 0) {
            return;
        }

        // Centres are three radii apart: a circle's width plus one radius of space.
        float step = mRadius * 3;
        // With 4 circles and radius 6, step is 18 and the row is 3 * 18 + 12 = 66 pixels, from the
        // left edge of the first circle to the right edge of the last.
        float rowWidth = (count - 1) * step + 2 * mRadius;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // firstX is the centre of the first circle: the left padding, plus half the space left
        // over after the row, plus one radius.
        float firstX = getPaddingLeft() + (width - rowWidth) / 2f + mRadius;
        float cy = getPaddingTop() + height / 2f;

        // A fully transparent page colour skips the empty circles, and only the filled one is
        // drawn.
        if (mPaintPageFill.getAlpha() > 0) {
            for (int i = 0; i < count; i++) {
                canvas.drawCircle(firstX + i * step, cy, mRadius, mPaintPageFill);
            }
        }

        // The page is clamped to the last circle, so a fixed count smaller than the pager's page
        // count still shows the fill on the last circle.
        int page = Math.min(mSnap ? mSnapPage : mCurrentPage, count - 1);
        float fillX = firstX + page * step;
        // The last circle gets no offset, so the fill never slides past the row. For example, page
        // 1 at offset 0.5 with a step of 18 puts the fill 18 + 9 = 27 pixels right of firstX.
        if (!mSnap && page < count - 1) {
            fillX += mPageOffset * step;
        }
        canvas.drawCircle(fillX, cy, mRadius, mPaintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // This matches the row width in onDraw: 2r per circle plus r between neighbours. For 4
        // circles with r = 6 that is 48 + 18 = 66, plus padding, plus one pixel after rounding up.
        int desiredWidth = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + count * 2 * mRadius + Math.max(count - 1, 0) * mRadius) + 1;
        int desiredHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius) + 1;

        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // While the pager settles after a drag, onPageScrolled moves the circle; a selection made
        // without scrolling (or in snap mode) moves it here.
        if (mSnap || mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mSnapPage = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        // When scrolling stops, the snap page takes the pager's current item even if
        // onPageSelected skipped the selection during the drag.
        if (state == ViewPager.SCROLL_STATE_IDLE && mViewPager != null) {
            mSnapPage = mViewPager.getCurrentItem();
            invalidate();
        }
    }
}
