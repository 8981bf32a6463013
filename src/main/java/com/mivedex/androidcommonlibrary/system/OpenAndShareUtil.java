/*
 * Opens other apps through implicit intents: web pages, the dialer, maps, email, sharing, opening
 * files, contact and media pickers, the camera and content selectors. The methods share no state
 * and each builds and starts one Intent. Methods that need nothing back take any Context and add
 * FLAG_ACTIVITY_NEW_TASK, which a non-Activity context needs in order to start an activity.
 * Pickers and capture take an Activity and use startActivityForResult, so the pick comes back to
 * that Activity's onActivityResult under the given requestID. MIME types come from AndroidUtil
 * helpers, and no method catches exceptions from starting the activity.
 */
package com.mivedex.androidcommonlibrary.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.mivedex.androidcommonlibrary.AndroidUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OpenAndShareUtil {
    /**
     * Starts without a chooser, so whichever app handles the parsed URL opens it; the string is
     * not checked or given a scheme.
     */
    public static void openURLInBrowser(Context context, String pURL) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(pURL));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * ACTION_DIAL only puts the number into the dialer; the user still presses call, so no call
     * permission is involved.
     */
    public static void dialNumber(Context context, String phoneNumber) {
        Intent i = new Intent(Intent.ACTION_DIAL);
        i.setData(Uri.parse("tel:" + phoneNumber));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * ACTION_CALL places the call at once, which needs the CALL_PHONE permission granted to the
     * app.
     */
    public static void callNumber(Context context, String phoneNumber) {
        Intent i = new Intent(Intent.ACTION_CALL);
        i.setData(Uri.parse("tel:" + phoneNumber));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void openAddress(Context context, String address) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The address goes into the query encoded; the 0,0 coordinates plus q= ask the map app
        // to search for the text. Locale.US keeps the format independent of the device locale.
        String mapString = String.format(Locale.US, "geo:0,0?q=%1$s", Uri.encode(address));
        intent.setData(Uri.parse(mapString));
        // When the task is reset from the launcher, the activity started here and those above it
        // are cleared from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A null start address sends only daddr, so the map app picks the route's start; both
     * addresses are encoded so spaces and commas stay inside their parameter.
     */
    public static void openAddressForDirection(Context context, String sAddress, String dAddress) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String mapString;
        if (sAddress != null) {
            mapString = String.format(Locale.US, "http://maps.google.com/maps?saddr=%1$s&daddr=%2$s", Uri.encode(sAddress), Uri.encode(dAddress));
        } else {
            mapString = String.format(Locale.US, "http://maps.google.com/maps?daddr=%1$s", Uri.encode(dAddress));
        }

        intent.setData(Uri.parse(mapString));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A null emailAddress leaves the recipient blank and a null attachmentFileName sends no
     * attachment; the message/rfc822 type limits the choices to apps that send email.
     */
    public static void sendEmail(Context context, String subject, String text, String emailAddress, String attachmentFileName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        if (emailAddress != null) {
            // EXTRA_EMAIL takes an array of addresses, even for one recipient.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        }

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        if (attachmentFileName != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(attachmentFileName)));
        }

        // The chooser wraps the send intent, so the flags below are set on the chooser, which is
        // what gets started.
        intent = Intent.createChooser(intent, null);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void shareText(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        intent = Intent.createChooser(intent, null);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A null file does nothing; the file's MIME type decides which apps are offered.
     */
    public static void shareFile(Context context, File file) {
        if (file != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(AndroidUtil.getFileMimeType(file));
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

            intent = Intent.createChooser(intent, null);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * A null or empty list does nothing, so files.get(0) below always has an element.
     */
    public static void shareFiles(Context context, List<File> files) {
        if (files != null && files.size() > 0) {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            if (AndroidUtil.isAllSameMimeType(files)) {
                intent.setType(AndroidUtil.getFileMimeType(files.get(0)));
            } else if (AndroidUtil.isAllSameMimeTypeCategory(files)) {
                intent.setType(AndroidUtil.getMimeTypeCategory(files.get(0)) + "/*");
            } else {
                intent.setType("*/*");
            }

            ArrayList<Uri> fileUris = new ArrayList<>();
            for (File file : files) {
                fileUris.add(Uri.fromFile(file));
            }
            // ACTION_SEND_MULTIPLE reads EXTRA_STREAM as a list of Uris, one for each file in list
            // order.
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);

            intent = Intent.createChooser(intent, null);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Data and type are set together, since setting them one by one would clear the other; the
     * chooser lets the user pick an app each time.
     */
    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), AndroidUtil.getFileMimeType(file));

        intent = Intent.createChooser(intent, null);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The result Intent's data is a Uri for the chosen contact under Contacts.CONTENT_URI.
     */
    public static void openContact(Activity context, int requestID) {
        Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        context.startActivityForResult(contactIntent, requestID);
    }

    /**
     * With EXTRA_OUTPUT set, the camera writes the full-size picture to that file, so the caller
     * reads the file rather than the returned data.
     */
    public static void openCameraForImage(Activity context, int requestID) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(AndroidUtil.getCameraImageFile(context, true)));
        context.startActivityForResult(cameraIntent, requestID);
    }

    public static void openCameraForVideo(Activity context, int requestID, int quality, int durationLimit, int sizeLimit) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(AndroidUtil.getCameraVideoFile(context, true)));
        cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, quality); //1 High Quality, 0 Low Quality
        // A limit of 0 leaves its extra out, so the camera applies its own default.
        if (durationLimit != 0) {
            cameraIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, durationLimit); //in seconds
        }
        if (sizeLimit != 0) {
            cameraIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, (long) sizeLimit); //in bytes, read as a long
        }
        context.startActivityForResult(cameraIntent, requestID);
    }

    /**
     * ACTION_PICK on the external media table returns the chosen item's content Uri; the image and
     * video pickers below work the same way on their tables.
     */
    public static void openGalleryForAudio(Activity context, int requestID) {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        context.startActivityForResult(galleryIntent, requestID);
    }

    public static void openGalleryForImage(Activity context, int requestID) {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        context.startActivityForResult(galleryIntent, requestID);
    }

    public static void openGalleryForVideo(Activity context, int requestID) {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        context.startActivityForResult(galleryIntent, requestID);
    }

    /**
     * ACTION_GET_CONTENT lets any app that serves the MIME type supply the content, not only the
     * media store; the video selector below differs only in type.
     */
    public static void openImageSelector(Activity context, int requestID) {
        Intent imageSelectorIntent = new Intent(Intent.ACTION_GET_CONTENT);
        imageSelectorIntent.setType("image/*");
        context.startActivityForResult(imageSelectorIntent, requestID);
    }

    public static void openVideoSelector(Activity context, int requestID) {
        Intent videoSelectorIntent = new Intent(Intent.ACTION_GET_CONTENT);
        videoSelectorIntent.setType("video/*");
        context.startActivityForResult(videoSelectorIntent, requestID);
    }
}
