package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

public final class DurationLabelHolder extends RecyclerView.ViewHolder
{
  public final Resources resources;
  public final Resources.Theme theme;

  public DurationLabelHolder(View view)
  {
    super(view);

    Context context = view.getContext();
    this.resources = context.getResources();
    this.theme = context.getTheme();
  }

  /**
   * Returns whole minutes watched. Progress is squared when optionId and mediaPackId are set or the
   * provider is hapi or atg. Example: 90 min at progress 0.5 gives 45 linear and 22 squared.
   */
  public final String formatDuration(DownloadItem item)
  {
    int minutes = item.duration / 60000;

    int progress =
            (TextUtils.isEmpty(item.optionId) || TextUtils.isEmpty(item.mediaPackId)) && !item.type.equalsIgnoreCase("hapi") && !item.type.equalsIgnoreCase("atg") ?
                    (int) (item.progress * 100.0F) :
                    (int) (item.progress * item.progress * 100.0F);

    int diff = progress * minutes / 100;

    // Zero gives an empty string, and exactly 1 uses the singular resource.
    if(diff <= 0)
    {
      return "";
    }
    else if(diff <= 1)
    {
      return diff + " " + this.resources.getString(R.string.d2g_minuteDownloaded);
    }
    else
    {
      return diff + " " + this.resources.getString(R.string.d2g_minutesDownloaded);
    }
  }
}
