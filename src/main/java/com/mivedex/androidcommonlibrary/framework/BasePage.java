/*
 * Page contract; performBack pops to getBackPage unless onBackPressed returns true.
 */
package com.mivedex.androidcommonlibrary.framework;

public interface BasePage {
	public String getTitle();

	public Class<? extends BasePage> getBackPage();

	public boolean onBackPressed();
	
	public void onOrientationChanged();
}
