package com.mivedex.androidcommonlibrary.framework;

/**
 * One app setting: its tag (the preference key), its default and its current value.
 */
public class AppSetting {
	public String mTag;
	public Object mDefault;
	public Object mValue;

	/**
	 * A custom setting value, saved through toString and rebuilt from that string by valueOf.
	 */
	public interface SavableLoadable {
		/**
		 * Inverse of toString: rebuilds the setting value from the string it was saved as.
		 */
		public Object valueOf(String value);
	}

	public AppSetting(String tag, Object defaultValue) {
		mTag = tag;
		mDefault = defaultValue;
		mValue = defaultValue;
	}
}
