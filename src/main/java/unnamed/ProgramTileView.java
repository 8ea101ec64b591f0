/*
 * Shows a channel's current program in a tile. bind sets the airing progress, channel logo, title,
 * subtitle, rating, start-over status and image, and a long press or a media play key tells the
 * card listener to check the item. The logo goes to the poster view, or to the secondary image in
 * program-centric mode, so setProgramCentric must come before bind. Media play keys start a press
 * animation on the black overlay, and its end calls onLongClick; keyLocked, cleared by a delayed
 * handler post, ignores keys for a short time. Text, status and image change only for a new item,
 * while progress and logo change on every bind.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelvenix.android.canal.views.custom.ImageViewRatio;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ProgramTileView extends BaseCardView implements View.OnKeyListener {
    /**
     * Start-over marker, visible only when the channel has start over and the program's start
     * over, if present, is available; onLongClick reads it.
     */
    View statusIcon;
    ImageViewRatio posterView;
    ImageView channelLogo;
    private ProgressBar progressBar;
    private final float dimAlpha = 0.4F;
    /**
     * Loaded from circle_push_animator and aimed at the black overlay; its end triggers
     * onLongClick.
     */
    private AnimatorSet pressAnimator;
    /**
     * True when the bound channel's action is multiliveSetup; it keeps the image selected whatever
     * the focus.
     */
    private boolean multiLive;
    private Handler handler;
    /**
     * Set by a media play key and cleared by keyUnlocker 300 ms later; while it is set, onKey
     * ignores every key.
     */
    boolean keyLocked;
    private Runnable keyUnlocker;
    private Resources resources;
    /**
     * Chooses where the logo goes and keeps the image selected; read by bind and onFocusChange.
     */
    private boolean programCentric;

    public ProgramTileView(Context context) {
        super(context);
        this.multiLive = false;
        this.handler = new Handler();
        this.keyLocked = false;
        this.keyUnlocker = new Runnable() {
            @Override
            public final void run() {
                keyLocked = false;
            }
        };
    }

    @Override
    protected void initViews(Context context, String variant) {
        super.initViews(context, variant);
        this.progressBar = (ProgressBar)this.findViewById(R.id.progressBar);
        this.posterView = (ImageViewRatio)this.findViewById(R.id.poster);
        this.channelLogo = (ImageView)this.findViewById(R.id.channel_logo);
        this.resources = this.getResources();
        this.statusIcon = this.findViewById(R.id.status_icon);
        View overlay = this.findViewById(R.id.black_overlay);
        this.pressAnimator = (AnimatorSet)AnimatorInflater.loadAnimator(this.getContext(), R.animator.circle_push_animator);
        this.pressAnimator.setTarget(overlay);
        this.pressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator animator) {
            }

            @Override
            public final void onAnimationEnd(Animator animator) {
                // A finished press animation acts as a long click on this tile.
                onLongClick(ProgramTileView.this);
            }

            @Override
            public final void onAnimationCancel(Animator animator) {
            }

            @Override
            public final void onAnimationRepeat(Animator animator) {
            }
        });
        // Sends key events to onKey.
        this.setOnKeyListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_program_tile;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        super.onFocusChange(view, hasFocus);
        if(!this.programCentric) {
            // In program-centric mode the image keeps the selected state that bind gave it.
            this.imageView.setSelected(hasFocus || this.multiLive);
        }

        if(this.progressBar != null) {
            this.progressBar.setSelected(hasFocus);
        }

        if(this.statusIcon != null) {
            // Full alpha only when focused with the icon showing; otherwise 0.4, the value bind
            // uses.
            if(hasFocus && this.statusIcon.getVisibility() == View.VISIBLE) {
                this.statusIcon.setAlpha(1.0F);
            } else {
                this.statusIcon.setAlpha(0.4F);
            }
        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public boolean onLongClick(View view) {
        // Reports the click as handled only when a card listener exists, and tracks each handled
        // click as a player event.
        boolean handled = true;
        if(this.cardListener != null) {
            // startOver is true when the start-over icon is showing.
            boolean startOver = this.statusIcon != null && this.statusIcon.getVisibility() == View.VISIBLE;
            this.cardListener.onItemChecked(this.item, this.position, startOver);
            OmnitureTracker.trackPlayer(this.getContext(), "Retour debut prod", null, null);
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes pending keyUnlocker posts so none runs after detach, and clears the lock they would have cleared.
        this.handler.removeCallbacksAndMessages((Object)null);
        this.keyLocked = false;
        super.onDetachedFromWindow();
    }

    // Media play keys run the press animation, which ends in a long click; repeats are ignored for 300 ms.
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled = false;
        if(!this.keyLocked) {
            playKey:
            {
                switch(event.getKeyCode()) {
                    // Key action is not checked, so an up within 300 ms of its down is ignored.
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        this.keyLocked = true;
                        this.handler.removeCallbacks(keyUnlocker);
                        // Posting again replaces any pending unlock, so the 300 ms window starts
                        // at this key.
                        this.handler.postDelayed(keyUnlocker, 300L);
                        break;
                    default:
                        // Other keys leave the labelled block, so handled stays false and the
                        // animation does not start.
                        break playKey;
                }

                // A key during a running animation does not restart it but is still consumed.
                if(!this.pressAnimator.isRunning()) {
                    this.pressAnimator.start();
                }

                handled = true;
            }
        }

        return handled;
    }

    @Override
    public void bind(Object item, int position, boolean hideInfo) {
        // item must be a ChannelModel.Program, or the cast fails.
        ChannelModel.Program channel = (ChannelModel.Program)item;
        long now = System.currentTimeMillis();
        if(this.progressBar != null) {
            long start = channel.getStartTime();
            long end = channel.getEndTime();
            // Values are in seconds. Example: a program 3600 s long, bound 900 s after its start,
            // gives max 3600 and progress 900. Out-of-range values are clamped by ProgressBar.
            this.progressBar.setMax((int)((end - start) / 1000L));
            this.progressBar.setProgress((int)((now - start) / 1000L));
        }

        // Compared without regard to case.
        this.multiLive = "multiliveSetup".equalsIgnoreCase(channel.action);
        Context context = this.getContext();
        // Logo URL: the base string resource, then the channel id, then ".PNG", resized afterwards
        // to 221x167.
        String logoUrl = this.resources.getString(R.string.channel_logo_url) + channel.channelId + ".PNG";

        logoUrl = ImageUrlResizer.resizeImageUrl(logoUrl, context, "221x167", true);
        // The channel logo view becomes visible only when a secondary image exists.
        if(this.programCentric) {
            if(this.secondaryImage != null) {
                RequestCreator request = Picasso.with(this.getContext()).load(logoUrl);
                request.noFade();
                request.noPlaceholder().into(this.secondaryImage, null);
                this.secondaryImage.setVisibility(View.VISIBLE);
                this.channelLogo.setVisibility(View.VISIBLE);
            }

            if(this.posterView != null) {
                this.posterView.setVisibility(View.INVISIBLE);
            }
        } else {
            if(this.posterView != null) {
                RequestCreator request = Picasso.with(this.getContext()).load(logoUrl);
                request.noFade();
                request.noPlaceholder().into(this.posterView, null);
                this.posterView.setVisibility(View.VISIBLE);
                this.channelLogo.setVisibility(View.INVISIBLE);
            }

            if(this.secondaryImage != null) {
                this.secondaryImage.setVisibility(View.INVISIBLE);
            }
        }

        // Runs only for a different item; binding the same program again refreshes only progress,
        // multilive state and logo.
        if(!channel.equals(this.item)) {
            this.item = channel;
            this.position = position;
            String title = channel.getTitle();
            String subtitle = channel.getSubtitle();
            // Placeholder titles fall back to the channel's own info.
            if(TextUtils.isEmpty(title) || !TextUtils.isEmpty(title) && title.toLowerCase().contains("zzzz")) {
                // A cache miss keeps the program's own title and subtitle.
                ChannelInfo2 info = CacheManager.getInstance(this.getContext()).cache.getChannelById(channel.channelId);
                if(info != null) {
                    title = info.name;
                    subtitle = info.subtitle;
                }
            }

            this.titleText.setText(title);
            this.subtitleText.setText(subtitle);
            // Types 2 to 5 inclusive get an ellipsis, the rating as detail text and a 28 character
            // subtitle limit; other types clear the detail text and allow 32. Example: a 40
            // character subtitle on type 3 becomes its first 28 characters plus "…".
            if(channel.getType() >= 2 && channel.getType() <= 5) {
                this.subtitleText.setEllipsize(TextUtils.TruncateAt.END);
                if(subtitle != null && subtitle.length() > 28) {
                    this.subtitleText.setText(subtitle.substring(0, 28) + "…");
                }

                if(this.detailText != null) {
                    if(TextUtils.isEmpty(channel.getSubtitle())) {
                        this.detailText.setText(SpanUtils.spanThreePartsMiddleLight("", channel.getRating(), ""));
                    } else {
                        this.detailText.setText(SpanUtils.spanThreePartsMiddleLight(" ", channel.getRating(), ""));
                    }
                }
            } else {
                if(this.detailText != null) {
                    this.detailText.setText("");
                }

                if(subtitle != null && subtitle.length() > 32) {
                    this.subtitleText.setText(subtitle.substring(0, 32) + "…");
                }
            }

            if(this.statusIcon != null) {
                CacheManager cache = CacheManager.getInstance(this.getContext());
                // Shows the icon at 0.4 alpha when the channel has start over and the program has
                // no start-over data or has it available; otherwise the icon is GONE.
                if(cache.cache.hasStartOver(channel.channelId)) {
                    if(channel.startOver != null) {
                        if(channel.startOver.isAvailable()) {
                            this.statusIcon.setVisibility(View.VISIBLE);
                            this.statusIcon.setAlpha(0.4F);
                        } else {
                            this.statusIcon.setVisibility(View.GONE);
                        }
                    } else {
                        this.statusIcon.setVisibility(View.VISIBLE);
                        this.statusIcon.setAlpha(0.4F);
                    }
                } else {
                    this.statusIcon.setVisibility(View.GONE);
                }
            }

            // Program image at 500x282, fitted into the image view without a fade.
            RequestCreator request = Picasso.with(this.getContext()).load(channel.buildImageUrl(this.getContext(), "500x282", true));
            request.noFade();
            request.fit().into(this.imageView, null);
            // This state does not depend on focus; onFocusChange changes it later.
            this.imageView.setSelected(this.programCentric || this.multiLive);
            if(this.infoContainer != null) {
                // Same three cases as in PersoTileView: grow to infoHeight, collapse when hidden
                // or unmeasured, collapse when the title is gone.
                if(!hideInfo && this.infoContainer.getMeasuredHeight() < this.infoHeight && this.titleText.getVisibility() != View.GONE) {
                    this.infoContainer.getLayoutParams().height = this.infoHeight;
                    this.infoContainer.requestLayout();
                } else if(hideInfo && (this.infoContainer.getMeasuredHeight() > 0 || this.getMeasuredHeight() == 0)) {
                    ViewGroup.LayoutParams layoutParams = this.infoContainer.getLayoutParams();
                    layoutParams.height = 0;
                    this.infoContainer.setLayoutParams(layoutParams);
                } else if(!hideInfo && this.infoContainer.getMeasuredHeight() > 0 && this.titleText.getVisibility() == View.GONE) {
                    this.infoContainer.getLayoutParams().height = 0;
                    this.infoContainer.requestLayout();
                }
            }
        }

    }

    /**
     * Read only on the next bind and focus change, so a tile that is already bound keeps its logo
     * placement until it is bound again.
     */
    public void setProgramCentric(boolean programCentric) {
        this.programCentric = programCentric;
    }
}
