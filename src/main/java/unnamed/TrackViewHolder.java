/*
 * Binds a track or episode row: title, editorial subtitle, poster loaded with Picasso, recommended
 * overlay, a download action, and progress or history icons read from PersoService. bind handles
 * Episode2 data and is overridden by TextDetailHolder, which calls it first. bindRating fills the
 * same views from a ContentItem and always hides the action. bindProgress refreshes only the
 * progress bar and icons, animating the change, and is meant to follow an earlier bind of the same
 * row. An empty or missing content id disables the row and clears its text and poster.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.support.v4.R;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvenix.android.canal.application.App;
import com.squareup.picasso.Picasso;
import com.pelvenix.android.canal.perso.PersoService;

import java.util.ArrayList;

/** Vue de base pour un épisode. */
public class TrackViewHolder extends RecyclerView.ViewHolder {
    /** Contexte. */
    protected final Context context;

    /** Composant d'action. */
    final       DownloadViewHolder actionView;
    /** ClickListener. */
    public      EpisodeAdapter.ItemClickListener itemClickListener;
    /** Image. */
    private final ImageView        posterView;
    /** Titre. */
    private final TextView         titleView;
    /** Texte additionnel. */
    private final TextView         subtitleView;
    /** Overlay. */
    private final View             overlayView;
    /** Progression. */
    private final ProgressBar      progressBar;
    /** Icône de téléchargement. */
    private final ImageView        downloadIcon;
    /** Picto de téléchargement. */
    private final ImageView        offlineIcon;

    /**
     * Decelerating interpolator with factor 2, used only for the progress animation in
     * bindProgress.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private TimeInterpolator interpolator = new DecelerateInterpolator(2f);

    /**
     * Constructeur.
     *
     * @param view the view of the holder
     */
    public TrackViewHolder(View view) {
        // All views are looked up once here; only the title and tagline views are null-checked.
        super(view);
        context = itemView.getContext();

        posterView = (ImageView) view.findViewById(R.id.poster);
        titleView = (TextView) view.findViewById(R.id.title);
        if (titleView != null) {
            titleView.setTypeface(SpanUtils.typefaceRegular);
        }
        subtitleView = (TextView) view.findViewById(R.id.tagline);
        if (subtitleView != null) {
            subtitleView.setTypeface(SpanUtils.typefaceItalic);
        }
        overlayView = view.findViewById(R.id.overlay);
        // The action component wraps the state view, and its container gets the same padding on
        // all four sides from the track_action_padding dimension.
        actionView = new DownloadViewHolder(view.findViewById(R.id.state));
        FrameLayout contentView = actionView.container;
        int padding = context.getResources().getDimensionPixelSize(R.dimen.track_action_padding);
        contentView.setPadding(padding, padding, padding, padding);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        downloadIcon = (ImageView) view.findViewById(R.id.download);
        offlineIcon = (ImageView) view.findViewById(R.id.offline);
    }

    /**
     * Définition des données de l'émission.
     *
     * @param episode          le programme à affacher
     * @param categories       la liste des catégories
     * @param selectedCategory la catégorie sélectionnée pour savoir si on l'affiche
     * @param categoryId       l'identifiant transmis au composant d'action
     */
    @SuppressWarnings("SimplifiableIfStatement")
    public void bind(final Episode2 episode, ArrayList<DownloadItem> categories, DownloadItem selectedCategory, int categoryId) {
        // Requires both a non-null episode and a non-empty contentId; anything else goes to the
        // disabled branch.
        if (episode != null && !TextUtils.isEmpty(episode.contentId)) {
            itemView.setEnabled(true);
            titleView.setText(episode.title);

            // The subtitle collapses when there is no editorial title.
            subtitleView.setText(episode.editorialTitle);
            subtitleView.setVisibility(TextUtils.isEmpty(episode.editorialTitle) ? View.GONE : View.VISIBLE);

            // The image is requested at 320x180 and resized to that size divided by
            // App.scaleFactor. With scaleFactor 2 it becomes 160x90, and the int cast truncates
            // fractions.
            String imageUrl = episode.getImageUrl(context, "320x180");
            // The image is requested at 320x180, resized as described above, then center-cropped
            // into the poster view.
            Picasso.with(context)
                    .load(imageUrl)
                    .resize((int) (320f / App.scaleFactor), (int) (180f / App.scaleFactor))
                    .centerCrop()
                    .into(posterView, null);

            // The overlay marks episodes that MenuTreeManager reports as recommended.
            boolean nouveaute = MenuTreeManager.isRecommended(episode.contentId);
            overlayView.setVisibility(nouveaute ? View.VISIBLE : View.GONE);

            // The action is shown only when the offer is available and availableInD2gOnDevice is
            // set; otherwise it is hidden.
            if (episode.isOfferAvailable(context) && episode.availableInD2gOnDevice) {
                actionView.setContainerVisible(true);
                String episodeId = episode.contentId;
                // The starting value is the action's current state index, so it is kept when no
                // category matches.
                int currentIndex = actionView.getStateIndex();
                if (categories.size() > 0) {
                    // An exact id match with the selected category is checked first, and
                    // updateState is called with true only in that case.
                    if (selectedCategory != null && selectedCategory.contentId.equals(episodeId)) {
                        currentIndex = actionView.updateState(selectedCategory, true, categoryId);
                    } else {
                        for (DownloadItem data : categories) {
                            String dataId = data.contentId;
                            boolean selected;
                            // An episode id with an underscore is compared by its prefix against
                            // category ids without one. Episode "123_4" matches category "123",
                            // while category "123_4" must equal the whole id.
                            if (episodeId.contains("_") && !dataId.contains("_")) {
                                selected = dataId.equals(episodeId.split("_")[0]);
                            } else {
                                selected = dataId.equals(episodeId);
                            }
                            if (selected) {
                                // Every matching category updates the state, so the last match
                                // decides currentIndex.
                                currentIndex = actionView.updateState(data, false, categoryId);
                            }
                        }
                    }
                }
                // Captured at bind time, so a click reports the state index as it was when the row
                // was bound.
                final int clickIndex = currentIndex;
                actionView.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(clickIndex, episode);
                        }
                    }
                });
            } else {
                // Not offered or not available on the device, so the action is hidden.
                hideAction();
            }

            // The progress bar shows only for stored perso not yet in the history. Both icons
            // show only once it is, so bar and icons never show together.
            ContentItem3 downloadState = PersoService.getUserContent(episode.contentId);
            // A missing user content entry counts as zero progress.
            int progress = downloadState != null ? downloadState.getDisplayProgress() : 0;
            int visibility = downloadState == null || downloadState.getIsInHistory() ? View.GONE : View.VISIBLE;
            progressBar.setProgress(progress);
            progressBar.setVisibility(visibility);
            // The icons use the inverse of the progress bar's visibility rule, so both icons show
            // together, and only for content in the history.
            visibility = downloadState == null || !downloadState.getIsInHistory() ? View.GONE : View.VISIBLE;
            downloadIcon.setVisibility(visibility);
            offlineIcon.setVisibility(visibility);
        } else {
            // The disabled state clears the poster and hides the overlay and action, but it does
            // not change the progress bar or icons.
            itemView.setEnabled(false);
            titleView.setText("");
            subtitleView.setText("");
            posterView.setImageBitmap(null);
            overlayView.setVisibility(View.GONE);
            hideAction();
        }
    }

    public final void bindRating(ContentItem data) {
        // A rating item without onClick is treated as empty and disables the row.
        if (data != null && data.onClick != null) {
            itemView.setEnabled(true);
            // Numbers of zero or below fall back to the title; episode 3 shows the episode label
            // followed by " 3".
            if (data.episodeNumber <= 0) {
                titleView.setText(data.title);
            } else {
                titleView.setText(context.getString(R.string.track_episode_label) + " " + data.episodeNumber);
            }
            subtitleView.setText(data.subtitle);
            String imageUrl = data.imageUrl;
            // Only resizable URLs have their {resolutionXY} placeholder replaced with 320x180;
            // other URLs are loaded as given.
            if (ImageUrlResizer.isResizable(imageUrl)) {
                imageUrl = data.imageUrl.replace("{resolutionXY}", "320x180");
            }
            Picasso.with(context)
                    .load(imageUrl)
                    .resize((int) (320f / App.scaleFactor), (int) (180f / App.scaleFactor))
                    .centerCrop()
                    .into(posterView, null);
            // Here the overlay follows the item's availability rather than the recommendation
            // check used in bind.
            if (data.isAvailable()) {
                overlayView.setVisibility(View.VISIBLE);
            } else {
                overlayView.setVisibility(View.GONE);
            }
            // Rating rows never show the download action.
            hideAction();
        } else {
            itemView.setEnabled(false);
            titleView.setText("");
            posterView.setImageBitmap(null);
            subtitleView.setText("");
            hideAction();
        }
    }

    /**
     * Définition des données de progression.
     *
     * @param episode le programme à afficher
     */
    public final void bindProgress(Episode2 episode) {
        // Reads episode.contentId directly, so episode must not be null.
        ContentItem3 downloadState = PersoService.getUserContent(episode.contentId);
        int newProgress = downloadState != null ? downloadState.getDisplayProgress() : 0;
        int newProgressVisibility = downloadState == null || downloadState.getIsInHistory() ? View.GONE : View.VISIBLE;
        // Animates the bar's progress property from its current value to the new one.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), newProgress);
        // The change animates only when the bar is visible both before and after; appearing or
        // disappearing uses duration 0, so it jumps straight to the new value.
        boolean animate = progressBar.getVisibility() == View.VISIBLE && newProgressVisibility == View.VISIBLE;
        animation.setDuration(animate ? context.getResources().getInteger(2131558415) : 0);
        animation.setInterpolator(interpolator);
        // Visibility is applied before the animation starts, so a bar that is appearing already
        // shows the final value.
        progressBar.setVisibility(newProgressVisibility);
        animation.start();

        // Same icon rule as in bind: both icons are visible only for content in the history.
        int visibility = downloadState == null || !downloadState.getIsInHistory() ? View.GONE : View.VISIBLE;
        downloadIcon.setVisibility(visibility);
        offlineIcon.setVisibility(visibility);
    }

    /** Masque l'action dans cet item */
    private void hideAction() {
        // The single place where the action is hidden, used by every branch that has no action to
        // show.
        actionView.setContainerVisible(false);
    }
}
