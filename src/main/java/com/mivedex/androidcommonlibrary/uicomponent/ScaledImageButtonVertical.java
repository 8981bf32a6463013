/*
 * Sizes an image button to its drawable's aspect ratio, taking the width from the measure specs
 * and deriving the height from it. Across measure passes the fields keep the smallest AT_MOST
 * bound and the last EXACTLY size not above it, so a later pass without an exact spec reuses that
 * size.
 */
package com.mivedex.androidcommonlibrary.uicomponent;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

/**
 * Vertically Scaled ImageButton
 */
public class ScaledImageButtonVertical extends ImageButton {
    private int mExactlyWidth = 0;
    private int mExactlyHeight = 0;
    /**
     * Starts at a large value so that the first smaller AT_MOST size replaces it.
     */
    private int mMinMostWidth = 999999;
    private int mMinMostHeight = 999999;

    public ScaledImageButtonVertical(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScaledImageButtonVertical(Context context) {
        this(context, null);
    }

    public ScaledImageButtonVertical(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a drawable, the size ImageButton measures here stands unchanged.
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

            // The exact width is stored only when it does not exceed the smallest AT_MOST width
            // seen; otherwise the stored value, 0 at first, stays.
            if (spectWidthMode == View.MeasureSpec.EXACTLY && spectWidth <= mMinMostWidth) {
                mExactlyWidth = spectWidth;
            }
            if (spectHeightMode == View.MeasureSpec.EXACTLY && spectHeight <= mMinMostHeight) {
                mExactlyHeight = spectHeight;
            }

            int calculatedWidth, calculatedHeight;
            // EXACTLY uses the stored width; otherwise a stored nonzero width wins over the spec
            // size.
            if (spectWidthMode == View.MeasureSpec.EXACTLY) {
                calculatedWidth = mExactlyWidth;
            } else if (mExactlyWidth > 0){
                calculatedWidth = mExactlyWidth;
            } else {
                calculatedWidth = spectWidth;
            }

            if (spectHeightMode == View.MeasureSpec.EXACTLY) {
                calculatedHeight = mExactlyHeight;
            } else if (mExactlyHeight > 0){
                calculatedHeight = mExactlyHeight;
            } else {
                calculatedHeight = spectHeight;
            }

            // A zero intrinsic width becomes 1 so the division below cannot divide by zero.
            intrinsicWidth = intrinsicWidth == 0 ? 1 : intrinsicWidth;
            // Height follows width by the drawable's ratio, truncated: width 300 and a 60x20
            // drawable give 300*20/60 = 100.
            calculatedHeight = (calculatedWidth * intrinsicHeight) / intrinsicWidth;

            setMeasuredDimension(calculatedWidth, calculatedHeight);
        }
    }
}
