/*
 * Shows a download entry: title, subtitle, an image decoded from bytes on the item, and a progress
 * bar styled by the item's progress and, when the download manager is open, by an integer state.
 * bind decodes the image on AsyncTask's serial executor and sets it in onPostExecute. It sets
 * text, progress and alpha right away. setContentAlpha dims or restores the image, bar, title and
 * subtitle together.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AsyncImageViewHolder extends RecyclerView.ViewHolder {
  private static final String TAG = AsyncImageViewHolder.class.getSimpleName();
  private final TextView titleView;
  private final TextView subtitleView;
  private final ImageView imageView;
  public final View contentView;
  private final ProgressBar progressBar;
  /**
   * Starts outside the 0..1 alpha range so the first setContentAlpha call always applies its
   * value.
   */
  private float currentAlpha = -1f;

  public AsyncImageViewHolder(View itemView) {
    super(itemView);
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
    imageView = (ImageView) itemView.findViewById(android.support.design.R.id.image);
    contentView = itemView.findViewById(R.id.download_content);
    progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
    // The progress bar is looked up without a null check, so any layout used here must contain it;
    // it starts hidden on a 0..100 scale matching the percentage bind computes.
    progressBar.setVisibility(View.GONE);
    progressBar.setMax(100);
  }

  public final void bind(final DownloadItem item, final boolean isDownloadManagerOpened, final int state) {
    // A null item hides the whole row and leaves its previous text and image in place.
    if (null == item) {
      itemView.setVisibility(View.GONE);
      return;
    }
    titleView.setText(item.title);
    subtitleView.setText(item.subtitle);
    new AsyncTask() {
      @Override
      protected Object doInBackground(Object[] objects) {
        return decodeBitmap();
      }

      @Override
      protected void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        // A failed or out-of-memory decode yields null; the image is cleared only when the item
        // has no bytes at all, so otherwise the image already shown stays.
        if (bitmap != null) {
          imageView.setImageBitmap(bitmap);
        } else if ((item.bitmap169 == null || item.bitmap169.length == 0)
            && (item.bitmap34 == null || item.bitmap34.length == 0)) {
          imageView.setImageDrawable(null);
        }
      }

      private Bitmap decodeBitmap() {
        Bitmap bitmap = null;
        try {
          // bitmap169 wins over bitmap34 when both hold bytes; an empty array counts as absent.
          if (item.bitmap169 != null && item.bitmap169.length > 0) {
            bitmap = BitmapFactory.decodeByteArray(item.bitmap169, 0, item.bitmap169.length);
          } else if (item.bitmap34 != null && item.bitmap34.length > 0) {
            bitmap = BitmapFactory.decodeByteArray(item.bitmap34, 0, item.bitmap34.length);
          }
        } catch (OutOfMemoryError e) {
          // image too large to decode: keep the current one
        }
        return bitmap;
      }
    }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    // progress is a fraction: 0.42 becomes 42 on the 0..100 bar and 1.0 becomes 100.
    int progress = (int) (item.progress * 100);
    progressBar.setProgress(progress);
    progressBar.setIndeterminate(false);
    if (!isDownloadManagerOpened) {
      // With the manager closed, a fraction in [0, 1) dims the content and shows the bar; 1 or
      // more, or a negative value, gives full alpha and no bar.
      if (item.progress >= 0 && item.progress < 1) { // Downloading
        setContentAlpha(0.5f);
        progressBar.setVisibility(View.VISIBLE);
      } else {
        setContentAlpha(1f);
        progressBar.setVisibility(View.GONE);
      }
    } else {
      if (item.progress >= 1) {
        setContentAlpha(1f);
        progressBar.setVisibility(View.GONE);
        progressBar.setIndeterminate(false);
      } else {
        // Below completion the state decides: 1 and 3 dim with a spinning bar, 6 and 7 dim with a
        // determinate bar, 2 keeps full alpha with a determinate bar, 0 and 5 hide the bar, and
        // any other value, 4 included, shows a determinate bar at full alpha.
        switch (state) {
          case 0:
            setContentAlpha(1f);
            progressBar.setVisibility(View.GONE);
            progressBar.setIndeterminate(false);
            break;
          case 1:
            setContentAlpha(0.5f);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            break;
          case 2:
            setContentAlpha(1f);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
            break;
          case 3:
            setContentAlpha(0.5f);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            break;
          case 5:
            setContentAlpha(1f);
            progressBar.setVisibility(View.GONE);
            progressBar.setIndeterminate(false);
            break;
          case 6:
            setContentAlpha(0.5f);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
            break;
          case 7:
            setContentAlpha(0.5f);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
            break;
          default:
            setContentAlpha(1f);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
        }
      }
    }
    itemView.setVisibility(View.VISIBLE);
  }

  private void setContentAlpha(float alpha) {
    // Skips the four setAlpha calls when the value is unchanged; contentView is never dimmed here.
    if (alpha != currentAlpha) {
      currentAlpha = alpha;
      imageView.setAlpha(currentAlpha);
      progressBar.setAlpha(currentAlpha);
      titleView.setAlpha(currentAlpha);
      subtitleView.setAlpha(currentAlpha);
    }
  }
}
