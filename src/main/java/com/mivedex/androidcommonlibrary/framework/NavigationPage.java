/*
 * Abstract RegularPage kind returned by getNavigationFragment; adds only a TAG.
 */
package com.mivedex.androidcommonlibrary.framework;

/**
 * Navigation Fragment
 * 
 */
public abstract class NavigationPage extends RegularPage {
	@SuppressWarnings("unused")
	public static final String TAG = NavigationPage.class.getSimpleName();
}
