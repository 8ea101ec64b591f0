/*
 * Looks up the poster image and title of an episode row once, when the holder is built, and styles
 * the title so that it uses the shared regular typeface and wraps to at most two lines.
 */
package unnamed;

import android.content.Context;
import android.support.v4.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class EpisodeViewHolder extends RecyclerView.ViewHolder {
    /** Contexte */
    public final       Context   context;
    /** Image */
    public final       ImageView posterView;
    /** Titre */
    public final       TextView  titleView;

    /**
     * Constructeur.
     *
     * @param view le layout du holder
     */
    public EpisodeViewHolder(View view) {
        super(view);
        // Taken from itemView, which the RecyclerView.ViewHolder constructor has just set to this
        // same view.
        context = itemView.getContext();

        posterView = (ImageView) view.findViewById(R.id.episode_image);

        titleView = (TextView) view.findViewById(R.id.title);
        // Layouts without a title view are allowed, so styling is skipped when the lookup returns
        // null.
        if (titleView != null) {
            titleView.setTypeface(SpanUtils.typefaceRegular);
            titleView.setMaxLines(2);
        }
    }
}
