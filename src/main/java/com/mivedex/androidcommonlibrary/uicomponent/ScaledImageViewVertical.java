/*
 * Measures an ImageView so that its height follows the drawable's aspect ratio at the chosen
 * width. onMeasure lets the superclass measure first. When a drawable is set, it records the
 * smallest AT_MOST bounds and the kept EXACTLY sizes across measure passes in four fields, picks a
 * width from them, and derives the height from the intrinsic ratio. Without a drawable the
 * superclass's result stands.
 */
package com.mivedex.androidcommonlibrary.uicomponent;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 高度与图片尺寸成比例的ImageView
 * 自动宽度靠边
 */

public class ScaledImageViewVertical extends ImageView {

	public ScaledImageViewVertical(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScaledImageViewVertical(Context context) {
		this(context, null);
	}

	public ScaledImageViewVertical(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private int mExactlyWidth = 0;
	private int mExactlyHeight = 0;
	/**
	 * Any AT_MOST size below this starting value replaces it, so the field holds the smallest
	 * AT_MOST bound seen in any pass so far.
	 */
	private int mMinMostWidth = 999999;
	private int mMinMostHeight = 999999;

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable d = getDrawable();

		if (d != null)
		{
			// 参照物的宽度
			int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
			int parentWidthMode = MeasureSpec.getMode(widthMeasureSpec);
			int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
			int parentHeightMode = MeasureSpec.getMode(heightMeasureSpec);
			// 图片的宽高
			int w = d.getIntrinsicWidth();
			int h = d.getIntrinsicHeight();

			if (parentWidthMode == MeasureSpec.AT_MOST && parentWidth < mMinMostWidth) {
				mMinMostWidth = parentWidth;
			}
			if (parentHeightMode == MeasureSpec.AT_MOST && parentHeight < mMinMostHeight) {
				mMinMostHeight = parentHeight;
			}
			// An EXACTLY size is kept only when it fits inside the smallest AT_MOST bound seen;
			// later AT_MOST or UNSPECIFIED passes reuse the kept width.
			if (parentWidthMode == MeasureSpec.EXACTLY && parentWidth <= mMinMostWidth) {
				mExactlyWidth = parentWidth;
			}
			if (parentHeightMode == MeasureSpec.EXACTLY && parentHeight <= mMinMostHeight) {
				mExactlyHeight = parentHeight;
			}

			//width
			int mWidth;
			if (parentWidthMode == MeasureSpec.EXACTLY) {
				mWidth = mExactlyWidth;
			} else if (mExactlyWidth > 0) {
				mWidth = mExactlyWidth;
			} else {
				mWidth = parentWidth;
			}

			//参照物高度需要做处理
			//height
			int mHeight;
			if (parentHeightMode == MeasureSpec.EXACTLY) {
				mHeight = mExactlyHeight;
			} else if (mExactlyHeight > 0) {
				mHeight = mExactlyHeight;
			} else {
				mHeight = parentHeight;
			}
			//设置动态高度
			if(w == 0) w = 1;
			// The ratio replaces the height chosen above. Example: width 600 and a 300x200
			// drawable give 200*600/300 = 400; a zero intrinsic width is treated as 1.
			mHeight = (h * mWidth) / w;
			setMeasuredDimension(mWidth, mHeight);
		}
	}
}
