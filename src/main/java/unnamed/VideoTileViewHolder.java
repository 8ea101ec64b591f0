/*
 * Binds a channel program to a tile: title and subtitle with a channel fallback, a channel logo
 * over the poster view, a background image delivered through this holder's Target callbacks, an
 * airing progress bar, a selection highlight and an overlay. bindItem is the entry point and
 * routes a null item to clearViews. It hides the background and live badge first; onBitmapLoaded
 * reveals both, onBitmapFailed only the badge. Channel availability, logos and HD status come from
 * the cache manager's channel cache.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.R;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvenix.android.canal.application.App;
import com.pelvenix.android.canal.cast.CastService;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Tile for a channel program. The holder is also the target of its own background image loads,
 * through Picasso's Target.
 */
public class VideoTileViewHolder extends RecyclerView.ViewHolder implements Target {
  private final Context context;
  private final Resources resources;
  private final Resources.Theme theme;
  final ImageView posterImage;
  private final ImageView backgroundImage;
  final ImageView logoImage;
  private final TextView titleView;
  private final TextView subtitleView;
  private final ProgressBar progressBar;
  protected final AppCompatImageView overlayImage;
  private final View highlightView;
  private final View liveBadge;
  public VideoTileViewHolder(final View itemView) {
    super(itemView);
    context = itemView.getContext();
    resources = context.getResources();
    theme = context.getTheme();
    posterImage = (ImageView) itemView.findViewById(R.id.poster_image);
    backgroundImage = (ImageView) itemView.findViewById(R.id.image_background);
    logoImage = (ImageView) itemView.findViewById(R.id.channel_logo);
    // The logo starts hidden. Only the poster load's onSuccess callback in bindItem shows it
    // again.
    if (logoImage != null) {
      logoImage.setVisibility(View.GONE);
    }
    titleView = (TextView) itemView.findViewById(R.id.title);
    if (titleView != null) {
      titleView.setTypeface(SpanUtils.typefaceRegular);
      titleView.setMaxLines(2);
    }
    subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
    if (subtitleView != null) {
      subtitleView.setTypeface(SpanUtils.typefaceItalic);
      subtitleView.setMaxLines(2);
    }
    progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
    overlayImage = (AppCompatImageView) itemView.findViewById(R.id.tv_overlay);
    highlightView = itemView.findViewById(R.id.selected_item_image);
    liveBadge = itemView.findViewById(R.id.live_badge);
    if (liveBadge != null) liveBadge.setVisibility(View.GONE);
  }

  /**
   * Network loads fade the background in, and the badge too when one exists; cached loads cancel
   * running animations and show both at once.
   */
  @Override
  public final void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom loadSource) {
    if (backgroundImage != null) backgroundImage.setImageBitmap(bitmap);
    if (loadSource == Picasso.LoadedFrom.NETWORK) {
      if (liveBadge != null) {
        ScrollHelper.fadeIn(backgroundImage, 150, 50);
        ScrollHelper.fadeIn(liveBadge, 200, 0);
      } else {
        ScrollHelper.fadeIn(backgroundImage, 200, 0);
      }
    } else {
      if (backgroundImage != null) {
        ViewCompat.animate(backgroundImage).cancel();
        backgroundImage.setVisibility(View.VISIBLE);
      }
      if (liveBadge != null) {
        ViewCompat.animate(liveBadge).cancel();
        liveBadge.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * On failure the badge is still shown, while the background stays invisible from bindItem.
   */
  @Override
  public final void onBitmapFailed(Drawable errorDrawable) {
    if (liveBadge != null) {
      ViewCompat.animate(liveBadge).cancel();
      liveBadge.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The placeholder is ignored; bindItem has already hidden the background before the load starts.
   */
  @Override
  public final void onPrepareLoad(Drawable placeHolderDrawable) {
  }

  public final View getOverlayImage() {
    return overlayImage;
  }

  public final void bindItem(final ChannelModel.Program item, final boolean isSelected) {
    if (item == null) {
      clearViews();
      return;
    }
    // Reset before the new loads so a result for this item is what reveals these views.
    if (liveBadge != null) {
      ViewCompat.animate(liveBadge).cancel();
      liveBadge.setVisibility(View.GONE);
    }
    if (backgroundImage != null) {
      ViewCompat.animate(backgroundImage).cancel();
      backgroundImage.setVisibility(View.INVISIBLE);
    }
    boolean watchable = true;
    // Availability is checked only while casting; outside casting every program stays enabled.
    if (CastService.isCasting) {
      ChannelManager cache = CacheManager.getInstance(context).cache;
      int count = cache.channels.size();
      // a channel missing from the list is not watchable
      watchable = false;
      for (int i = 0; i < count; i++) {
        if (item.channelId == cache.channels.get(i).id) {
          watchable = cache.channels.get(i).available;
          break;
        }
      }
    }
    // Example: a found channel with available false disables the tile and draws it at 0.3 alpha.
    if (!watchable) {
      itemView.setEnabled(false);
      itemView.setAlpha(0.3f);
    } else {
      itemView.setEnabled(true);
      itemView.setAlpha(1f);
    }

    final int channelId = item.channelId;
    String programName = item.getTitle();
    String programSubtitle = item.getSubtitle();
    // Counts as a name only when the title is non-empty and its lowercase form does not contain
    // "zzzz".
    final boolean hasName = !TextUtils.isEmpty(programName) && !(!TextUtils.isEmpty(programName) && programName.toLowerCase().contains("zzzz"));
    if (!hasName) {
      final ChannelInfo2 channel = CacheManager.getInstance(context).cache.getChannelById(channelId);
      if (channel != null) {
        programName = channel.name;
        programSubtitle = channel.subtitle;
      }
    }
    titleView.setText(programName);
    subtitleView.setText(programSubtitle);
    if (FeatureFlags.showBackgroundImages) {
      String imageUrl = item.buildImageUrl(context, "320x180", false);
      // The requested size is 320x180 scaled down by App.scaleFactor; a divisor of 2
      // requests 160x90.
      Picasso.with(context).load(imageUrl).resize((int) ((320 / App.scaleFactor)), (int) ((180 / App.scaleFactor))).noFade().into(this);
    }
    if (logoImage != null) logoImage.setVisibility(View.GONE);
    // The channel's title image, resized to 160x121 when resizable or when resizing is forced.
    String url = CacheManager.getInstance(context).cache.getTitleById(channelId);
    if (ImageUrlResizer.isResizable(url) || FeatureFlags.forceImageResize) {
      url = ImageUrlResizer.resizeImageUrl(url, context, "160x121", true);
    }
    Picasso.with(context).load(url).resize((int) ((160 / App.scaleFactor)), (int) ((121 / App.scaleFactor))).noFade().into(posterImage, new Callback() {
      @Override
      public final void onSuccess() {
        // If the poster is still partly transparent, the logo is faded to 0.65 alpha; otherwise it
        // is shown directly.
        if (posterImage.getAlpha() < 1f) ScrollHelper.fadeTo(logoImage, 0.65f, 150);
        else if (logoImage != null) logoImage.setVisibility(View.VISIBLE);
      }

      @Override
      public final void onError() {

      }
    });
    if (FeatureFlags.showBackgroundImages) {
      // A positive program id with a non-empty title uses the diffusion image base plus the id and
      // a trailing slash; otherwise the channel logo is used.
      if (item.id > 0 && (!TextUtils.isEmpty(item.getTitle()))) {
        String imageUrl = context.getString(R.string.url_diffusion_images) + item.id + "/";
        Picasso.with(context).load(imageUrl).resize((int) ((320 / App.scaleFactor)), (int) ((180 / App.scaleFactor))).noFade().into(this);
      } else {
        url = CacheManager.getInstance(context).cache.getLogoById(channelId);
        if (ImageUrlResizer.isResizable(url)) {
          url = ImageUrlResizer.getConfig(context).templates.resizeUrl.replace("{resolutionXY}", "320x180") + "/" + url.replace("http://", "");
        }
        Picasso.with(context).load(url).resize((int) ((320 / App.scaleFactor)), (int) ((180 / App.scaleFactor))).noFade().into(this);
      }
    }

    // The bar works in milliseconds: for a one-hour program 15 minutes in, max is 3,600,000 and
    // progress 900,000, a quarter.
    final long start = item.getStartTime();
    final long end = item.getEndTime();
    final long now = System.currentTimeMillis();
    progressBar.setMax((int) (end - start));
    progressBar.setProgress((int) (now - start));
    progressBar.setVisibility(isAiringNow(start, end) ? View.VISIBLE : View.GONE);

    // Selected tiles get the selection color only when screenSizeClass is not 1 and the screen is
    // portrait; unselected tiles get white whenever screenSizeClass is not 1.
    if (isSelected) {
      highlightView.setVisibility(View.VISIBLE);
      if (ScreenUtils.screenSizeClass != 1 && !ScreenUtils.isLandscape(context)) {
        itemView.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.player_list_selected_background, theme));
      }
    } else {
      highlightView.setVisibility(View.GONE);
      if (ScreenUtils.screenSizeClass != 1) {
        itemView.setBackgroundColor(ResourcesCompat.getColor(resources, android.R.color.white, theme));
      }
    }

    updateOverlay(item);
  }

  public void updateOverlay(ChannelModel.Program item) {
    // The overlay shows only while airing on an HD channel and when the program's content item is
    // absent or available.
    if (isAiringNow(item.getStartTime(), item.getEndTime()) && CacheManager.getInstance(context).cache.isHd(item.channelId)) {
      if (item.contentItem != null && !item.contentItem.isAvailable()) {
        overlayImage.setVisibility(View.GONE);
      } else overlayImage.setVisibility(View.VISIBLE);
    } else {
      overlayImage.setVisibility(View.GONE);
    }
  }

  /**
   * Disables the tile and cancels both image loads before blanking text and the background. The
   * overlay becomes INVISIBLE rather than GONE, so it keeps its layout space. The highlight, logo
   * and badge are not touched.
   */
  protected final void clearViews() {
    itemView.setEnabled(false);
    Picasso.with(context).cancelRequest(this);
    Picasso.with(context).cancelRequest(posterImage);
    titleView.setText("");
    backgroundImage.setImageBitmap(null);

    subtitleView.setText("");
    progressBar.setVisibility(View.GONE);
    overlayImage.setVisibility(View.INVISIBLE);
  }

  private static boolean isAiringNow(final long startTime, final long endTime) {
    final long now = System.currentTimeMillis();
    // Airing means start ≤ now < end + 300,000 ms, so a program counts as airing for five minutes
    // after it ends.
    return (startTime <= now) && (now < endTime + 5 * 60 * 1000);
  }
}
