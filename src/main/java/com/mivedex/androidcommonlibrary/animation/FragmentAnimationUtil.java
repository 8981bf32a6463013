/*
 * Maps fragment transition modes to pairs of animation resources for the incoming and outgoing
 * fragment, with getReversedAnimationMode giving the mode for the opposite transition.
 * AnimationResource wraps R.anim identifiers, so a caller reads getIndex for the resource id and
 * can map an id back with parseIndex. The mode set matches AnimationUtil's, but without the 3D
 * flips and with SCALE_PUSH and SCALE_PULL in place of the scale modes.
 */
package com.mivedex.androidcommonlibrary.animation;

import com.mivedex.androidcommonlibrary.R;

/**
 * Fragment动画工具类
 */
public class FragmentAnimationUtil {
	
	/** debug tag */
	private final static String TAG = FragmentAnimationUtil.class.getName();
	
	/** 动画模式 */
	public enum AnimationMode {
		/**
		 * Index values here are separate from AnimationUtil.AnimationMode, where the same number
		 * can name a different mode.
		 */
		NONE(0), 
		SLIDE_LEFT(1), 
		SLIDE_RIGHT(2), 
		SLIDE_UP(3), 
		SLIDE_DOWN(4), 
		FADE_SEQUENCE(5), 
		FADE_CROSS(6),
		SCALE_PUSH(7),
		SCALE_PULL(8)
		;

		private int index;

		private AnimationMode(int pIndex) {
			index = pIndex;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * A linear scan; an index with no match returns NONE.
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
	
	public enum AnimationResource {
		/**
		 * NONE holds 0 in place of a resource identifier, for cases where no animation resource is
		 * chosen.
		 */
		NONE(0), 
		SLIDE_LEFT_IN(R.anim.slide_left_in), 
		SLIDE_LEFT_OUT(R.anim.slide_left_out), 
		SLIDE_RIGHT_IN(R.anim.slide_right_in), 
		SLIDE_RIGHT_OUT(R.anim.slide_right_out), 
		SLIDE_UP_IN(R.anim.slide_up_in), 
		SLIDE_UP_OUT(R.anim.slide_up_out), 
		SLIDE_DOWN_IN(R.anim.slide_down_in), 
		SLIDE_DOWN_OUT(R.anim.slide_down_out), 
		SCALE_PUSH_IN(R.anim.scale_push_in),
		SCALE_PUSH_OUT(R.anim.scale_push_out),
		SCALE_PULL_IN(R.anim.scale_pull_in),
		SCALE_PULL_OUT(R.anim.scale_pull_out),
		FADE_IN(R.anim.fade_in),
		FADE_IN_DELAY(R.anim.fade_in_delay), 
		FADE_OUT(R.anim.fade_out)
		;

		private int index;

		private AnimationResource(int pIndex) {
			index = pIndex;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * Matches against the stored R.anim identifiers; 0 or any unknown id gives NONE.
		 */
		public static AnimationResource parseIndex(int index) {
			AnimationResource resource = AnimationResource.NONE;
			for (AnimationResource animationResource : AnimationResource.values()) {
				if (animationResource.getIndex() == index) {
					resource = animationResource;
					break;
				}
			}
			
			return resource;
		}
	};
	
	/**
	 * 根据给定的动画模式，返回其互反的动画模式
	 * 
	 * @param pAnimationMode
	 * @return 互反的动画模式
	 */
	public static AnimationMode getReversedAnimationMode(AnimationMode pAnimationMode) {
		AnimationMode mode = AnimationMode.NONE;
		
		// Slide directions swap, push and pull swap, and the two fade modes each map to
		// themselves.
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

		case FADE_SEQUENCE:
			mode = AnimationMode.FADE_SEQUENCE;
			break;

		case FADE_CROSS:
			mode = AnimationMode.FADE_CROSS;
			break;
			
		case SCALE_PUSH:
			mode = AnimationMode.SCALE_PULL;
			break;
			
		case SCALE_PULL:
			mode = AnimationMode.SCALE_PUSH;
			break;

		default:
			mode = AnimationMode.NONE;
			break;
		}
		
		return mode;
	}
	
	/**
	 * 根据给定的动画模式，返回对应的动画资源
	 * 
	 * @param pAnimationMode
	 * @return 对应的动画资源
	 */
	public static FragmentAnimationUtil.AnimationResource getInAnimation(AnimationMode pAnimationMode) {
		FragmentAnimationUtil.AnimationResource resource = AnimationResource.NONE;
		
		switch (pAnimationMode) {
		case SLIDE_LEFT:
			resource = FragmentAnimationUtil.AnimationResource.SLIDE_LEFT_IN;
			break;
			
		case SLIDE_RIGHT:
			resource = FragmentAnimationUtil.AnimationResource.SLIDE_RIGHT_IN;
			break;
			
		case SLIDE_UP:
			resource = FragmentAnimationUtil.AnimationResource.SLIDE_UP_IN;
			break;
			
		case SLIDE_DOWN:
			resource = FragmentAnimationUtil.AnimationResource.SLIDE_DOWN_IN;
			break;
			
		// The sequential fade takes the delayed fade-in resource for the incoming fragment, while
		// FADE_CROSS takes the undelayed one; both use FADE_OUT for the outgoing fragment.
		case FADE_SEQUENCE:
			resource = FragmentAnimationUtil.AnimationResource.FADE_IN_DELAY;
			break;
			
		case FADE_CROSS:
			resource = FragmentAnimationUtil.AnimationResource.FADE_IN;
			break;
		
		case SCALE_PUSH:
			resource = FragmentAnimationUtil.AnimationResource.SCALE_PUSH_IN;
			break;
			
		case SCALE_PULL:
			resource = FragmentAnimationUtil.AnimationResource.SCALE_PULL_IN;
			break;
			
		default:
			resource = FragmentAnimationUtil.AnimationResource.NONE;
			break;
		}
		
		return resource;
	}
	
	/**
	 * 根据给定的动画模式，返回对应的动画资源
	 * 
	 * @param pAnimationMode
	 * @return 对应的动画资源
	 */
	public static FragmentAnimationUtil.AnimationResource getOutAnimation(AnimationMode pAnimationMode) {
		FragmentAnimationUtil.AnimationResource resource = AnimationResource.NONE;
		
		switch (pAnimationMode) {
		case SLIDE_LEFT:
			resource = FragmentAnimationUtil.AnimationResource.SLIDE_LEFT_OUT;
			break;
			
		case SLIDE_RIGHT:
			resource = FragmentAnimationUtil.AnimationResource.SLIDE_RIGHT_OUT;
			break;
			
		case SLIDE_UP:
			resource = FragmentAnimationUtil.AnimationResource.SLIDE_UP_OUT;
			break;
			
		case SLIDE_DOWN:
			resource = FragmentAnimationUtil.AnimationResource.SLIDE_DOWN_OUT;
			break;
			
		// Both fade modes fall through to the same outgoing resource, so they differ only in the
		// incoming resource.
		case FADE_SEQUENCE:
		case FADE_CROSS:
			resource = FragmentAnimationUtil.AnimationResource.FADE_OUT;
			break;
		
		case SCALE_PUSH:
			resource = FragmentAnimationUtil.AnimationResource.SCALE_PUSH_OUT;
			break;
			
		case SCALE_PULL:
			resource = FragmentAnimationUtil.AnimationResource.SCALE_PULL_OUT;
			break;
			
		default:
			resource = FragmentAnimationUtil.AnimationResource.NONE;
			break;
		}
		
		return resource;
	}
}
