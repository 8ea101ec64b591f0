/*
 * Builds a rating card from two inflated layouts: the card frame with a subtitle, and a stars
 * block placed inside the card's container. setData fills the title and subtitle and turns the
 * four star icons on or off by score. The constructor that takes a content card binds its data at
 * once. The context-only constructor adds padding and a background and leaves binding to a later
 * setData call.
 */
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

    public RatingView2(Context context, ContentCard contentCard, boolean showSubtitle) {
        super(context);
        initViews(context, contentCard, showSubtitle);
    }

    public RatingView2(Context context) {
        super(context);
        initViews(context, null, true);
        // The padding is horizontal only; top and bottom stay zero.
        int padd = context.getResources().getDimensionPixelSize(R.dimen.rating_card_padding);
        setPadding(padd, 0, padd, 0);
        setBackgroundResource(R.color.rating_card_background);
    }

    public final void setData(ContentCard contentCard) {
        // setData only ever hides an empty subtitle and never makes it visible again, so a reused
        // view keeps it hidden.
        if (!TextUtils.isEmpty(contentCard.subtitle)) {
            this.subtitle.setText(contentCard.subtitle);
        } else {
            this.subtitle.setVisibility(GONE);
        }

        this.title.setText(contentCard.title);
        // contentCard.rating must not be null.
        float score = contentCard.rating.score;
        this.stars.get(0).setImageResource(R.drawable.rating_star);
        this.stars.get(1).setImageResource(R.drawable.rating_star);
        this.stars.get(2).setImageResource(R.drawable.rating_star);
        this.stars.get(3).setImageResource(R.drawable.rating_star_full);
        // Stars one to three show by threshold only below 5, and a score of 5 or more shows only
        // the fourth, full star. So 3.5 shows stars one to three, 5.0 shows just the fourth, and
        // 0.5 shows none.
        this.stars.get(0).setVisibility(score >= 1.0F && score < 5.0F?VISIBLE:GONE);
        this.stars.get(1).setVisibility(score >= 2.0F && score < 5.0F?VISIBLE:GONE);
        this.stars.get(2).setVisibility(score >= 3.0F && score < 5.0F?VISIBLE:GONE);
        this.stars.get(3).setVisibility(score >= 5.0F?VISIBLE:GONE);
    }

    private void initViews(Context context, ContentCard contentCard, boolean showSubtitle) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.tv_view_rating_card, this);
        LinearLayout ll = (LinearLayout)view.findViewById(R.id.rating_card_container);
        this.subtitle = (TextView)view.findViewById(R.id.rating_card_subtitle);
        if(this.subtitle != null) {
            this.subtitle.setTypeface(SpanUtils.typefaceRegular);
            // The flag only sets the subtitle's starting visibility; setData may still hide it.
            if (!showSubtitle) {
                this.subtitle.setVisibility(View.GONE);
            } else {
                this.subtitle.setVisibility(View.VISIBLE);
            }
        }
        // Inflating with a root attaches the stars layout to ll and returns ll, so the lookups
        // below search the container.
        View starsview = layoutInflater.inflate(R.layout.tv_view_rating_stars, ll);
        this.title = (TextView)starsview.findViewById(R.id.rating_stars_title);
        this.title.setTypeface(SpanUtils.typefaceCaption);
        this.stars = new ArrayList<>();
        this.stars.add((ImageView)starsview.findViewById(R.id.rating_star_1));
        this.stars.add((ImageView)starsview.findViewById(R.id.rating_star_2));
        this.stars.add((ImageView)starsview.findViewById(R.id.rating_star_3));
        this.stars.add((ImageView)starsview.findViewById(R.id.rating_star_4));
        if (contentCard != null) {
            this.setData(contentCard);
        }
    }
}
