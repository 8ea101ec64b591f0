/*
 * Holds a title text view, set up once with the regular typeface, at most two lines and mixed
 * case; a layout without the title view is left unchanged.
 */
package unnamed;

import android.support.v4.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public final class TitleOnlyHolder extends RecyclerView.ViewHolder
{
    public final TextView title;

    public TitleOnlyHolder(View view)
    {
        super(view);
        this.title = (TextView) view.findViewById(R.id.title);

        if (this.title != null)
        {
            this.title.setTypeface(SpanUtils.typefaceRegular);
            this.title.setMaxLines(2);
            this.title.setAllCaps(false);
        }
    }
}
