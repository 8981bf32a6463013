/*
 * Builds and posts system notifications through NotificationCompat: a plain alert with optional
 * light, sound and vibration, and ongoing notifications that show numeric, time-based or
 * download-size progress. Every show method gets its tap intent from getContentIntent, builds the
 * notification, then posts it under the caller's notificationId. Posting again with the same id
 * updates that notification in place, which is how repeated progress calls refresh one entry, and
 * hideNotification cancels it by the same id. In the progress variants a negative max selects an
 * indeterminate bar, zero gives a determinate bar with no info label, and a positive max adds a
 * percentage or time label.
 */
package com.mivedex.androidcommonlibrary.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.mivedex.androidcommonlibrary.AndroidUtil;

import java.text.NumberFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class NotificationUtil {

    public static void showNotification(Context context, String ticker, String title, String text, int iconSmall,
                                        int notificationId, Intent intentResult,
                                        boolean autoCancel, boolean useLight, boolean useSound, boolean useVibration) {
        PendingIntent pendingIntentResult = getContentIntent(context, notificationId, intentResult);

        // The flags are ORed into one bitmask; for example useLight and useVibration give
        // DEFAULT_LIGHTS | DEFAULT_VIBRATE, while all false leaves 0 and no default effect.
        int mDefaults = 0;
        if (useLight) {mDefaults |= Notification.DEFAULT_LIGHTS;}
        if (useSound) {mDefaults |= Notification.DEFAULT_SOUND;}
        if (useVibration) {mDefaults |= Notification.DEFAULT_VIBRATE;}

        Notification notification = new NotificationCompat.Builder(context)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(iconSmall)
                .setContentIntent(pendingIntentResult)
                .setAutoCancel(autoCancel)
                .setDefaults(mDefaults)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification already shown under notificationId is replaced rather than duplicated.
        notificationManager.notify(notificationId, notification);
    }

    public static void showProgressNotification(Context context, String ticker, String title, String text, int iconSmall,
                                                int notificationId, Intent intentResult,
                                                int max, int progress) {
        PendingIntent pendingIntentResult = getContentIntent(context, notificationId, intentResult);

        // Ongoing and not auto-cancelled, so neither a swipe nor a tap removes it; setWhen(0) sets
        // its timestamp to the epoch.
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context)
                .setOngoing(true)
                .setWhen(0)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(iconSmall)
                .setContentIntent(pendingIntentResult)
                .setAutoCancel(false);

        // A negative max signals unknown progress; zero and above give a determinate bar.
        if (max >= 0) {
            nb.setProgress(max, progress, false);
            // With max 0 no percentage is set, since the ratio would have a zero denominator.
            if (max > 0) {
                // Dividing as a double keeps the fraction: progress 50 of max 200 gives 0.25,
                // formatted for the default locale as 25%.
                nb.setContentInfo(NumberFormat.getPercentInstance(Locale.getDefault()).format(progress / (double)max));
            }
        } else {
            nb.setProgress(0, 0, true); // indeterminate progress
        }
        Notification n = nb.build();

        NotificationManager nm =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notificationId, n);
    }

    public static void showTimeNotification(Context context, String ticker, String title, String text, int iconSmall, int notificationId, Intent intentResult,
                                            int max, int progress, boolean displayElapsed) {
        PendingIntent pendingIntentResult = getContentIntent(context, notificationId, intentResult);

        NotificationCompat.Builder nb = new NotificationCompat.Builder(context)
                .setOngoing(true)
                .setWhen(0)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(iconSmall)
                .setContentIntent(pendingIntentResult)
                .setAutoCancel(false);


        // Here progress and max are seconds; with max 3600 and progress 600 the label shows 600
        // elapsed seconds or 3000 remaining ones.
        if (max >= 0) {
            nb.setProgress(max, progress, false);
            if (max > 0) {
                // The calendar serves only as a holder for the millisecond value set next.
                GregorianCalendar gc = new GregorianCalendar();
                if (displayElapsed) {
                    // Multiplied as a long, so long durations do not overflow.
                    gc.setTimeInMillis(progress * 1000L);
                } else {
                    gc.setTimeInMillis((max - progress) * 1000L);
                }
                // The seconds become milliseconds from the epoch, and formatting them in UTC keeps
                // the device's zone offset out of the HH:mm:ss reading, so 3000 s (3,000,000 ms)
                // reads as 00:50:00.
                nb.setContentInfo(AndroidUtil.format(gc, "UTC", "HH:mm:ss"));
            }
        } else {
            nb.setProgress(0, 0, true); // indeterminate progress
        }
        Notification n = nb.build();

        NotificationManager nm =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notificationId, n);
    }

    /**
     * Same as the overload above, plus one action button built from intentAction2.
     */
    public static void showTimeNotification(Context context, String ticker, String title, String text, int iconSmall, int notificationId, Intent intentResult,
                                            Intent intentAction2, Intent intentAction3, Intent intentAction4,
                                            int max, int progress, boolean displayElapsed) {
        PendingIntent pendingIntentResult = getContentIntent(context, notificationId, intentResult);

        NotificationCompat.Builder nb = new NotificationCompat.Builder(context)
                .setOngoing(true)
                .setWhen(0)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(iconSmall)
                .setContentIntent(pendingIntentResult)
                .setAutoCancel(false);

        // A null intentAction2 adds no button; otherwise the button's icon and label come from the
        // intent's own ACTION_ICON and ACTION_TITLE extras, with the icon falling back to 0.
        if (intentAction2 != null) {
            int actionIcon = intentAction2.getIntExtra("ACTION_ICON", 0);
            String actionTitle = intentAction2.getStringExtra("ACTION_TITLE");
            // The action is delivered as a broadcast, not an activity start; with
            // FLAG_UPDATE_CURRENT, a later call with the same notificationId and an equal intent
            // replaces the extras of the existing PendingIntent.
            PendingIntent piAction = PendingIntent.getBroadcast(context, notificationId, intentAction2, PendingIntent.FLAG_UPDATE_CURRENT);
            nb.addAction(actionIcon, actionTitle, piAction);
        }

        if (max >= 0) {
            nb.setProgress(max, progress, false);
            if (max > 0) {
                GregorianCalendar gc = new GregorianCalendar();
                if (displayElapsed) {
                    gc.setTimeInMillis(progress * 1000L);
                } else {
                    gc.setTimeInMillis((max - progress) * 1000L);
                }
                nb.setContentInfo(AndroidUtil.format(gc, "UTC", "HH:mm:ss"));
            }
        } else {
            nb.setProgress(0, 0, true); // indeterminate progress
        }
        Notification n = nb.build();

        NotificationManager nm =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notificationId, n);
    }

    public static void showDownloadProgressNotification(Context context, String ticker, String title, int iconSmall,
                                                int notificationId, Intent intentResult,
                                                int max, int progress) {
        // Templates for the content text: current/total when the total is known, current alone
        // otherwise.
        String TEMPLATE_PROPORTION = "%s/%s";
        String TEMPLATE_UNKNOWN = "%s";

        PendingIntent pendingIntentResult = getContentIntent(context, notificationId, intentResult);

        NotificationCompat.Builder nb = new NotificationCompat.Builder(context)
                .setOngoing(true)
                .setWhen(0)
                .setTicker(ticker)
                .setContentTitle(title)
                .setSmallIcon(iconSmall)
                .setContentIntent(pendingIntentResult)
                .setAutoCancel(false);

        if (max >= 0) {
            nb.setProgress(max, progress, false);
            // For max 0 the bar is set but no content text or percentage, so the text line stays
            // empty.
            if (max > 0) {
                // Both counts pass through AndroidUtil.getSizeString and are joined as
                // progress/max.
                nb.setContentText(String.format(TEMPLATE_PROPORTION, AndroidUtil.getSizeString(progress), AndroidUtil.getSizeString(max)));
                nb.setContentInfo(NumberFormat.getPercentInstance(Locale.getDefault()).format(progress / (double)max));
            }
        } else {
            nb.setProgress(0, 0, true); // indeterminate progress
            // With an unknown total only the amount so far is shown; the ratio and percentage are
            // left out.
            nb.setContentText(String.format(TEMPLATE_UNKNOWN, AndroidUtil.getSizeString(progress)));
        }
        Notification n = nb.build();

        NotificationManager nm =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notificationId, n);
    }

    /**
     * The tap intent of a notification. The notification id is the request code, so each
     * notification keeps its own PendingIntent and its own extras.
     */
    private static PendingIntent getContentIntent(Context context, int notificationId, Intent intentResult) {
        if (intentResult != null) {
            // The flag is added to the caller's Intent object itself, so it stays set after this
            // call; NEW_TASK lets the activity start from the notification outside any calling
            // activity.
            intentResult.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return PendingIntent.getActivity(context, notificationId, intentResult, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // With no intent, an empty one is wrapped so the builder still gets a content intent.
        // Tapping then opens nothing useful; it is immutable, so no other app can fill it in.
        return PendingIntent.getActivity(context, notificationId, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Removes whatever any show method here posted under notificationId; cancelling an id with
     * nothing showing has no effect.
     */
    public static void hideNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }


}
