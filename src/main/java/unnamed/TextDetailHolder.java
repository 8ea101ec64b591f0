package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Track holder with two extra italic lines, broadcast info and extra text. Both views must exist
 * in the layout because they are used without null checks.
 */
public final class TextDetailHolder extends TrackViewHolder {
    /** Information de diffusion. */
    private final TextView infoView;
    /** Texte additionel. */
    private final TextView extraView;

    /**
     * Constructeur.
     *
     * @param itemView the view of the holder
     */
    public TextDetailHolder(View itemView) {
        super(itemView);
        infoView = (TextView) itemView.findViewById(R.id.broadcast_info);
        infoView.setTypeface(SpanUtils.typefaceItalic);
        extraView = (TextView) itemView.findViewById(R.id.extra);
        extraView.setTypeface(SpanUtils.typefaceItalic);
    }

    /**
     * Définition des données de l'émission.
     *
     * @param episode          le programme à affacher
     * @param categories       la liste des catégories
     * @param selectedCategory la catégorie sélectionnée pour savoir si on l'affiche
     */
    @Override
    public final void bind(Episode2 episode, ArrayList<DownloadItem> categories, DownloadItem selectedCategory, int categoryId) {
        super.bind(episode, categories, selectedCategory, categoryId);
        // Uses the same validity test as the base bind. On a null episode or empty reference only
        // the texts are cleared, and visibility keeps its last value.
        if (episode != null && !TextUtils.isEmpty(episode.contentId)) {
            String broadcastInfo = episode.getAirDate(context.getResources());
            infoView.setText(broadcastInfo);
            infoView.setVisibility(!TextUtils.isEmpty(broadcastInfo) ? View.VISIBLE : View.GONE);

            String info = episode.subtitle;
            extraView.setText(info);
            extraView.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
        } else {
            infoView.setText("");
            extraView.setText("");
        }
    }
}
