/*
 * A program card that adds a start time and a play icon to the program tile and reshapes the title
 * and subtitle by program type. Types 2 to 5 keep a subtitle and cut titles longer than 22
 * characters. All other types clear the subtitle and cut titles only past 28 characters.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A tv card view to display program cards
 */
public final class ProgramItemView extends ProgramTileView {

    /**
     * Formats hours and minutes with a literal h between them, so 20:45 becomes 20h45.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH'h'mm", Locale.FRANCE);

    private View playImageView;
    private TextView timeView;

    public ProgramItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_tv_program;
    }

    @Override
    protected void initViews(Context context, String widget) {
        super.initViews(context, widget);

        // The image height is its width divided by 1.77, so a 320 px wide image gets about 181 px.
        imageView.setHeightRatio(1 / 1.77f);

        playImageView = findViewById(R.id.tv_box_program_play);
        timeView = (TextView) findViewById(R.id.tv_box_program_time);

        setProgramCentric(true);

        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void bind(Object data, int position, boolean isRecommendationRow) {
        super.bind(data, position, isRecommendationRow);

        ChannelModel.Program program = (ChannelModel.Program) data;

        timeView.setText(timeFormat.format(program.getStartTime()));

        if (program.getType() < 2 || program.getType() > 5) {
            if (subtitleText != null) {
                subtitleText.setText(""); // no subtitle for these types
            }
            // Limit title to 28 letters if subtitle is not shown
            if (program.getTitle().length() > 28) {
                // A 30-character title becomes its first 28 characters plus an ellipsis. Shorter
                // titles are not changed here.
                titleText.setText(program.getTitle().substring(0, 28) + "\u2026");
            }
        }
        else {
            titleText.setEllipsize(TextUtils.TruncateAt.END);

            // Limit title to 22 letters if subtitle is shown
            if (program.getTitle().length() > 22) {
                titleText.setText(program.getTitle().substring(0, 22) + "\u2026");
            }

            if (subtitleText != null) {
                // The leading part is a single space when a title exists and empty otherwise.
                if (TextUtils.isEmpty(program.getTitle())) {
                    subtitleText.setText(SpanUtils.spanThreePartsMiddleLight(
                            "", program.getSubtitle(), ""));
                } else {
                    subtitleText.setText(SpanUtils.spanThreePartsMiddleLight(
                            " ", program.getSubtitle(), ""));
                }
            }
        }
    }

    public void setPlayImageVisible(boolean visible) {
        // INVISIBLE keeps the icon's space, so the card layout stays the same either way.
        playImageView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
