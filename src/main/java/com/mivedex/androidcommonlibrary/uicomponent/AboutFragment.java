/*
 * Shows an about dialog listing the app's version, creator and email with clickable links, plus an
 * OK button and a button that shares the app's Google Play page address as text.
 */
package com.mivedex.androidcommonlibrary.uicomponent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.mivedex.androidcommonlibrary.AndroidUtil;
import com.mivedex.androidcommonlibrary.R;

public class AboutFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public static final String TAG = AboutFragment.class.getSimpleName();

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If the package lookup throws, the exception is logged and the version shows as an empty
        // string after its label.
        String versionName = "";
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {
            AndroidUtil.logException(e);
        }

        TextView message = new TextView(getActivity());
        SpannableString s = new SpannableString(
                getString(R.string.version_label) + " " + versionName + "\n" +
                getString(R.string.creator_label) + " " + getString(R.string.creator_value) + "\n" +
                getString(R.string.email_label) + " " + getString(R.string.email_value));
        // Both passes add spans to the same string, so web and email links are both marked.
        Linkify.addLinks(s, Linkify.WEB_URLS);
        Linkify.addLinks(s, Linkify.EMAIL_ADDRESSES);
        message.setText(s);
        // Without LinkMovementMethod the spans would look like links but taps would not open them.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        // 8 dp converted to pixels for the current screen density.
        int padding = AndroidUtil.dpToPx(8);
        message.setPadding(padding, padding, padding, padding);

        return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.app_name)
                .setView(message)
                .setPositiveButton(R.string.ok, this)
                .setNeutralButton(R.string.share_this_app, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the neutral button acts; OK needs nothing beyond the dialog closing.
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                AndroidUtil.shareText(getActivity(), getString(R.string.app_name), "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                break;
        }
    }
}
