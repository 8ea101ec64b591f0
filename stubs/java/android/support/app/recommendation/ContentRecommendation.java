// Stand-in for the support recommendation library's android.support.app.recommendation.ContentRecommendation (not served): a card posted as a "recommendation" notification.
package android.support.app.recommendation;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

public final class ContentRecommendation {
    public static final int INTENT_TYPE_ACTIVITY = 1;

    private final String idTag;
    private final String title;
    private final String text;
    private final Bitmap contentImage;
    private final int badgeIconId;
    private final int color;
    private final String backgroundImageUri;
    private final Intent contentIntent;
    private final int contentRequestCode;
    private final Bundle contentOptions;

    private ContentRecommendation(Builder builder) {
        idTag = builder.idTag;
        title = builder.title;
        text = builder.text;
        contentImage = builder.contentImage;
        badgeIconId = builder.badgeIconId;
        color = builder.color;
        backgroundImageUri = builder.backgroundImageUri;
        contentIntent = builder.contentIntent;
        contentRequestCode = builder.contentRequestCode;
        contentOptions = builder.contentOptions;
    }

    public Notification getNotificationObject(Context context) {
        Notification.Builder builder = new Notification.Builder(context)
                .setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setContentTitle(title)
                .setContentText(text)
                .setLargeIcon(contentImage)
                .setSmallIcon(badgeIconId)
                .setColor(color)
                .setSortKey(idTag);
        if (backgroundImageUri != null) {
            builder.getExtras().putString(Notification.EXTRA_BACKGROUND_IMAGE_URI, backgroundImageUri);
        }
        if (contentIntent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, contentRequestCode, contentIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, contentOptions));
        }
        return builder.build();
    }

    public static final class Builder {
        private String idTag;
        private String title;
        private String text;
        private Bitmap contentImage;
        private int badgeIconId;
        private int color;
        private String backgroundImageUri;
        private Intent contentIntent;
        private int contentRequestCode;
        private Bundle contentOptions;

        public Builder setBadgeIcon(int iconResourceId) {
            badgeIconId = iconResourceId;
            return this;
        }

        public Builder setIdTag(String idTag) {
            this.idTag = idTag;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        /**
         * intentType is ignored in this stub, so the content intent always becomes an activity
         * PendingIntent in getNotificationObject; the library instead builds an activity,
         * broadcast or service PendingIntent according to the type, and rejects a type it does not
         * know.
         */
        public Builder setContentIntentData(int intentType, Intent intent, int requestCode, Bundle options) {
            contentIntent = intent;
            contentRequestCode = requestCode;
            contentOptions = options;
            return this;
        }

        public Builder setContentImage(Bitmap image) {
            contentImage = image;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setBackgroundImageUri(String imageUri) {
            backgroundImageUri = imageUri;
            return this;
        }

        public ContentRecommendation build() {
            return new ContentRecommendation(this);
        }
    }
}
