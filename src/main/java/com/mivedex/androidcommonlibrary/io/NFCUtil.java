package com.mivedex.androidcommonlibrary.io;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import com.mivedex.androidcommonlibrary.AndroidUtil;

import java.nio.charset.Charset;

/**
 * Basic NFC Utility, that assume a sender that push out the NFC with URI/Action, but receiver work on file either
 * broadcasting with NDEF URI format and interpret the intent based on NFC Tag Technology, or make use of NFC Foreground 
 * Dispatch System, to receive NDEF Message directly
 * 
 * Thus no implementation on intercepting NFC Tag Technology 
 * 
 */
public class NFCUtil
{
	/* NFC Foreground Dispatch System Helpers */
	private static PendingIntent mPendingIntentNFCFDS;
	/**
	 * Both fields are static, so one prepared pair is shared by every Activity; a later
	 * prepareNFCFDS call replaces the pair for all callers.
	 */
	private static IntentFilter[] mIntentFilterArrayNFCFDS;
	
	/**
	 * Check whether current device NFC Hardware is eligible for NFC programming or not
	 * Read result and then control the overall NFC feature availability
	 * 
	 * @param context
	 */
	public static boolean isNFCEligible(Context context)
	{
		// Stays false on API levels below 10 and on devices whose default adapter is null, so
		// callers can gate every other NFC call on this.
		boolean isNFCEligible = false;
		// NFC is down to the API level 10 or Gingerbread2.3.3
		boolean isBuildVersionCorrect = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD_MR1;
		if (isBuildVersionCorrect)
		{
			NfcAdapter tNfcAdapter = NfcAdapter.getDefaultAdapter(context);
			if (tNfcAdapter != null)
			{
				isNFCEligible = true;
			}
		}
		return isNFCEligible;
	}
	
	/**
	 * Has no null check of its own; callers run isNFCEligible first so the adapter is known to
	 * exist.
	 */
	public static boolean isNFCEnabled(Context context)
	{
		NfcAdapter tNfcAdapter = NfcAdapter.getDefaultAdapter(context);
		return tNfcAdapter.isEnabled();
	}
	
	/**
	 * Simplified NFC Broadcast Message with NDEF Format and worked based on custom URI
	 * 
	 * @param context
	 * @param pUri
	 */
	public static void broadcastNFCWithUri(Activity context, String pUri)
	{
		// The short-circuit order matters: isNFCEnabled dereferences the adapter, so it only runs
		// once isNFCEligible has confirmed one exists.
		if (isNFCEligible(context) && isNFCEnabled(context) && (pUri != null))
		{
		    // The URI is encoded as US-ASCII bytes, and those bytes become the record type field
		    // of an absolute-URI record, with an empty id and an empty payload.
		    byte[] tUriPayload = pUri.getBytes(Charset.forName("US-ASCII"));
		    NdefRecord tUriRecord = new NdefRecord(NdefRecord.TNF_ABSOLUTE_URI, tUriPayload, new byte[0], new byte[0]);
		    NdefMessage tUriMessage = new NdefMessage(new NdefRecord[] { tUriRecord });

		    NfcAdapter tNfcAdapter = NfcAdapter.getDefaultAdapter(context);
		    tNfcAdapter.setNdefPushMessage(tUriMessage, context);
		}
	}
	
	/**
	 * Set PendingIntent and IntentFilter for NFC Foreground Dispatch System
	 * To be called prior to Activity's onResume method
	 */
	public static void prepareNFCFDS(Activity context, IntentFilter... pIntentFilters)
	{
		// SINGLE_TOP lets a tag delivered to the running Activity arrive in onNewIntent instead of
		// starting a new instance of it.
		mPendingIntentNFCFDS = PendingIntent.getActivity(context, 0, new Intent(context, context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		mIntentFilterArrayNFCFDS = pIntentFilters;
	}
	
	/**
	 * Enable NFC Foreground Dispatch System, called within Activity's onResume method
	 * 
	 * @param context
	 */
	public static void enableNFCFDS(Activity context)
	{
		// If prepareNFCFDS was never called, the PendingIntent is null and the resulting exception
		// is caught and logged, not thrown.
		if (isNFCEligible(context) && isNFCEnabled(context))
		{
			try
			{
				NfcAdapter tNfcAdapter = NfcAdapter.getDefaultAdapter(context);
				tNfcAdapter.enableForegroundDispatch(context, mPendingIntentNFCFDS, mIntentFilterArrayNFCFDS, null);
			}
			catch (Exception e)
			{
				AndroidUtil.logException(e);
			}
		}
	}
	
	/**
	 * Disable NFC Foreground Dispatch System
	 * 
	 * @param context
	 */
	public static void disableNFCFDS(Activity context)
	{
		// Exceptions are logged and swallowed, so calling this without a matching enable does not
		// crash the caller.
		if (isNFCEligible(context) && isNFCEnabled(context))
		{
			try
			{
				NfcAdapter tNfcAdapter = NfcAdapter.getDefaultAdapter(context);
				tNfcAdapter.disableForegroundDispatch(context);
			}
			catch (Exception e)
			{
				AndroidUtil.logException(e);
			}
		}
	}
}
