package unnamed;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvenix.android.canal.perso.PersoService;

import java.util.List;

/**
 * Header of a season page: title, summary (expanded on click), play and info buttons, the tabs of
 * the show's seasons and the row of the season's episodes. A season tab, an episode and the
 * summary are reported to the Listener; the buttons to the MediaCardView.ActionListener.
 */
public final class ScrollFocusController extends FrameLayout implements View.OnClickListener {

    public interface Listener {
        void onEpisodeClicked(ContentItem item);

        void onSeasonFocused(View view);

        void onHeaderAction();

        void onSeasonSelected(Program season);

        void onFooterAction();
    }

    private static final int SUMMARY_LINES = 3;

    RecyclerView recyclerView;
    Handler handler = new Handler();
    View focusedView;
    /**
     * Set while a restored episode focus must bring its tile into view; focus moves made by the
     * user report onHeaderAction instead.
     */
    boolean followFocus;
    Listener listener;
    ContentItem selectedItem;
    public boolean summaryExpanded;
    public SeasonListAdapter episodeList;

    private boolean animating;
    private MediaCardView.ActionListener actionListener;
    private ChoiceListAdapter seasonTabs;
    private TextView titleView;
    private TextView subtitleView;
    private TextView summaryView;
    private TextView playButton;
    private TextView infoButton;
    private DetailPage data;

    private final View.OnFocusChangeListener buttonFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && actionListener != null) {
                actionListener.onFocused();
            }
        }
    };

    public ScrollFocusController(Context context) {
        super(context);
        // The page's first row, as wide as the page.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.view_season_header, this);
        titleView = (TextView) findViewById(R.id.season_header_title);
        subtitleView = (TextView) findViewById(R.id.season_header_subtitle);
        summaryView = (TextView) findViewById(R.id.season_header_summary);
        summaryView.setMaxLines(SUMMARY_LINES);
        summaryView.setOnClickListener(this);
        playButton = (TextView) findViewById(R.id.season_header_play);
        playButton.setOnClickListener(this);
        playButton.setOnFocusChangeListener(buttonFocusListener);
        infoButton = (TextView) findViewById(R.id.season_header_info);
        infoButton.setOnClickListener(this);
        infoButton.setOnFocusChangeListener(buttonFocusListener);

        RecyclerView seasonsView = (RecyclerView) findViewById(R.id.season_header_seasons);
        seasonsView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        seasonTabs = new ChoiceListAdapter();
        seasonTabs.listener = new ViewEventListener(this);
        seasonsView.setAdapter(seasonTabs);

        recyclerView = (RecyclerView) findViewById(R.id.season_header_episodes);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpacingDecoration(context));
        episodeList = new SeasonListAdapter();
        episodeList.listener = new ItemSelectionListener(this);
        recyclerView.setAdapter(episodeList);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setListener(MediaCardView.ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Shows the page: the show title over the season title, the season summary, the seasons of
     * the show (the page's own one checked) and the season's episodes.
     */
    public void setData(DetailPage page) {
        this.data = page;
        titleView.setText(page.getDisplayTitle());
        subtitleView.setText(page.getDetailTitleOrEmpty());
        Program season = page.detail != null ? page.detail.informations : null;
        String summary = season != null ? (TextUtils.isEmpty(season.summary) ? season.description : season.summary) : null;
        summaryView.setText(summary);
        summaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);

        List<ContentItem> seasons = page.hasParentShowItems() ? page.getVisibleParentShowItems() : page.getDetailItems();
        seasonTabs.items = seasons;
        seasonTabs.selectedId = page.getSeasonNumber();
        seasonTabs.notifyDataSetChanged();

        episodeList.seasons = page.getEpisodeList();
        episodeList.notifyDataSetChanged();
        playButton.setVisibility(episodeList.getItemCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == playButton) {
            if (actionListener != null) {
                actionListener.onPrimaryClick();
            }
        } else if (v == infoButton) {
            if (actionListener != null) {
                actionListener.onSecondaryClick();
            }
        } else if (v == summaryView && !summaryExpanded && !animating) {
            summaryExpanded = true;
            animateSummary(true);
            if (listener != null) {
                listener.onFooterAction();
            }
        }
    }

    /**
     * Opens the summary to its full text, or closes it back to SUMMARY_LINES lines.
     */
    public void animateSummary(boolean expand) {
        animating = true;
        summaryView.setMaxLines(expand ? Integer.MAX_VALUE : SUMMARY_LINES);
        summaryView.setAlpha(0f);
        summaryView.animate().alpha(1f).setListener(new ShowHideAnimatorListener(this, expand));
    }

    /**
     * Gives the focus back to the episode of the season last watched (first episode otherwise),
     * scrolling the row to it first.
     */
    public void restoreEpisodeFocus() {
        List<Program> episodes = episodeList.seasons;
        if (episodes == null || episodes.isEmpty() || data == null) {
            return;
        }
        String episodeKey = PersoService.getEpisodeKey(data.getDetailKeyOrEmpty());
        int index = 0;
        for (int i = 0; i < episodes.size(); i++) {
            if (episodes.get(i).contentId != null && episodes.get(i).contentId.equals(episodeKey)) {
                index = i;
                break;
            }
        }
        followFocus = true;
        handler.post(new FocusAfterScrollTask(this, index));
    }

    /**
     * The focused episode tile is the one shown selected.
     */
    static void updateFocus(ScrollFocusController controller) {
        for (PersoTileView tile : controller.episodeList.boundViews) {
            tile.setSelected(tile == controller.focusedView);
        }
    }

    /**
     * Brings the program's tile into view, once, after a restored focus.
     */
    static void scrollToItem(ScrollFocusController controller, Program program) {
        controller.followFocus = false;
        int index = controller.episodeList.seasons != null ? controller.episodeList.seasons.indexOf(program) : -1;
        if (index >= 0) {
            controller.recyclerView.smoothScrollToPosition(index);
        }
    }

    static void onShowEnd(ScrollFocusController controller) {
        controller.animating = false;
        controller.summaryView.setFocusable(true);
        controller.summaryView.requestFocus();
    }

    static void onHideEnd(ScrollFocusController controller) {
        controller.animating = false;
        if (controller.focusedView != null && controller.focusedView.getParent() != null) {
            controller.focusedView.requestFocus();
        }
    }

    static void setAnimating(ScrollFocusController controller, boolean animating) {
        controller.animating = animating;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
