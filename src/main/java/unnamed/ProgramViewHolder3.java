/*
 * Binds a scheduled program to a row: title and subtitle, with a channel fallback, a start time, a
 * background image loaded by Picasso, a clock icon and a selection marker. The image URL comes
 * from the program's own image URL, an image built from the program id, or the channel logo from
 * the cache. A null program cancels any pending image load and blanks every view.
 */
package unnamed;

import android.content.Context;
import android.support.v4.R;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvenix.android.canal.application.App;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class ProgramViewHolder3 extends RecyclerView.ViewHolder {
  public final FrameLayout container;
  private final Context context;
  private final SimpleDateFormat timeFormat;
  private final ImageView imageView;
  private final TextView titleView;
  private final TextView subtitleView;
  private final TextView timeView;
  private final ImageView iconView;
  private final View selectionView;

  public ProgramViewHolder3(final View itemView) {
    super(itemView);
    context = itemView.getContext();
    // Formats start times as "HH:mm" in the French locale; bind then swaps the colon, so 21:05
    // shows as "21h05".
    timeFormat = new SimpleDateFormat("HH:mm", Locale.FRANCE);
    imageView = (ImageView) itemView.findViewById(R.id.image_background);
    titleView = (TextView) itemView.findViewById(R.id.title);
    if (titleView != null) titleView.setTypeface(SpanUtils.typefaceRegular);
    subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
    if (subtitleView != null) subtitleView.setTypeface(SpanUtils.typefaceItalic);
    container = (FrameLayout) itemView.findViewById(R.id.container);
    timeView = (TextView) itemView.findViewById(R.id.schedule_time);
    if (timeView != null) timeView.setTypeface(SpanUtils.typefaceRegular);
    iconView = (ImageView) itemView.findViewById(R.id.clock);
    selectionView = itemView.findViewById(R.id.selected_item_image);
  }

  public final void bind(final ChannelModel.Program program, final boolean displayTime, final boolean isSelected) {

    if (program != null) {
      // The clock icon is visible only when displayTime is false; the start time text is set
      // either way.
      if (!displayTime) {
        iconView.setVisibility(View.VISIBLE);
      } else iconView.setVisibility(View.GONE);

      final long startTime = program.getStartTime();
      String name = program.getTitle();
      String subtitle = program.getSubtitle();
      // Counts as a name only when the title is non-empty and its lowercase form does not contain
      // "zzzz".
      final boolean hasName = !TextUtils.isEmpty(name) && !(!TextUtils.isEmpty(name) && name.toLowerCase().contains("zzzz"));
      if (!hasName) {
        // Falls back to the cached channel's name and subtitle; if the channel is not cached, the
        // program's own values are kept.
        final ChannelInfo2 channel = CacheManager.getInstance(context).cache.getChannelById(program.channelId);
        if (channel != null) {
          name = channel.name;
          subtitle = channel.subtitle;
        }
      }
      titleView.setText(name);
      subtitleView.setText(subtitle);
      String url;
      timeView.setText(timeFormat.format(startTime).replace(":", "h"));
      // A non-empty program image URL is used as is, resized to 320x180 only when forceImageResize
      // is on.
      if (!TextUtils.isEmpty(program.imageUrl)) {
        url = program.imageUrl;
        if (FeatureFlags.forceImageResize) {
          url = ImageUrlResizer.resizeImageUrl(url, context, "320x180", false);
        }
      } else if (program.id > 0 && (!TextUtils.isEmpty(program.getTitle())) && (!program.getTitle().toLowerCase().contains("zzzz"))) {
        url = context.getString(R.string.url_diffusion_images) + program.id + "/";
      } else {
        url = CacheManager.getInstance(context).cache.getLogoById(program.channelId);
        if (ImageUrlResizer.isResizable(url) || FeatureFlags.forceImageResize) {
          url = ImageUrlResizer.resizeImageUrl(url, context, "320x180", false);
        }
      }
      // Decoded size is 320x180 divided by App.scaleFactor; a divisor of 2 gives 160x90.
      Picasso.with(context).load(url)
          .resize((int) (320 / App.scaleFactor), (int) (180 / App.scaleFactor))
          .noFade().into(imageView, null);

      if (isSelected) {
        selectionView.setVisibility(View.VISIBLE);
      } else {
        selectionView.setVisibility(View.GONE);
      }
    } else {
      // Cancelling first stops a late result from refilling the image that is cleared next.
      iconView.setVisibility(View.GONE);
      Picasso.with(context).cancelRequest(imageView);
      imageView.setImageBitmap(null);
      subtitleView.setText(null);
      timeView.setText(null);
      titleView.setText(null);
      selectionView.setVisibility(View.GONE);
    }
  }
}
