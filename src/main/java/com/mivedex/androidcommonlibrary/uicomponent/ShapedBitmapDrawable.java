/*
 * Draws a bitmap inside a rectangle, rounded rectangle, oval or circle, with an optional dashed or
 * textured border and an optional darkened-edge vignette. The constructor converts sizes from dp
 * by the bitmap's density, offsets a bitmap shader by margin plus border, and builds separate fill
 * and border paints. onBoundsChange lays out the fill and stroke rectangles and may swap in a
 * vignette shader; both rectangles stay empty until bounds are set.
 */
package com.mivedex.androidcommonlibrary.uicomponent;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ComposeShader;
import android.graphics.DashPathEffect;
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

public class ShapedBitmapDrawable extends Drawable {


	public final static String TAG = "ShapedBitmapDrawable";

	public enum Shape {
		RECT(50),
		ROUND_RECT(100),
		OVAL(200),
		CIRCLE(300);

		private int index;

		Shape(int pIndex) {
			index = pIndex;
		}

		/**
		 * Returns the constant whose index matches, or OVAL for any unknown value.
		 */
		public static Shape parseIndex(int pIndex) {
			for (Shape shapeItem : values()) {
				if (shapeItem.getIndex() == pIndex) {
					return shapeItem;
				}
			}
			return OVAL;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * Static and shared by every Shape; toString indexes it by ordinal (RECT 0 to CIRCLE 3),
		 * so at least four names must be set before any Shape is turned into a string.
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

	private final Shape mShape;
	private final float mMargin;
	private final float mCornerRadius;
	private final float mBorderSize;
	private final float mWidth;
	private final float mHeight;
	private final Paint mPaint;
	private final Paint mPaintBorder;
	private final RectF mRect = new RectF();
	private final RectF mRectStroke = new RectF();
	private final boolean mUseVignette;
	private final BitmapShader mBitmapShader;

	public ShapedBitmapDrawable(Bitmap pBitmap, Shape pShape, int pMargin, int pCornerRadius, int pBorderSize, int dashWidth, int dashGap, int borderTextureColor, Bitmap borderTexture, boolean pUseVignette) {
		mShape = pShape;
		// Values arrive in dp and are scaled by the bitmap's density over the 160 default; for
		// example, a margin of 4 on a 320-density bitmap becomes 8 pixels.
		mMargin = (float) pMargin * pBitmap.getDensity() / DisplayMetrics.DENSITY_DEFAULT;
		mCornerRadius = (float) pCornerRadius * pBitmap.getDensity() / DisplayMetrics.DENSITY_DEFAULT;
		mBorderSize = (float) pBorderSize * pBitmap.getDensity() / DisplayMetrics.DENSITY_DEFAULT;
		AndroidUtil.logDebug(TAG, mMargin + ":" + mCornerRadius + ":" + mBorderSize);
		mWidth = pBitmap.getWidth();
		mHeight = pBitmap.getHeight();
		mUseVignette = pUseVignette;

		// 图片处理
		mBitmapShader = new BitmapShader(pBitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR); // 设置bitmapshader
		Matrix matrix = new Matrix();
		mBitmapShader.getLocalMatrix(matrix); // 获取缩放矩阵
		// The shift puts the bitmap's top-left corner on the fill rectangle's corner, which
		// onBoundsChange insets by the same margin plus border; MIRROR tiling fills any area
		// beyond the bitmap.
		matrix.setTranslate(mMargin + mBorderSize, mMargin + mBorderSize);
		mBitmapShader.setLocalMatrix(matrix);  // 设置矩阵
		// 背景图渲染
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setShader(mBitmapShader); // 使用bitmapshader
		mPaint.setStyle(Paint.Style.FILL);
		// 边框渲染
		mPaintBorder = new Paint();
		mPaintBorder.setAntiAlias(true);
		mPaintBorder.setStrokeWidth(mBorderSize);
		// Dashes apply only when both lengths are positive, and these lengths are used without
		// density scaling.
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
	public int getIntrinsicWidth() {
		// Adds the border on both sides but not the margin: a 100x80 bitmap with a 2-pixel border
		// reports 104 wide.
		return (int) (mWidth + 2f * mBorderSize);
	}

	@Override
	public int getIntrinsicHeight() {
		return (int) (mHeight + 2f * mBorderSize);
	}

	@Override
	protected void onBoundsChange(Rect pBounds) {
		super.onBoundsChange(pBounds);
		mRect.set(mMargin + mBorderSize, mMargin + mBorderSize, pBounds.width() - mMargin - mBorderSize, pBounds.height() - mMargin - mBorderSize);
		// A stroke is centred on its path, so insetting by half the border puts the stroke's outer
		// edge on the margin and its inner edge on the fill rectangle.
		mRectStroke.set(mMargin + mBorderSize / 2f, mMargin + mBorderSize / 2f, pBounds.width() - mMargin - mBorderSize / 2f, pBounds.height() - mMargin - mBorderSize / 2f);
		AndroidUtil.logDebug(TAG, pBounds.toString());
		AndroidUtil.logDebug(TAG, mRect.toString());
		AndroidUtil.logDebug(TAG, mRectStroke.toString());

		if (mUseVignette) {
			// The centre y is divided by 0.7 and the matrix scales y by 0.7. The gradient centre
			// therefore maps back to the rectangle centre while the circle becomes an ellipse
			// squashed vertically. It stays clear to 70% of the radius, then fades to translucent
			// black.
			RadialGradient vignette = new RadialGradient(mRect.centerX(), mRect.centerY() * 1.0f / 0.7f, mRect.centerX() * 1.3f, new int[]{0, 0, 0x7f000000}, new float[]{0.0f, 0.7f, 1.0f}, Shader.TileMode.CLAMP);
			Matrix oval = new Matrix();
			oval.setScale(1.0f, 0.7f);
			vignette.setLocalMatrix(oval);
			// It is rebuilt from the bare bitmap shader each time, so repeated bounds changes
			// replace the vignette rather than stacking it.
			mPaint.setShader(new ComposeShader(mBitmapShader, vignette, PorterDuff.Mode.SRC_OVER));
		}
	}

	@Override
	public void draw(Canvas canvas) {
		switch (mShape) {
			case RECT:
				canvas.drawRect(mRect, mPaint);
				if (mBorderSize > 0) {
					canvas.drawRect(mRectStroke, mPaintBorder);
				}
				break;
			case ROUND_RECT:
				canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
				if (mBorderSize > 0) {
					// The border radius grows by half the stroke so its centreline stays
					// concentric with the fill's corners.
					canvas.drawRoundRect(mRectStroke, mCornerRadius + mBorderSize / 2f, mCornerRadius + mBorderSize / 2f, mPaintBorder);
				}
				break;
			case OVAL:
				canvas.drawOval(mRect, mPaint);
				if (mBorderSize > 0) {
					canvas.drawOval(mRectStroke, mPaintBorder);
				}
				break;
			case CIRCLE:
				// The radius is half the shorter side, so the circle fits the rectangle centred on
				// it.
				canvas.drawCircle(mRect.centerX(), mRect.centerY(), mRect.width() > mRect.height() ? (mRect.height() / 2f) : (mRect.width() / 2f), mPaint);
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
		// Alpha and colour filter reach only the fill paint; the border keeps its own colour and
		// opacity.
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

}
