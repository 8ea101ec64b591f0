/*
 * Card that shows a channel logo and a check mark used to toggle the channel's favorite flag.
 * setData loads the logo with Picasso and shows the mark according to channel.favorite. It also
 * installs a click listener that animates the mark and flips the favorite flag on the matching
 * entry in the shared CacheManager channel list. Focus changes are reported to an optional
 * FocusCallback, which only the context-and-callback constructor sets.
 */
package com.pelvenix.android.tv.ui;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.application.App;
import com.pelvenix.android.canal.views.custom.ImageViewRatio;

import unnamed.CacheManager;
import unnamed.ChannelInfo2;
import com.squareup.picasso.Picasso;
import unnamed.ImageUrlResizer;

public class TvFavChannelItemView extends CardView implements View.OnFocusChangeListener {
    private ImageViewRatio channelImage;
    private ImageView imageView;
    private ChannelInfo2 channel;
    /**
     * Null when the view is created from XML, in which case focus changes are ignored.
     */
    private FocusCallback listener;

    public TvFavChannelItemView(Context context, FocusCallback listener) {
        super(context);
        this.listener = listener;
        init(context);
    }

    public TvFavChannelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TvFavChannelItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setData(final ChannelInfo2 channel) {
        this.channel = channel;
        this.setUseCompatPadding(true);
        // The logo URL is the configured base string plus the channel id and ".PNG"; for example,
        // id 42 gives the base followed by "42.PNG".
        String imageUrl = getContext().getString(R.string.channel_logo_url) + channel.id + ".PNG";
        if (ImageUrlResizer.isResizable(imageUrl)) {
            imageUrl = ImageUrlResizer.resizeImageUrl(imageUrl, getContext(), "160x121", false);
        }
        // The target size is 160x121 divided by App.scaleFactor and truncated to int. A factor of
        // 2 gives 80x60, since 60.5 truncates to 60.
        Picasso.with(getContext())
                .load(imageUrl)
                .resize((int) (160.0F / App.scaleFactor), (int) (121.0F / App.scaleFactor))
                .centerCrop()
                .into(channelImage, null);
        // The mark's alpha doubles as the favorite state: the click handler reads the alpha, not
        // channel.favorite.
        if (channel.favorite) {
            imageView.setAlpha(1f);
        } else {
            imageView.setAlpha(0f);
        }
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alpha is read at click time. A click during the 200ms fade-in sees alpha above 0
                // and fades the mark out again.
                if (imageView.getAlpha() > 0f) {
                    imageView.animate()
                            .alpha(0f)
                            .scaleX(1.2f)
                            .scaleY(1.2f)
                            .setDuration(200);
                    // Only the first cache entry with the same id changes, so the object passed to
                    // setData is untouched unless it is that entry. Nothing is persisted here.
                    for (int i = 0, l = CacheManager.getInstance(getContext()).cache.channels.size(); i < l; i++) {
                        ChannelInfo2 channelHomeModel = CacheManager.getInstance(getContext()).cache.channels.get(i);
                        if (channelHomeModel.id == channel.id) {
                            channelHomeModel.favorite = false;
                            break;
                        }
                    }

                } else {
                    // The mark is shrunk to zero first so that it grows back to full size with an
                    // overshoot.
                    imageView.setScaleX(0f);
                    imageView.setScaleY(0f);
                    imageView.animate()
                            .alpha(1f)
                            .scaleX(1f)
                            .scaleY(1f)
                            .setInterpolator(new OvershootInterpolator())
                            .setDuration(200);
                    for (int i = 0, l = CacheManager.getInstance(getContext()).cache.channels.size(); i < l; i++) {
                        ChannelInfo2 channelHomeModel = CacheManager.getInstance(getContext()).cache.channels.get(i);
                        if (channelHomeModel.id == channel.id) {
                            channelHomeModel.favorite = true;
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (listener != null) {
            listener.onFocused();
        }
    }

    /**
     * Called from every constructor. The layout params make the card fill its parent's width, and
     * the state list animator is applied only on Lollipop or later.
     */
    private void init(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.item_tv_fav_channel, this);
        this.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));
        this.setCardBackgroundColor(ContextCompat.getColorStateList(getContext(), R.color.tv_fav_card_background));
        this.setRadius(5);
        this.setCardElevation(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStateListAnimator(AnimatorInflater.loadStateListAnimator(getContext(), R.animator.light_state_list_animator));
        }
        this.setFocusable(true);
        imageView = (ImageView) findViewById(R.id.tv_fav_channel_check);
        channelImage = (ImageViewRatio) findViewById(R.id.tv_fav_channel_image);
        // The card registers itself here, so setting a different focus listener later would stop
        // the callback.
        this.setOnFocusChangeListener(this);
    }

    public interface FocusCallback {
        void onFocused();
    }
}
