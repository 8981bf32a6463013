/*
 * Sizes an image view to its drawable's aspect ratio, taking the height from the measure specs and
 * computing the width from it. Sizes from earlier measure passes persist in the fields, the
 * tightest AT_MOST bound and an EXACTLY size within it, so a pass that gives no exact height can
 * still reuse the last one.
 */
package com.mivedex.androidcommonlibrary.uicomponent;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView with horizontal scaling
 */
public class ScaledImageViewHorizontal extends ImageView {
    private int mExactlyWidth = 0;
    private int mExactlyHeight = 0;
    /**
     * Large starting value, replaced by the first smaller AT_MOST width.
     */
    private int mMinMostWidth = 999999;
    private int mMinMostHeight = 999999;


    public ScaledImageViewHorizontal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScaledImageViewHorizontal(Context context) {
        this(context, null);
    }

    public ScaledImageViewHorizontal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the ImageView's own measurement when there is no drawable; otherwise it is
        // replaced below.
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

            // Exact sizes larger than the tightest AT_MOST bound seen are not stored, so the field
            // keeps its earlier value, 0 at first.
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

            // Height comes from the stored exact field on an EXACTLY pass, then from a stored
            // nonzero height, then from the spec size.
            if (spectHeightMode == View.MeasureSpec.EXACTLY) {
                calculatedHeight = mExactlyHeight;
            } else if (mExactlyHeight > 0){
                calculatedHeight = mExactlyHeight;
            } else {
                calculatedHeight = spectHeight;
            }

            // A zero intrinsic height is replaced by 1 before dividing.
            intrinsicHeight = intrinsicHeight == 0 ? 1 : intrinsicHeight;
            // Integer math: height 120 with a 40x30 drawable gives 120*40/30 = 160.
            calculatedWidth = (calculatedHeight * intrinsicWidth) / intrinsicHeight;

            setMeasuredDimension(calculatedWidth, calculatedHeight);
        }
    }


}
