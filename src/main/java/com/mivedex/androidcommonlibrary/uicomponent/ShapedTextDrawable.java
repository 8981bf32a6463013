/*
 * Draws one string as stroked outlines, centred inside a rectangle, rounded rectangle, oval or
 * circle border, with optional dashes, border texture and vignette. Sizes are converted from dp by
 * the screen density taken from the Context. onBoundsChange must run before draw. It sets the text
 * rectangle and auto-fits the text size when none was given. It also computes the baseline offset
 * that centres the glyphs and lays out the stroke rectangle. The shape changes only the border;
 * the text is drawn the same way in every case.
 */
package com.mivedex.androidcommonlibrary.uicomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ComposeShader;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.mivedex.androidcommonlibrary.AndroidUtil;

/**
 * 显示简单图形
 */

public class ShapedTextDrawable extends Drawable {


	public final static String TAG = "ShapedTextDrawable";

	public enum Shape {
		RECT(50),
		ROUND_RECT(100),
		OVAL(200),
		CIRCLE(300);

		private int index;

		Shape(int pIndex) {
			index = pIndex;
		}

		public static Shape parseIndex(int pIndex) {
			for (Shape shapeItem : values()) {
				if (shapeItem.getIndex() == pIndex) {
					return shapeItem;
				}
			}
			// Unknown indices fall back to OVAL.
			return OVAL;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * Static and shared by every Shape; toString indexes it by ordinal, so it needs at least
		 * four names before any Shape is printed.
		 */
		private static String[] displayNameArray;

		public static void setDisplayNameArray(String[] pDisplayNameArray) {
			displayNameArray = pDisplayNameArray;
		}

		@Override
		public String toString() {
			return displayNameArray[ordinal()];
		}
	}

	/**
	 * This is the reference size used only to measure the text while auto-fitting; the final size
	 * scales from it.
	 */
	private static final int WILD_TEXT_SIZE = 300;

	private final String mText;
	private final Shape mShape;
	private final float mMargin;
	private final float mCornerRadius;
	private final float mBorderSize;
	private final float mTextSize;
	private final Paint mPaint;
	private final Paint mPaintBorder;
	private final RectF mRect = new RectF();
	private final RectF mRectStroke = new RectF();
	private final boolean mUseVignette;

	/**
	 * Distance from the rectangle centre to the text baseline, recomputed on every bounds change.
	 */
	private float mVerticalOffset;

	public ShapedTextDrawable(Context pContext, String pText, float pTextSize, int pTextColor, int pTextStrokeSize, Shape pShape, int pMargin, int pCornerRadius, int pBorderSize, int dashWidth, int dashGap, int borderTextureColor, Bitmap borderTexture, boolean pUseVignette) {
		mText = pText;
		mTextSize = pTextSize;
		mShape = pShape;
		final int densityDpi = pContext.getResources().getDisplayMetrics().densityDpi;
		mMargin = (float) pMargin * densityDpi / DisplayMetrics.DENSITY_DEFAULT;
		mCornerRadius = (float) pCornerRadius * densityDpi / DisplayMetrics.DENSITY_DEFAULT;
		mBorderSize = (float) pBorderSize * densityDpi / DisplayMetrics.DENSITY_DEFAULT;
		AndroidUtil.logDebug(TAG, mMargin + ":" + mCornerRadius + ":" + mBorderSize);
		mUseVignette = pUseVignette;
		// 文字渲染
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// STROKE makes drawText outline the glyphs rather than fill them, with the outline width
		// converted from dp.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth((float) pTextStrokeSize * densityDpi / DisplayMetrics.DENSITY_DEFAULT);
		mPaint.setColor(pTextColor);  //only draw text with stroke
		mPaint.setTextSize(mTextSize);
		// Centre alignment makes the x passed to drawText the horizontal middle of the text.
		mPaint.setTextAlign(Paint.Align.CENTER);
		// 边框渲染
		mPaintBorder = new Paint();
		mPaintBorder.setAntiAlias(true);
		mPaintBorder.setStrokeWidth(mBorderSize);
		if (dashWidth > 0 && dashGap > 0) {
			mPaintBorder.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashGap}, 0));
		}
		mPaintBorder.setColor(borderTextureColor);
		if (borderTexture != null) {
			mPaintBorder.setShader(new BitmapShader(borderTexture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		}
		mPaintBorder.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onBoundsChange(Rect pBounds) {  //当bounds变化时，可以做一些处理。
		super.onBoundsChange(pBounds);
		mRect.set(mMargin + mBorderSize, mMargin + mBorderSize, pBounds.width() - mMargin - mBorderSize, pBounds.height() - mMargin - mBorderSize);

		// A text size of 0 means fit the text to the rectangle width: measure at the reference
		// size, then scale linearly. Example: a 200-pixel rectangle and text measuring 600 at size
		// 300 give 200*300/600 = 100.
		if (mTextSize == 0) {
			mPaint.setTextSize(WILD_TEXT_SIZE);
			mPaint.setTextSize((mRect.width() * WILD_TEXT_SIZE) / mPaint.measureText(mText));
		}

		//text vertical offset
		Rect textBounds = new Rect();
		mPaint.getTextBounds(mText, 0, mText.length(), textBounds);
		// Bounds are relative to the baseline, so top is negative. Example: top -70 and bottom 10
		// give height 80 and offset 40 - 10 = 30, so a baseline at centre + 30 spans the glyphs
		// from centre - 40 to centre + 40.
		mVerticalOffset = (textBounds.bottom - textBounds.top) / 2.0f - textBounds.bottom;  //剩余的上下空间/2 - y=0～baseY的间距 = y=(-height/2）～（height/2）的间距 - y=0～baseY的间距 =bottom ...
		AndroidUtil.logDebug(TAG, "textBounds:" + textBounds.toString() + "|" + "mVerticalOffset:" + mVerticalOffset);

		mRectStroke.set(mMargin + mBorderSize / 2f, mMargin + mBorderSize / 2f, pBounds.width() - mMargin - mBorderSize / 2f, pBounds.height() - mMargin - mBorderSize / 2f);
		AndroidUtil.logDebug(TAG, pBounds.toString());
		AndroidUtil.logDebug(TAG, mRect.toString());
		AndroidUtil.logDebug(TAG, mRectStroke.toString());
		if (mUseVignette) {
			// This is the same elliptical vignette as the bitmap drawable's: the centre y is
			// divided by 0.7 and scaled back by the matrix.
			RadialGradient vignette = new RadialGradient(mRect.centerX(), mRect.centerY() * 1.0f / 0.7f, mRect.centerX() * 1.3f, new int[]{0, 0, 0x7f000000}, new float[]{0.0f, 0.7f, 1.0f}, Shader.TileMode.CLAMP);
			Matrix oval = new Matrix();
			oval.setScale(1.0f, 0.7f);
			vignette.setLocalMatrix(oval);
			// The vignette darkens the text colour toward the edges, as over the bitmap of
			// ShapedBitmapDrawable.
			Shader colour = new LinearGradient(0, 0, 0, 1, mPaint.getColor(), mPaint.getColor(), Shader.TileMode.CLAMP);
			mPaint.setShader(new ComposeShader(colour, vignette, PorterDuff.Mode.SRC_OVER));
		}
	}

	@Override
	public void draw(Canvas canvas) {
		switch (mShape) {
			case RECT:
				// Each shape draws only the text, with no fill behind it, then the border on top
				// when its size is positive.
				canvas.drawText(mText, mRect.centerX(), mRect.centerY() + mVerticalOffset, mPaint);

				if (mBorderSize > 0) {
					canvas.drawRect(mRectStroke, mPaintBorder);
				}
				break;
			case ROUND_RECT:
				canvas.drawText(mText, mRect.centerX(), mRect.centerY() + mVerticalOffset, mPaint);

				if (mBorderSize > 0) {
					canvas.drawRoundRect(mRectStroke, mCornerRadius + mBorderSize / 2f, mCornerRadius + mBorderSize / 2f, mPaintBorder);
				}
				break;
			case OVAL:
				canvas.drawText(mText, mRect.centerX(), mRect.centerY() + mVerticalOffset, mPaint);

				if (mBorderSize > 0) {
					canvas.drawOval(mRectStroke, mPaintBorder);
				}
				break;
			case CIRCLE:
				canvas.drawText(mText, mRect.centerX(), mRect.centerY() + mVerticalOffset, mPaint);

				if (mBorderSize > 0) {
					canvas.drawCircle(mRectStroke.centerX(), mRectStroke.centerY(), mRectStroke.width() > mRectStroke.height() ? (mRectStroke.height() / 2f) : (mRectStroke.width() / 2f), mPaintBorder);
				}
				break;
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha and colour filter affect only the text paint, not the border.
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	/**
	 * Returns the paint's current size, so after an auto-fit it reports the computed size rather
	 * than the constructor's 0.
	 */
	public float getTextSize() {
		return mPaint.getTextSize();
	}
}
