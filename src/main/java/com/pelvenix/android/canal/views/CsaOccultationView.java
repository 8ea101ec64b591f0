package com.pelvenix.android.canal.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import unnamed.CacheManager;
import unnamed.ChannelModel;

/**
 * Black screen laid over the player while a programme may not be shown (CSA rating, replay or
 * not-yet-aired programme, or the channel during the night hours). The players fill its title,
 * message and images; showForChannel fills it for a channel without programme data.
 */
public class CsaOccultationView extends FrameLayout {
    public final Context context;
    public final Resources resources;
    public final ImageView imageView;
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView messageView;
    public String channelName;
    public ArrayList<ChannelModel.Program> programs;
    /**
     * Redraws of the replay screen, posted by the live player
     */
    public Handler handler;
    public Runnable refreshRunnable;

    public CsaOccultationView(Context context) {
        this(context, null);
    }

    public CsaOccultationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.resources = context.getResources();
        setBackgroundColor(Color.BLACK);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        iconView = new ImageView(context);
        texts.addView(iconView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        texts.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        texts.addView(messageView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Fills the screen for a channel whose programmes are unknown: the channel's name as title,
     * no message, and its logo.
     */
    public void showForChannel(int channelId) {
        CacheManager cacheManager = CacheManager.getInstance(context);
        channelName = cacheManager.cache.getTitleById(channelId);
        titleView.setText(channelName != null ? channelName : "");
        messageView.setText("");
        iconView.setImageDrawable(null);
        String logo = cacheManager.cache.getLogoById(channelId);
        if (logo != null && !logo.isEmpty()) {
            Picasso.with(context).load(logo).noFade().fit().into(imageView, null);
        } else {
            imageView.setImageDrawable(null);
        }
    }
}
