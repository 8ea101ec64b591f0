package com.pelvenix.android.canal.views.custom;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvenix.android.canal.R;

import java.util.ArrayList;

import unnamed.DownloadItem;
import unnamed.DownloadViewHolder;

/**
 * The top of a detail page: status bar space, back row (back, cast, share, info, close), the image
 * card with its play button and live mark, title, status/rating/audio line, extras line,
 * description, warning, and a row of actions, one per download of the page (setItems), each drawn
 * by a DownloadViewHolder. Clicks go to the HeaderListener.
 */
public class DetailPageHeaderView extends FrameLayout {

    public View headerView;
    public View statusBar;
    public TextView backLabel;
    public View castButton;
    public View closeButton;
    public CardView imageCard;
    public ImageViewRatio coverImage;
    public ImageView logoImage;
    public View liveIndicator;
    public View playButton;
    public TextView playLabel;
    public View labelView;
    public TextView titleText;
    public TextView statusText;
    public TextView ratingText;
    public TextView audioLabel;
    public View warningLayout;
    public TextView warningText;
    public ActionRow actions;
    public Description descriptionView;

    HeaderListener listener;

    public DetailPageHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public DetailPageHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailPageHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A row of a RecyclerView: full width, as tall as its content.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.view_detail_page_header, this, true);
        headerView = findViewById(R.id.detail_header);
        statusBar = findViewById(R.id.detail_header_status_bar);
        backLabel = (TextView) findViewById(R.id.detail_header_back);
        castButton = findViewById(R.id.detail_header_cast);
        closeButton = findViewById(R.id.detail_header_close);
        imageCard = (CardView) findViewById(R.id.detail_header_card);
        coverImage = (ImageViewRatio) findViewById(R.id.detail_header_cover);
        logoImage = (ImageView) findViewById(R.id.detail_header_logo);
        liveIndicator = findViewById(R.id.detail_header_live);
        playButton = findViewById(R.id.detail_header_play);
        playLabel = (TextView) findViewById(R.id.detail_header_play_label);
        labelView = findViewById(R.id.detail_header_label);
        titleText = (TextView) findViewById(R.id.detail_header_title);
        statusText = (TextView) findViewById(R.id.detail_header_status);
        ratingText = (TextView) findViewById(R.id.detail_header_rating);
        audioLabel = (TextView) findViewById(R.id.detail_header_audio);
        warningLayout = findViewById(R.id.detail_header_warning);
        warningText = (TextView) findViewById(R.id.detail_header_warning_text);
        actions = new ActionRow((ViewGroup) findViewById(R.id.detail_header_actions));
        descriptionView = new Description((TextView) findViewById(R.id.detail_header_description));

        OnClickListener back = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onBack();
            }
        };
        backLabel.setOnClickListener(back);
        closeButton.setOnClickListener(back);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPlayClick();
            }
        });
        findViewById(R.id.detail_header_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onShareClick();
            }
        });
        findViewById(R.id.detail_header_info).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onInfoClick();
            }
        });
        imageCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onHeaderAction();
            }
        });
    }

    public void setListener(HeaderListener listener) {
        this.listener = listener;
    }

    /**
     * One action per item, in order: the item whose id is selectedId is drawn selected, and the
     * item the downloads are working on (mainItem) shows the controller's status; the others show
     * their own progress.
     */
    public void setItems(String selectedId, ArrayList<DownloadItem> items, DownloadItem mainItem, int status) {
        actions.row.removeAllViews();
        actions.holders.clear();
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            final DownloadItem item = items.get(i);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_detail_page_header_action, actions.row, false);
            final DownloadViewHolder holder = new DownloadViewHolder(view);
            final int position = i;
            boolean isMain = mainItem != null && item.contentId != null && item.contentId.equals(mainItem.contentId);
            holder.updateState(item, isMain, status);
            holder.setSelected(item.contentId != null && item.contentId.equals(selectedId));
            holder.setContainerVisible(actions.domainOpened && actions.downloadable);
            ((TextView) view.findViewById(R.id.title)).setText(item.title);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actions.active && listener != null) listener.onActionClick(holder, position);
                }
            });
            actions.holders.add(holder);
            actions.row.addView(view);
        }
    }

    /**
     * Hides the header part, keeping its space.
     */
    protected void hideHeader() {
        headerView.setVisibility(INVISIBLE);
    }

    /**
     * The action row: its clicks count only while it is active, and the download buttons show only
     * while the user's domain is opened and the programme can be downloaded.
     */
    public static final class ActionRow {
        final ViewGroup row;
        final ArrayList<DownloadViewHolder> holders = new ArrayList<>();
        boolean active;
        boolean domainOpened = true;
        boolean downloadable = true;
        /**
         * The programme of the online detail page whose downloads the row offers
         */
        public String programId;

        ActionRow(ViewGroup row) {
            this.row = row;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public void setDomainOpened(boolean opened) {
            domainOpened = opened;
            for (DownloadViewHolder holder : holders) {
                holder.setContainerVisible(opened && downloadable);
            }
        }

        public void setProgramId(String programId) {
            this.programId = programId;
        }

        /**
         * A programme that cannot be downloaded gets no download buttons and no action clicks.
         */
        public void setDownloadable(boolean downloadable) {
            this.downloadable = downloadable;
            setActive(downloadable);
            for (DownloadViewHolder holder : holders) {
                holder.setContainerVisible(domainOpened && downloadable);
            }
        }
    }

    /**
     * The programme's description: collapsed to a few lines, a click shows it whole or collapses
     * it again.
     */
    public static final class Description {
        static final int COLLAPSED_LINES = 3;
        final TextView text;
        boolean collapsed;

        Description(TextView text) {
            this.text = text;
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCollapsed(!collapsed);
                }
            });
            setCollapsed(true);
        }

        public void setCollapsed(boolean collapsed) {
            this.collapsed = collapsed;
            text.setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
        }
    }

    public interface HeaderListener {
        void onBack();

        void onActionClick(DownloadViewHolder buttonHolder, int position);

        void onPlayClick();

        void onShareClick();

        void onInfoClick();

        void onHeaderAction();
    }
}
