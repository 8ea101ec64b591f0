/*
 * Holds the views of a timed tile: poster, background image, title, subtitle and progress bar. The
 * holder binds nothing itself; callers fill the public views. Title and subtitle get regular and
 * italic typefaces and a two-line cap, each only when present in the layout.
 */
package unnamed;

import android.content.Context;
import android.support.v4.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class TimedTileViewHolder extends RecyclerView.ViewHolder {
  public final Context context;
  private final SimpleDateFormat timeFormat;
  public final ProgressBar progressBar;
  public final ImageView backgroundImage;
  public final ImageView thumbnail;
  public final TextView titleView;
  public final TextView subtitleView;

  public TimedTileViewHolder(final View itemView) {
    super(itemView);
    context = itemView.getContext();
    timeFormat = new SimpleDateFormat("HH:mm", Locale.FRANCE);
    thumbnail = (ImageView) itemView.findViewById(R.id.poster_image);
    backgroundImage = (ImageView) itemView.findViewById(R.id.image_background);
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
    // The progress bar is found but not configured here; callers set its range and value.
    progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
  }
}
