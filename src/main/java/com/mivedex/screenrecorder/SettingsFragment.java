/*
 * Settings page that shows and stores the recorder's options. onViewCreated finds the views and
 * fills each spinner with labels from an entries array. onResume selects, for each spinner, the
 * position whose entry in the matching values array equals the stored setting, and onStop saves
 * values[selectedPosition] back. Each entries array must therefore line up, index by index, with
 * its values array. Premium status enables some controls, and the upgrade button starts the
 * purchase.
 */
package com.mivedex.screenrecorder;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.mivedex.androidcommonlibrary.AndroidUtil;
import com.mivedex.androidcommonlibrary.framework.BasePage;
import com.mivedex.androidcommonlibrary.framework.RegularPage;

public class SettingsFragment extends RegularPage implements View.OnClickListener {
	public static final String	TAG = SettingsFragment.class.getSimpleName();

	/**
	 * Assigned in onViewCreated, which runs before onResume and onStop read and write them.
	 */
	CheckBox chkShowNotificationIcon;
	Spinner spnMaxRecordLength;
	Spinner spnBitRate;
	Spinner spnResolution;
	CheckBox chkDisplayCountingDown;
	CheckBox chkEnableWidget;
	CheckBox chkRemoveAd;	
	Button btnUpgrade;
	
	@Override
	public String getTitle() {
		return getString(R.string.settings);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public Class<? extends RegularPage> getRealClass() {
		return SettingsFragment.class;
	}

	@Override
	public Class<? extends BasePage> getBackPage() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.settings, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The cast requires this setting to be stored as a Boolean.
		chkShowNotificationIcon.setChecked((Boolean)MainApplication.mInstance.getSetting("SETTING_SHOW_NOTIFICATION_ICON"));
		
		int maxRecordLength = (Integer)MainApplication.mInstance.getSetting("SETTING_MAX_RECORD_LENGTH");
		int[] maxRecordLengthArray = getResources().getIntArray(R.array.pref_max_record_length_values);
		// If the stored value is not in the array, the spinner keeps its current selection, and
		// onStop then saves that item's value instead.
		for (int i = 0; i < maxRecordLengthArray.length; i++) {
			if(maxRecordLengthArray[i] == maxRecordLength) {
				spnMaxRecordLength.setSelection(i);
				break;
			}
		}
		
		int bitRate = (Integer)MainApplication.mInstance.getSetting("SETTING_BIT_RATE");
		int[] bitRateArray = getResources().getIntArray(R.array.pref_bit_rate_values);
		for (int i = 0; i < bitRateArray.length; i++) {
			if(bitRateArray[i] == bitRate) {
				spnBitRate.setSelection(i);
				break;
			}
		}
		
		int resolution = (Integer)MainApplication.mInstance.getSetting("SETTING_RESOLUTION");
		int[] resolutionArray = getResources().getIntArray(R.array.pref_resolution_values);
		for (int i = 0; i < resolutionArray.length; i++) {
			if(resolutionArray[i] == resolution) {
				spnResolution.setSelection(i);
				break;
			}
		}
		boolean isPremium = MainApplication.mInstance.isPremium();
		// Disabled for non-premium users, but its selection is still saved in onStop.
		spnResolution.setEnabled(isPremium);
		
		// Checked only when the setting is on and the user is premium, so a non-premium user's
		// stop writes false back to the setting.
		chkDisplayCountingDown.setChecked((Boolean)MainApplication.mInstance.getSetting("SETTING_COUNTING_DOWN") && isPremium);
		chkDisplayCountingDown.setEnabled(isPremium);
		
		// These two only mirror premium status; saveSettings never stores them.
		chkEnableWidget.setChecked(isPremium);
		chkRemoveAd.setChecked(isPremium);
		
		btnUpgrade.setText(isPremium ? R.string.already_premium : R.string.upgrade_to_premium);
		// Disabled once premium, so a purchase cannot be started twice from here.
		btnUpgrade.setEnabled(isPremium? false: true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		chkShowNotificationIcon = (CheckBox)view.findViewById(R.id.chkShowNotificationIcon);
		
		spnMaxRecordLength = (Spinner)view.findViewById(R.id.spnMaxRecordLength);
		// The spinner shows the labels, while the matching values array holds what gets stored.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.pref_max_record_length_entries, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnMaxRecordLength.setAdapter(adapter);
		
		spnBitRate = (Spinner)view.findViewById(R.id.spnBitRate);
		adapter = ArrayAdapter.createFromResource(getActivity(), R.array.pref_bit_rate_entries, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnBitRate.setAdapter(adapter);
		
		spnResolution = (Spinner)view.findViewById(R.id.spnResolution);
		adapter = ArrayAdapter.createFromResource(getActivity(), R.array.pref_resolution_entries, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnResolution.setAdapter(adapter);
		
		chkDisplayCountingDown = (CheckBox)view.findViewById(R.id.chkDisplayCountingDown);
		chkEnableWidget = (CheckBox)view.findViewById(R.id.chkEnableWidget);
		chkRemoveAd = (CheckBox)view.findViewById(R.id.chkRemoveAd);
		
		btnUpgrade = (Button)view.findViewById(R.id.btnUpgrade);
		// The fragment is the click handler; this button is the only view that registers it.
		btnUpgrade.setOnClickListener(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onStop() {
		// Settings are written on every stop, not only when a value changed.
		saveSettings();
		
		super.onStop();
	}
	
	private void saveSettings() {
		MainApplication.mInstance.setSetting("SETTING_SHOW_NOTIFICATION_ICON", chkShowNotificationIcon.isChecked());
		
		int[] maxRecordLengthArray = getResources().getIntArray(R.array.pref_max_record_length_values);
		// The selected position indexes the values array, so for 300 s the entry at that position
		// must hold the value 5.
		MainApplication.mInstance.setSetting("SETTING_MAX_RECORD_LENGTH", maxRecordLengthArray[spnMaxRecordLength.getSelectedItemPosition()]);
		
		int[] bitRateArray = getResources().getIntArray(R.array.pref_bit_rate_values);
		MainApplication.mInstance.setSetting("SETTING_BIT_RATE", bitRateArray[spnBitRate.getSelectedItemPosition()]);
		
		int[] resolutionArray = getResources().getIntArray(R.array.pref_resolution_values);
		MainApplication.mInstance.setSetting("SETTING_RESOLUTION", resolutionArray[spnResolution.getSelectedItemPosition()]);
		
		MainApplication.mInstance.setSetting("SETTING_COUNTING_DOWN", chkDisplayCountingDown.isChecked());
		// Only hiding is done here; the icon is not shown again when the box is checked.
		if (!chkShowNotificationIcon.isChecked()) {
			AndroidUtil.hideNotification(getActivity(), 0);
		}
	}

	@Override
	public void onOrientationChanged() {
	}

	/**
	 * The view is not checked, because the upgrade button is the only view that uses this
	 * listener.
	 */
	@Override
	public void onClick(View v) {
		((MainApplication)MainApplication.mInstance).purchaseUpgradeToPremium();
	}	
}
