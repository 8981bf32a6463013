/*
 * Builds Android view animations for paired enter/exit transitions, such as a view sliding,
 * fading, scaling or flipping in 3D while another leaves. A caller picks an AnimationMode and asks
 * getInAnimation and getOutAnimation for the matching pair, and getReversedAnimationMode gives the
 * mode for the opposite transition. Slide, fade and scale animations are single static instances
 * built once, with a 200 ms duration, in the static block. Every caller shares these instances, so
 * a start offset or duration set on one stays for later callers. The 3D flips are built new on
 * each request by Rotate3DAnimationFactory as a Rotate3DAnimation, with the in half delayed until
 * the out half ends.
 */
package com.mivedex.androidcommonlibrary.animation;

import android.content.res.Resources;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * 动画效果类
 */
public class AnimationUtil {
	
	/** debug tag */
	private final static String TAG = AnimationUtil.class.getName();

	/** 3D动画旋转方向 */
	public static final int DIRECTION_HORIZONTAL = 0;
	public static final int DIRECTION_VERTICAL = 1;
	/**
	 * DIRECTION_BOTH applies the same angle about the X axis and then the Y axis; the factory
	 * takes half the screen height as its depth for this value and for DIRECTION_VERTICAL.
	 */
	public static final int DIRECTION_BOTH = 2;

	/** 3D动画旋转轨迹 */
	public static final int TRACK_FORWARD = 0;
	/**
	 * A track and a phase together pick the angle range in
	 * Rotate3DAnimationFactory.getRotate3DAnimation.
	 */
	public static final int TRACK_BACK = 1;

	/** 3D动画旋转阶段 */
	/** 向内旋转 */
	public static final int PHASE_OUT = 0;
	/** 向外旋转 */
	public static final int PHASE_IN = 1;

	/** 动画模式 */
	public enum AnimationMode {
		/**
		 * The index values are separate from FragmentAnimationUtil.AnimationMode, where index 5
		 * means FADE_SEQUENCE rather than a 3D flip.
		 */
		NONE(0), 
		SLIDE_LEFT(1), 
		SLIDE_RIGHT(2), 
		SLIDE_UP(3), 
		SLIDE_DOWN(4), 
		ROTATE3D_HORIZONTAL_FORWARD(5), 
		ROTATE3D_HORIZONTAL_BACK(6), 
		ROTATE3D_VERTICAL_FORWARD(7), 
		ROTATE3D_VERTICAL_BACK(8), 
		FADE_SEQUENCE(9), 
		FADE_CROSS(10),
		SCALE_IN(11),
		SCALE_OUT(12)
		;

		private int index;

		private AnimationMode(int pIndex) {
			index = pIndex;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * Scans the values in declaration order and returns the first whose index matches; an
		 * unknown index, such as 99, gives NONE.
		 */
		public static AnimationMode parseIndex(int index) {
			AnimationMode mode = AnimationMode.NONE;
			for (AnimationMode animationMode : AnimationMode.values()) {
				if (animationMode.getIndex() == index) {
					mode = animationMode;
					break;
				}
			}
			return mode;
		}
	};

	/** 动画持续时间 */
	private static final int DURATION = 200;

	/**
	 * Returned for NONE, so a caller of the one-argument getters gets null in that case and should
	 * not start an animation.
	 */
	private static Animation noAnimation;

	/** 左滑入 */
	private static Animation slideLeftIn;
	/** 左滑出 */
	private static Animation slideLeftOut;
	/** 右滑入 */
	private static Animation slideRightIn;
	/** 右滑出 */
	private static Animation slideRightOut;
	/** 上滑入 */
	private static Animation slideUpIn;
	/** 上滑出 */
	private static Animation slideUpOut;
	/** 下滑入 */
	private static Animation slideDownIn;
	/** 下滑出 */
	private static Animation slideDownOut;

	/** 淡入 */
	private static Animation fadeIn;
	/** 淡出 */
	private static Animation fadeOut;
	
	/** 缩放放大 */
	private static Animation scaleIn;
	/** 缩放缩小 */
	private static Animation scaleOut;

	/** 动画初始化 */
	static {
		noAnimation = null;
		// The X offsets are fractions of the parent width: slide-left-in starts one full parent
		// width to the right (1.0) and ends in place (0.0), so the view moves leftwards into view.
		slideLeftIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		slideLeftOut = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		slideRightIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		slideRightOut = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		// The Y offsets are fractions of the parent height: slide-up-in starts one parent height
		// below (1.0) and rises to 0, and slide-up-out goes from 0 to -1.0, above the parent.
		slideUpIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		slideUpOut = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
		slideDownIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		slideDownOut = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
		fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeOut = new AlphaAnimation(1.0f, 0.0f);
		// The pivot is 0.5 of the parent size on each axis, so the view grows from 0 to full size
		// about the parent's centre; scaleOut runs the same scale backwards.
		scaleIn = new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f);
		scaleOut = new ScaleAnimation(1f, 0f, 1f, 0f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f);
		// 左滑入
		slideLeftIn.setDuration(DURATION);
		// 左滑出
		slideLeftOut.setDuration(DURATION);
		// 右滑入
		slideRightIn.setDuration(DURATION);
		// 右滑出
		slideRightOut.setDuration(DURATION);
		// 上滑入
		slideUpIn.setDuration(DURATION);
		// 上滑出
		slideUpOut.setDuration(DURATION);
		// 下滑入
		slideDownIn.setDuration(DURATION);
		// 下滑出
		slideDownOut.setDuration(DURATION);
		// 淡入
		fadeIn.setDuration(DURATION);
		// 淡出
		fadeOut.setDuration(DURATION);
		// 缩放放大
		scaleIn.setDuration(DURATION);
		// 缩放缩小
		scaleOut.setDuration(DURATION);
	}

	/** 私有构造方法 */
	private AnimationUtil() {
	}
	
	/**
	 * 根据给定的动画模式，返回其互反的动画模式
	 * 
	 * @param pAnimationMode
	 * @return 互反的动画模式
	 */
	public static AnimationMode getReversedAnimationMode(AnimationMode pAnimationMode) {
		AnimationMode mode = AnimationMode.NONE;
		
		// Slides map to the opposite direction, FORWARD and BACK flips swap, and SCALE_IN and
		// SCALE_OUT swap.
		switch (pAnimationMode) {
		case NONE:
			mode = AnimationMode.NONE;
			break;

		case SLIDE_LEFT:
			mode = AnimationMode.SLIDE_RIGHT;
			break;

		case SLIDE_RIGHT:
			mode = AnimationMode.SLIDE_LEFT;
			break;

		case SLIDE_UP:
			mode = AnimationMode.SLIDE_DOWN;
			break;

		case SLIDE_DOWN:
			mode = AnimationMode.SLIDE_UP;
			break;

		case ROTATE3D_HORIZONTAL_FORWARD:
			mode = AnimationMode.ROTATE3D_HORIZONTAL_BACK;
			break;

		case ROTATE3D_HORIZONTAL_BACK:
			mode = AnimationMode.ROTATE3D_HORIZONTAL_FORWARD;
			break;

		case ROTATE3D_VERTICAL_FORWARD:
			mode = AnimationMode.ROTATE3D_VERTICAL_BACK;
			break;

		case ROTATE3D_VERTICAL_BACK:
			mode = AnimationMode.ROTATE3D_VERTICAL_FORWARD;
			break;

		case FADE_SEQUENCE:
			// The fade modes are symmetric, so each one maps to itself.
			mode = AnimationMode.FADE_SEQUENCE;
			break;

		case FADE_CROSS:
			mode = AnimationMode.FADE_CROSS;
			break;
			
		case SCALE_IN:
			mode = AnimationMode.SCALE_OUT;
			break;
			
		case SCALE_OUT:
			mode = AnimationMode.SCALE_IN;
			break;

		default:
			mode = AnimationMode.NONE;
			break;
		}
		
		return mode;
	}
	
	/**
	 * 根据给定的动画模式，返回对应的动画
	 * 
	 * @param pAnimationMode
	 * @return 对应的动画
	 */
	public static Animation getInAnimation(AnimationMode pAnimationMode) {
		Animation animation = null;
		
		switch (pAnimationMode) {
		case SLIDE_LEFT:
			animation = slideLeftIn;
			break;
			
		case SLIDE_RIGHT:
			animation = slideRightIn;
			break;
			
		case SLIDE_UP:
			animation = slideUpIn;
			break;
			
		case SLIDE_DOWN:
			animation = slideDownIn;
			break;
			
		// Each 3D case builds a new instance, and its in phase waits DURATION, so it begins once
		// the matching out animation has finished.
		case ROTATE3D_HORIZONTAL_FORWARD:
			animation = Rotate3DAnimationFactory.getRotate3DAnimation(DIRECTION_HORIZONTAL, TRACK_FORWARD, PHASE_IN);
			break;
			
		case ROTATE3D_HORIZONTAL_BACK:
			animation = Rotate3DAnimationFactory.getRotate3DAnimation(DIRECTION_HORIZONTAL, TRACK_BACK, PHASE_IN);
			break;
			
		case ROTATE3D_VERTICAL_FORWARD:
			animation = Rotate3DAnimationFactory.getRotate3DAnimation(DIRECTION_VERTICAL, TRACK_FORWARD, PHASE_IN);
			break;
			
		case ROTATE3D_VERTICAL_BACK:
			animation = Rotate3DAnimationFactory.getRotate3DAnimation(DIRECTION_VERTICAL, TRACK_BACK, PHASE_IN);
			break;
			
		case FADE_SEQUENCE:
			// The offset of DURATION lets the outgoing fadeOut finish before this fade-in starts.
			// The offset stays on the shared fadeIn until another case resets it.
			fadeIn.setStartOffset(DURATION);
			animation = fadeIn;
			break;
			
		case FADE_CROSS:
			// With a zero offset the fade-in runs at the same time as fadeOut, which gives a
			// crossfade.
			fadeIn.setStartOffset(0);
			animation = fadeIn;
			break;
		
		case SCALE_IN:
			animation = scaleIn;
			break;
			
		case SCALE_OUT:
			// SCALE_OUT pairs a plain fade-in for the incoming view with scaleOut for the outgoing
			// one; the offset is cleared in case FADE_SEQUENCE left it at DURATION.
			fadeIn.setStartOffset(0);
			animation = fadeIn;
			break;
			
		default:
			animation = noAnimation;
			break;
		}
		
		return animation;
	}
	
	/**
	 * 根据给定的动画模式和持续时间，返回对应的动画
	 * 
	 * @param pAnimationMode
	 * @param duration
	 * @return 对应的动画
	 */
	public static Animation getInAnimation(AnimationMode pAnimationMode, int duration) {
		Animation animation = getInAnimation(pAnimationMode);
		// For slide, fade and scale modes this changes the duration of the shared static instance,
		// so later calls for that mode also get this duration.
		animation.setDuration(duration);
		
		return animation;
	}
	
	/**
	 * 根据给定的动画模式，返回对应的动画
	 * 
	 * @param pAnimationMode
	 * @return 对应的动画
	 */
	public static Animation getOutAnimation(AnimationMode pAnimationMode) {
		Animation animation = null;
		
		switch (pAnimationMode) {
		case SLIDE_LEFT:
			animation = slideLeftOut;
			break;
			
		case SLIDE_RIGHT:
			animation = slideRightOut;
			break;
			
		case SLIDE_UP:
			animation = slideUpOut;
			break;
			
		case SLIDE_DOWN:
			animation = slideDownOut;
			break;
			
		case ROTATE3D_HORIZONTAL_FORWARD:
			animation = Rotate3DAnimationFactory.getRotate3DAnimation(DIRECTION_HORIZONTAL, TRACK_FORWARD, PHASE_OUT);
			break;
			
		case ROTATE3D_HORIZONTAL_BACK:
			animation = Rotate3DAnimationFactory.getRotate3DAnimation(DIRECTION_HORIZONTAL, TRACK_BACK, PHASE_OUT);
			break;
			
		case ROTATE3D_VERTICAL_FORWARD:
			animation = Rotate3DAnimationFactory.getRotate3DAnimation(DIRECTION_VERTICAL, TRACK_FORWARD, PHASE_OUT);
			break;
			
		case ROTATE3D_VERTICAL_BACK:
			animation = Rotate3DAnimationFactory.getRotate3DAnimation(DIRECTION_VERTICAL, TRACK_BACK, PHASE_OUT);
			break;
			
		// Both fade modes use the same fadeOut; the two modes differ only in the start offset set
		// on fadeIn.
		case FADE_SEQUENCE:
			animation = fadeOut;
			break;
			
		case FADE_CROSS:
			animation = fadeOut;
			break;
		
		// SCALE_IN shows the incoming view growing with scaleIn while the outgoing view only fades
		// out.
		case SCALE_IN:
			animation = fadeOut;
			break;
			
		case SCALE_OUT:
			animation = scaleOut;
			break;
			
		default:
			animation = noAnimation;
			break;
		}
		
		return animation;
	}
	
	/**
	 * 根据给定的动画模式和持续时间，返回对应的动画
	 * 
	 * @param pAnimationMode
	 * @param duration
	 * @return 对应的动画
	 */
	public static Animation getOutAnimation(AnimationMode pAnimationMode, int duration) {
		Animation animation = getOutAnimation(pAnimationMode);
		animation.setDuration(duration);
		
		return animation;
	}

	/** 3D动画 */
	static class Rotate3DAnimation extends Animation {
		/** 起始角度 */
		private final float mFromDegrees;
		/** 结束角度 */
		private final float mToDegrees;
		/** 旋转中心X坐标 */
		private final float mCenterX;
		/** 旋转中心Y坐标 */
		private final float mCenterY;
		/** 旋转中心Z坐标 */
		private final float mDepthZ;
		/** 是否反向翻转 */
		private final boolean mReverse;
		/**
		 * One of the DIRECTION_ constants; any other value adds no rotation, and only the depth
		 * translation is applied.
		 */
		private final int mDirection;
		/** 照相机 */
		private Camera mCamera;

		/**
		 * 首选构造方法
		 * 
		 * @param fromDegrees 起始角度
		 * @param toDegrees 结束角度
		 * @param centerX 旋转中心X坐标
		 * @param centerY 旋转中心Y坐标
		 * @param depthZ 旋转中心Z坐标
		 * @param reverse 是否反向翻转
		 * @param direction 翻转方向
		 */
		public Rotate3DAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse, int direction) {
			mFromDegrees = fromDegrees;
			mToDegrees = toDegrees;
			mCenterX = centerX;
			mCenterY = centerY;
			mDepthZ = depthZ;
			mReverse = reverse;
			mDirection = direction;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// A Camera is created here, so applyTransformation needs initialize to have run before
			// it.
			mCamera = new Camera();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			final float fromDegrees = mFromDegrees;
			// A linear blend between the angles; for example, 270 to 360 at interpolatedTime 0.5
			// gives 315 degrees.
			float degrees = fromDegrees + (mToDegrees - fromDegrees) * interpolatedTime;

			final float centerX = mCenterX;
			final float centerY = mCenterY;
			final Camera camera = mCamera;

			final Matrix matrix = t.getMatrix();

			// save and restore keep this frame's translate and rotate from adding to the state of
			// the Camera, which is reused on every frame.
			camera.save();
			// In the out phase (reverse true) the view moves away by up to mDepthZ as time goes
			// from 0 to 1. In the in phase it starts mDepthZ away and comes back to depth 0 at the
			// end.
			if (mReverse) {
				camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
			} else {
				camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
			}
			switch (mDirection) {
				case DIRECTION_HORIZONTAL:
					camera.rotateY(degrees);
					break;
					
				case DIRECTION_VERTICAL:
					camera.rotateX(degrees);
					break;
					
				case DIRECTION_BOTH:
					camera.rotateX(degrees);
					camera.rotateY(degrees);
					break;
					
				default:
					break;
			}
			camera.getMatrix(matrix);
			camera.restore();

			// Moving the pivot to the origin before the camera transform and back after it makes
			// the rotation happen about (centerX, centerY) rather than the top-left corner.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
	
	/** 3D动画工厂 */
	static class Rotate3DAnimationFactory {
		/**
		 * 给定翻转方向，翻转轨迹，翻转阶段，返回对应的3D动画
		 * 
		 * @param direction
		 *            翻转方向
		 * @param track
		 *            翻转轨迹
		 * @param phase
		 *            翻转阶段
		 * @return 对应的3D动画
		 */
		public static Rotate3DAnimation getRotate3DAnimation(int direction, int track, int phase) {
			Rotate3DAnimation mAnimation = null;

			// The centre and depth come from the full display metrics, not the size of the
			// animated view.
			int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
			int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

			// For example, with a display 1080 pixels wide, a horizontal flip uses a depth of 540
			// and a centre X of 540.
			int depthZ = (direction == DIRECTION_HORIZONTAL) ? screenWidth / 2 : screenHeight / 2;

			int from = 0;
			int to = 0;
			// Forward out turns 0 to 90 and forward in turns 270 to 360, so the new view finishes
			// where the old one started. Back out turns 360 to 270, and the final else covers back
			// in, 90 to 0. Any other track or phase value also ends there.
			if (track == TRACK_FORWARD && phase == PHASE_OUT) {
				from = 0;
				to = 90;
			} else if (track == TRACK_FORWARD && phase == PHASE_IN) {
				from = 270;
				to = 360;
			} else if (track == TRACK_BACK && phase == PHASE_OUT) {
				from = 360;
				to = 270;
			} else {
				from = 90;
				to = 0;
			}

			// Only the out phase moves away from the camera; see the depth translation in
			// applyTransformation.
			boolean reverse = (phase == PHASE_OUT ? true : false);
			mAnimation = new Rotate3DAnimation(from, to, screenWidth / 2, screenHeight / 2, depthZ, reverse, direction);
			
			// The out half accelerates into the edge-on angle and the in half decelerates out of
			// it. The in half is offset by DURATION so the two halves play one after the other.
			// Both keep their final transform through fill-after.
			if (phase == PHASE_OUT) {
				mAnimation.setFillAfter(true);
				mAnimation.setInterpolator(new AccelerateInterpolator());
				mAnimation.setDuration(DURATION);
			} else {
				mAnimation.setFillAfter(true);
				mAnimation.setInterpolator(new DecelerateInterpolator());
				mAnimation.setStartOffset(DURATION);
				mAnimation.setDuration(DURATION);
			}

			return mAnimation;
		}
	}
}
