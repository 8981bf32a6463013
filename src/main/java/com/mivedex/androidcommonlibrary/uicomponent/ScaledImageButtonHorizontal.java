/*
 * Sizes an image button to its drawable's aspect ratio, taking the height from the measure specs
 * and deriving the width from it. Across measure passes the fields keep the smallest AT_MOST bound
 * and the last EXACTLY size not above it, so a later pass without an exact spec can reuse that
 * exact size.
 */
package com.mivedex.androidcommonlibrary.uicomponent;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

/**
 * Horizontally Scaled ImageButton
 */
public class ScaledImageButtonHorizontal extends ImageButton {
    private int mExactlyWidth = 0;
    private int mExactlyHeight = 0;
    /**
     * Starts at a large value so that the first smaller AT_MOST size replaces it.
     */
    private int mMinMostWidth = 999999;
    private int mMinMostHeight = 999999;

    public ScaledImageButtonHorizontal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScaledImageButtonHorizontal(Context context) {
        this(context, null);
    }

    public ScaledImageButtonHorizontal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Run first so a view without a drawable keeps the ImageButton's standard size; the block
        // below overrides it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Drawable drawable = getDrawable();
        if (drawable != null) {
            int spectWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int spectWidthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int spectHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            int spectHeightMode = View.MeasureSpec.getMode(heightMeasureSpec);

            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();

            if (spectWidthMode == View.MeasureSpec.AT_MOST && spectWidth < mMinMostWidth) {
                mMinMostWidth = spectWidth;
            }
            if (spectHeightMode == View.MeasureSpec.AT_MOST && spectHeight < mMinMostHeight) {
                mMinMostHeight = spectHeight;
            }

            // An exact size is stored only if it does not exceed the smallest AT_MOST bound seen;
            // otherwise the earlier stored value, 0 at first, stays.
            if (spectWidthMode == View.MeasureSpec.EXACTLY && spectWidth <= mMinMostWidth) {
                mExactlyWidth = spectWidth;
            }
            if (spectHeightMode == View.MeasureSpec.EXACTLY && spectHeight <= mMinMostHeight) {
                mExactlyHeight = spectHeight;
            }

            int calculatedWidth, calculatedHeight;
            if (spectWidthMode == View.MeasureSpec.EXACTLY) {
                calculatedWidth = mExactlyWidth;
            } else if (mExactlyWidth > 0){
                calculatedWidth = mExactlyWidth;
            } else {
                calculatedWidth = spectWidth;
            }

            // An EXACTLY pass uses the stored exact height, a later non-exact pass reuses it if
            // nonzero, and otherwise the spec size is taken.
            if (spectHeightMode == View.MeasureSpec.EXACTLY) {
                calculatedHeight = mExactlyHeight;
            } else if (mExactlyHeight > 0){
                calculatedHeight = mExactlyHeight;
            } else {
                calculatedHeight = spectHeight;
            }

            // A zero intrinsic height becomes 1 so the division below cannot divide by zero.
            intrinsicHeight = intrinsicHeight == 0 ? 1 : intrinsicHeight;
            // Width follows the height and the drawable's ratio, with integer division: height 100
            // and a 200x50 drawable give 100*200/50 = 400.
            calculatedWidth = (calculatedHeight * intrinsicWidth) / intrinsicHeight;

            setMeasuredDimension(calculatedWidth, calculatedHeight);
        }
    }

}
