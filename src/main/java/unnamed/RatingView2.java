package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows a title with up to four star icons for the score of a content card.
 */
public final class RatingView2 extends FrameLayout {
    private TextView subtitle;
    private TextView title;
    private ArrayList<ImageView> stars;

    /**
     * Inflates the layout and, when a card is given, binds it at once. showSubtitle sets the
     * initial subtitle visibility.
     */
    public RatingView2(Context context, ContentCard contentCard, boolean showSubtitle) {
        super(context);
        initViews(context, contentCard, showSubtitle);
    }

    /**
     * Without a card the subtitle starts visible. Horizontal padding and a background are added,
     * and nothing is shown until setData is called.
     */
    public RatingView2(Context context) {
        super(context);
        initViews(context, null, true);
        int padd = context.getResources().getDimensionPixelSize(2131427606);
        setPadding(padd, 0, padd, 0);
        setBackgroundResource(2131689679);
    }

    /**
     * contentCard.rating must not be null. An empty subtitle hides its view. A non-empty one only
     * sets the text and leaves visibility as it was.
     */
    public final void setData(ContentCard contentCard) {
        if (!TextUtils.isEmpty(contentCard.subtitle)) {
            this.subtitle.setText(contentCard.subtitle);
        } else {
            this.subtitle.setVisibility(GONE);
        }

        this.title.setText(contentCard.title);
        // Scores from 1 up to below 5 show one to three of the first icons. A score of 5 or more
        // shows only the fourth. For example, 3.5 shows the first three, 5.0 shows the fourth
        // only, and 0.5 shows none.
        float score = contentCard.rating.score;
        this.stars.get(0).setImageResource(2130838032);
        this.stars.get(1).setImageResource(2130838032);
        this.stars.get(2).setImageResource(2130838032);
        this.stars.get(3).setImageResource(2130838023);
        this.stars.get(0).setVisibility(score >= 1.0F && score < 5.0F?VISIBLE:GONE);
        this.stars.get(1).setVisibility(score >= 2.0F && score < 5.0F?VISIBLE:GONE);
        this.stars.get(2).setVisibility(score >= 3.0F && score < 5.0F?VISIBLE:GONE);
        this.stars.get(3).setVisibility(score >= 5.0F?VISIBLE:GONE);
    }

    /**
     * The stars list must hold exactly four entries before setData runs, because setData indexes 0
     * to 3.
     */
    private void initViews(Context context, ContentCard contentCard, boolean showSubtitle) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(2130968826, this);
        LinearLayout ll = (LinearLayout)view.findViewById(2131886942);
        this.subtitle = (TextView)view.findViewById(2131886516);
        if(this.subtitle != null) {
            this.subtitle.setTypeface(SpanUtils.typefaceRegular);
            if (!showSubtitle) {
                this.subtitle.setVisibility(View.GONE);
            } else {
                this.subtitle.setVisibility(View.VISIBLE);
            }
        }
        // When a parent is given, inflate attaches the views and returns the parent, so these
        // lookups search the whole container.
        View starsview = layoutInflater.inflate(2130968822, ll);
        this.title = (TextView)starsview.findViewById(2131886733);
        this.title.setTypeface(SpanUtils.typefaceCaption);
        this.stars = new ArrayList<>();
        this.stars.add((ImageView)starsview.findViewById(2131886734));
        this.stars.add((ImageView)starsview.findViewById(2131886735));
        this.stars.add((ImageView)starsview.findViewById(2131886736));
        this.stars.add((ImageView)starsview.findViewById(2131886737));
        if (contentCard != null) {
            this.setData(contentCard);
        }
    }
}
