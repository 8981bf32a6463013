/*
 * Stand-in for the ad SDK's banner size (Google Mobile Ads), which no registry serves.
 */
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int mWidth;
	private final int mHeight;

	public AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getHeight() {
		return mHeight;
	}
}
