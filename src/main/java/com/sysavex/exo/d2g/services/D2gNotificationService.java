/*
 * Turns download controller callbacks into system notifications. The downloadListener maps each
 * callback to a text, a progress value and a type, and passes them to showNotification. That
 * method sets flags, color, progress bar, text and cover image per type and posts the notification
 * under the hash of the item's contentId, so later updates replace it. On API 24+ it also reposts
 * a group summary. Clients reach the instance through LocalBinder and fill in the public icon,
 * color, title, channel and activity fields; onCreate sets appContext and notificationManager
 * before any notification can be built. Notifications are cleared on create, on cancel, on destroy
 * and when the task is removed.
 */
package com.sysavex.exo.d2g.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import unnamed.DownloadController;
import unnamed.DownloadItem;
import unnamed.R;

public class D2gNotificationService extends Service {


    /**
     * Small icon for every item notification and for the group summary; stays 0 unless a client
     * sets it.
     */
    public int smallIconId;
    private NotificationManagerCompat notificationManager;
    /**
     * When false, showNotification returns without building anything.
     */
    private boolean notificationsEnabled = true;

    /**
     * Title for item-less notifications when additionalText is empty.
     */
    public String defaultTitle;
    /**
     * On API 24+ every notification and the summary carry this key, so the system groups them.
     */
    public String groupKey = "D2G_ANDROID_NOTIF_GROUP";
    /**
     * Read when the channel is first created and on every builder; the channel is cached, so a
     * later change does not recreate it.
     */
    public String channelId = "D2G_ANDROID_NOTIF_CHANNEL_ID";
    public String channelName = "D2G_ANDROID_NOTIF_CHANNEL_NAME";
    /**
     * SUCCESS and REMOVED use successColor; STARTED, PROGRESS, PENDING and UPDATE use
     * progressColor; PAUSED and ERROR use their own colors.
     */
    public int successColor, pausedColor, errorColor, progressColor;

    /**
     * Created lazily on the first notification on API 26+ and reused afterwards.
     */
    private NotificationChannel notificationChannel;

    /**
     * Notification id of the group summary; an item whose contentId hash equals this value would
     * share its slot.
     */
    public int summaryNotificationId = 0;
    /**
     * Gives both the context and the target class of the tap intent; while it is null, building
     * the intent throws and the catch drops that notification.
     */
    public Activity contentActivity = null;
    /**
     * Set to the service itself in onCreate; the listener reads every label string through it.
     */
    private Context appContext;
    private final IBinder binder = new LocalBinder();

    /**
     * Every item callback ignores a null item; the progress argument passed with each callback
     * decides which progress-bar branch showNotification takes.
     */
    public DownloadController.PlaybackListener downloadListener = new DownloadController.PlaybackListener() {

        @Override
        public void onItemCompleted(DownloadItem item) {
            if (item != null) {
                String text;
                // A non-empty locationEndDate is appended to the validity label, giving a text
                // such as "label date".
                if (!TextUtils.isEmpty(item.locationEndDate))
                    text = appContext.getString(R.string.d2g_successValidity) + " " + item.locationEndDate;
                else
                    text = appContext.getString(R.string.d2g_success);
                showNotification(D2gNotificationService.this, item, "", text, -1, NOTIFICATION_SUCCESS);
            }
        }

        @Override
        public void onItemFailed(DownloadItem item, String message) {
            if (item != null) {
                String text = appContext.getString(R.string.d2g_downloadError);
                // The error label is passed as additionalText, so the text reads "label message";
                // onItemError passes an empty one and shows only the message.
                showNotification(D2gNotificationService.this, item, text, message, -1, NOTIFICATION_ERROR);
            }
        }

        @Override
        public void onItemError(DownloadItem item, String message) {
            if (item != null) {
                showNotification(D2gNotificationService.this, item, "", message, -1, NOTIFICATION_ERROR);
            }
        }

        @Override
        public void onItemRemoved(DownloadItem item) {
            if (item != null) {
                String text = appContext.getString(R.string.d2g_deleted);
                showNotification(D2gNotificationService.this, item, "", text, -1, NOTIFICATION_REMOVED);
            }
        }

        @Override
        public void onItemStopped(DownloadItem item) {
            if (item != null) {
                String text = appContext.getString(R.string.d2g_paused);
                showNotification(D2gNotificationService.this, item, "", text, -1, NOTIFICATION_PAUSED);
            }
        }

        @Override
        public void onCancelled() {
            try {
                // Clears every notification from this app, the group summary included.
                notificationManager.cancelAll();
            } catch (Exception e) {
                // ignore
            }
        }

        @Override
        public void onMessage(String message) {
            // With no item, the title becomes the error label and the id is the message's hash; a
            // null message throws at hashCode and nothing is posted.
            showNotification(D2gNotificationService.this, null, appContext.getString(R.string.d2g_Error), message, -1, NOTIFICATION_ERROR);
        }

        @Override
        public void onItemStarted(DownloadItem item) {
            if (item != null) {
                String text = appContext.getString(R.string.d2g_preparingFiles);
                // The value sent is (int)(progress*100): 0.005 gives 0 and an indeterminate bar,
                // while 0.25 gives 25 and a determinate bar.
                showNotification(D2gNotificationService.this, item, "", text, (int) (item.progress * 100), NOTIFICATION_STARTED);
            }
        }

        @Override
        public void onItemReady(DownloadItem item) {
            if (item != null) {
                String text = appContext.getString(R.string.d2g_updatingLicense);
                // UPDATE with progress 0 gives an indeterminate bar that is neither ongoing nor
                // auto-cancelled.
                showNotification(D2gNotificationService.this, item, "", text, 0, NOTIFICATION_UPDATE);
            }
        }

        @Override
        public void onItemPaused(DownloadItem item) {
            if (item != null) {
                String text = appContext.getString(R.string.d2g_licenseUpToDate);
                // Uses the STARTED type with -1, so the result is ongoing with an indeterminate
                // bar at 50.
                showNotification(D2gNotificationService.this, item, "", text, -1, NOTIFICATION_STARTED);
            }
        }

        @Override
        public void onProgress(DownloadItem item, int percent) {
            if (item != null) {
                String text = appContext.getString(R.string.d2g_inProgress);
                // percent only picks the branch; the bar value is recomputed from item.progress.
                showNotification(D2gNotificationService.this, item, "", text, percent, NOTIFICATION_PROGRESS);
            }
        }
    };

    /**
     * The whole body runs inside one try, so any exception stops the rest. An item notification
     * may already be posted when a later summary step fails.
     */
    private static void showNotification(D2gNotificationService notificationService, DownloadItem item, String additionalText,
                                         String text, int progress, int notificationType) {
        try {
            if (notificationService.notificationsEnabled) {
                // Init channel
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Create the NotificationChannel, but only on API 26+ because
                    // the NotificationChannel class is new and not in the support library
                    if (notificationService.notificationChannel == null) {
                        // IMPORTANCE_LOW, created once per service instance.
                        notificationService.notificationChannel
                                = new NotificationChannel(notificationService.channelId, notificationService.channelName, NotificationManager.IMPORTANCE_LOW);
                        notificationService.notificationChannel.setShowBadge(true);
                        NotificationManager notificationManager = (NotificationManager)
                                notificationService.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.createNotificationChannel(notificationService.notificationChannel);
                    }
                }
                // Built without a channel; the channel id is applied later, before build.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(notificationService.appContext);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                }
                boolean autoCancel = true;
                boolean indeterminate = false;
                // A type with no case, for example 4, turns off auto-cancel and sets no color or
                // ongoing flag.
                switch (notificationType) {
                    case NOTIFICATION_SUCCESS:
                        builder.setOngoing(false);
                        builder.setColor(notificationService.successColor);
                        break;
                    case NOTIFICATION_STARTED:
                        // STARTED and PENDING are ongoing with indeterminate bars; PROGRESS is
                        // ongoing with a determinate bar.
                        builder.setOngoing(true);
                        builder.setColor(notificationService.progressColor);
                        autoCancel = false;
                        indeterminate = true;
                        break;
                    case NOTIFICATION_PROGRESS:
                        builder.setOngoing(true);
                        builder.setColor(notificationService.progressColor);
                        autoCancel = false;
                        break;
                    case NOTIFICATION_PENDING:
                        builder.setOngoing(true);
                        builder.setColor(notificationService.progressColor);
                        autoCancel = false;
                        indeterminate = true;
                        break;
                    case NOTIFICATION_REMOVED:
                        builder.setOngoing(false);
                        builder.setColor(notificationService.successColor);
                        break;
                    case NOTIFICATION_PAUSED:
                        builder.setOngoing(false);
                        builder.setColor(notificationService.pausedColor);
                        break;
                    case NOTIFICATION_ERROR:
                        builder.setOngoing(false);
                        builder.setColor(notificationService.errorColor);
                        break;
                    case NOTIFICATION_UPDATE:
                        // UPDATE is not ongoing, yet it is not auto-cancelled either, so it stays
                        // until replaced or cleared.
                        builder.setOngoing(false);
                        builder.setColor(notificationService.progressColor);
                        autoCancel = false;
                        indeterminate = true;
                        break;
                    default:
                        autoCancel = false;
                        break;
                }
                builder.setShowWhen(false);
                builder.setAutoCancel(autoCancel);
                builder.setLocalOnly(true);

                // Title
                String title = item != null ? item.title : (!TextUtils.isEmpty(additionalText) ? additionalText : notificationService.defaultTitle);
                // Uses the item's title; without an item, a non-empty additionalText, else
                // defaultTitle.
                builder.setContentTitle(title);
                // Text
                if (item != null) {
                    // additionalText and text are joined by a space when additionalText is
                    // non-empty.
                    builder.setContentText(!TextUtils.isEmpty(additionalText) ? additionalText + " " + text : text);
                } else {
                    builder.setContentText(text);
                }

                builder.setSmallIcon(notificationService.smallIconId);

                if (item != null) {
                    // Progress bar
                    if (progress >= 0) {
                        // progress > 0 gives a bar and number from item.progress; exactly 0 gives
                        // an indeterminate bar and number 0; a negative value shows a bar only for
                        // indeterminate types, fixed at 50.
                        if (progress > 0) {
                            // item.progress 0.37 gives percent 37 for both the bar and the badge
                            // number.
                            int percent = (int) (item.progress * 100);
                            builder.setProgress(100, percent, indeterminate);
                            builder.setNumber(percent);
                            // Append downloaded minutes
                            if ((!TextUtils.isEmpty(item.optionId) && !TextUtils.isEmpty(item.mediaPackId))
                                    || item.type.equalsIgnoreCase("hapi")
                                    || item.type.equalsIgnoreCase("atg")) {
                                // Items with both optionId and mediaPackId, or with type "hapi" or
                                // "atg" in any case, use the squared-progress suffix; all others
                                // use the linear one.
                                builder.setContentText(!TextUtils.isEmpty(additionalText) ? additionalText + " " + text + " " + notificationService.formatDownloadedMinutes(item)
                                        : text + " " + notificationService.formatDownloadedMinutes(item));
                            } else {
                                builder.setContentText(!TextUtils.isEmpty(additionalText) ? additionalText + " " + text + " " + notificationService.formatDownloadedMinutesText(item)
                                        : text + " " + notificationService.formatDownloadedMinutesText(item));
                            }
                        } else {
                            // Keeps content text without a minutes suffix while nothing has
                            // progressed.
                            builder.setProgress(100, 0, true);
                            builder.setContentText(!TextUtils.isEmpty(additionalText) ? additionalText + " " + text : text);
                            builder.setNumber(progress);
                        }
                    } else if (indeterminate) {
                        builder.setProgress(100, 50, indeterminate);
                    }

                    // Fetch cover picture
                    Bitmap largeIcon = null;
                    // Bytes that fail to decode leave null, which the checks below treat as no
                    // image.
                    Bitmap picture = null;

                    // bitmap34 (the cover) wins over bitmap169 for both the large icon and the big
                    // picture. Bytes that cannot be decoded give null, so the other image is used.
                    if (item.bitmap169 != null)
                        picture = BitmapFactory.decodeByteArray(item.bitmap169, 0, item.bitmap169.length);

                    if (item.bitmap34 != null)
                        largeIcon = BitmapFactory.decodeByteArray(item.bitmap34, 0, item.bitmap34.length);

                    if (largeIcon != null) {
                        builder.setLargeIcon(largeIcon);
                    } else if (picture != null) {
                        builder.setLargeIcon(picture);
                    }

                    // The big picture style is added only when at least one image decoded; its
                    // summary repeats the content text rules, including the minutes suffix.
                    if (picture != null || largeIcon != null) {
                        NotificationCompat.BigPictureStyle modalStyle = new NotificationCompat.BigPictureStyle(builder);
                        modalStyle.setBigContentTitle(title);
                        if (progress > 0) {
                            // Append downloaded minutes
                            if ((!TextUtils.isEmpty(item.optionId) && !TextUtils.isEmpty(item.mediaPackId))
                                    || item.type.equalsIgnoreCase("hapi")
                                    || item.type.equalsIgnoreCase("atg")) {
                                modalStyle.setSummaryText(!TextUtils.isEmpty(additionalText) ? additionalText + " " + text + " " + notificationService.formatDownloadedMinutes(item)
                                        : text + " " + notificationService.formatDownloadedMinutes(item));
                            } else
                                modalStyle.setSummaryText(!TextUtils.isEmpty(additionalText) ? additionalText + " " + text + " " + notificationService.formatDownloadedMinutesText(item)
                                        : text + " " + notificationService.formatDownloadedMinutesText(item));
                        } else {
                            modalStyle.setSummaryText(!TextUtils.isEmpty(additionalText) ? additionalText + " " + text : text);
                        }
                        // Add feature image
                        if (largeIcon != null) {
                            modalStyle.bigLargeIcon(largeIcon);
                            modalStyle.bigPicture(largeIcon);
                        } else {
                            modalStyle.bigLargeIcon(picture);
                            modalStyle.bigPicture(picture);
                        }
                        builder.setStyle(modalStyle);
                    }
                }

                // Activity to launch
                Intent intent = new Intent(notificationService.contentActivity, notificationService.contentActivity.getClass());
                intent.setAction("INTENT_D2G_NOTIFICATION");
                // Request code 0 with FLAG_CANCEL_CURRENT makes every post replace the one shared
                // PendingIntent, so all notifications open the same intent.
                PendingIntent appIntent = PendingIntent.getActivity(notificationService.contentActivity, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                builder.setContentIntent(appIntent);
                // Category and group are set only on API 24+, matching the summary posted below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setCategory(Notification.CATEGORY_EVENT);
                    builder.setGroup(notificationService.groupKey);
                    builder.setGroupSummary(false);
                }
                builder.setChannelId(notificationService.channelId);
                Notification notification = builder.build();
                if (item != null) {
                    // Keying by the contentId hash lets start, progress and completion for one
                    // item update a single entry.
                    notificationService.notificationManager.notify(item.contentId.hashCode(), notification);
                } else {
                    // Item-less notifications are keyed by text, so repeated identical messages
                    // replace each other.
                    notificationService.notificationManager.notify(text.hashCode(), notification);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The summary is rebuilt and reposted after every notification so the group
                    // always has one.
                    Notification summaryNotification = new NotificationCompat.Builder(notificationService.appContext)
                            .setChannelId(notificationService.channelId)
                            .setGroup(notificationService.groupKey)
                            .setColor(notificationService.progressColor)
                            .setSmallIcon(notificationService.smallIconId)
                            .setGroupSummary(true)
                            .build();
                    notificationService.notificationManager.notify(notificationService.summaryNotificationId, summaryNotification);
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }


    // Notifications types
    private final static int NOTIFICATION_SUCCESS = 0;
    private final static int NOTIFICATION_STARTED = 1;
    private final static int NOTIFICATION_PROGRESS = 2;
    private final static int NOTIFICATION_PENDING = 3;
    private final static int NOTIFICATION_REMOVED = 5;
    private final static int NOTIFICATION_PAUSED = 6;
    private final static int NOTIFICATION_ERROR = 7;
    private final static int NOTIFICATION_UPDATE = 8;

    @Override
    public void onCreate() {
        super.onCreate();
        // The listener needs appContext for strings, so callbacks must not arrive before onCreate.
        appContext = this;
        notificationManager = NotificationManagerCompat.from(getApplicationContext());
        // Clears notifications left from an earlier instance.
        notificationManager.cancelAll();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            notificationManager.cancelAll();
        } catch (Exception e) {
            // ignore
        }
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Clears notifications when the app's task is swiped away, then stops the service.
        try {
            notificationManager.cancelAll();
        } catch (Exception e) {
            // ignore
        }
        stopSelf();
    }

    /**
     * Hands in-process bound clients the service instance so they can set its public fields and
     * reach downloadListener.
     */
    public final class LocalBinder extends Binder {

        public D2gNotificationService getService() {
            return D2gNotificationService.this;
        }
    }

    /**
     * The integer part of duration/60000 is scaled by progress squared. With duration 600000 and
     * progress 0.5 that is 10, then 25, then 10*25/100 = 2, giving "- 2 " plus the plural label.
     */
    private String formatDownloadedMinutes(DownloadItem item) {
        int downloadedTime = (item.duration/60000);
        int percentage = (int)(item.progress * item.progress * 100);
        downloadedTime = downloadedTime * percentage / 100;

        if (downloadedTime <= 0)
            return "";

        // Results at or below 0 return "" first, so the singular label is used only for exactly 1.
        return downloadedTime <= 1 ?
                "- " + downloadedTime + " " + appContext.getString(R.string.d2g_minuteDownloaded)
                : "- " + downloadedTime + " " + appContext.getString(R.string.d2g_minutesDownloaded);
    }

    /**
     * Same as formatDownloadedMinutes but with linear progress: duration 600000 and progress 0.5
     * give 10*50/100 = 5.
     */
    private String formatDownloadedMinutesText(DownloadItem item) {
        int downloadedTime = (item.duration/60000);
        int percentage = (int)(item.progress * 100);
        downloadedTime = downloadedTime * percentage / 100;

        if (downloadedTime <= 0)
            return "";

        return downloadedTime <= 1 ?
                "- " + downloadedTime + " " + appContext.getString(R.string.d2g_minuteDownloaded)
                : "- " + downloadedTime + " " + appContext.getString(R.string.d2g_minutesDownloaded);
    }
}
