/*
 * Drives a RecyclerView for a detail page by flattening a DetailPage and an optional CoverPage
 * into one mixed items list, where each element's class, and for some elements a field such as
 * position, viewType or rating source, picks a numeric view type. setProgram rebuilds that list in
 * a fixed order: two copies of the page, replay episodes, personalized episodes, rated highlights,
 * detail links as carousel rows or flattened cards, and on wide layouts a background placeholder.
 * getItemViewType and resolveViewType map items to types, onCreateViewHolder builds holders and
 * attaches shared click listeners that find their holder through the view tag, and
 * onBindViewHolder fills them. personalizedStart and linksStart record where the two episode grids
 * begin, so padding, partial progress binds and key-based refreshes can target those ranges later.
 * Actions from the header, section, carousel and card holders are forwarded to one optional
 * DetailListener.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenix.android.canal.application.App;
import com.pelvenix.android.canal.views.custom.DetailPageHeaderView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DetailAdapter extends RecyclerView.Adapter {
    private static final String TAG = DetailAdapter.class.getSimpleName();

    /**
     * Optional receiver of every user action; each forwarding callback checks it for null before
     * calling it.
     */
    final DetailListener listener;
    private final SectionFactory sectionFactory;
    private final TrackCardFactory trackCardFactory;
    private final CardFactory2 programCardFactory;
    private final PlaceholderFactory placeholders;
    private final Context context;
    /**
     * Holds the carousel row states in a map keyed by adapter position. Every CarouselViewHolder
     * is given this same map, and setProgram clears it whenever the list is rebuilt.
     */
    final CarouselPool pageCache;

    /**
     * Mixed list of DetailPage, String labels, Episode, Episode2, ContentItem, ContentCard,
     * ContentSection and placeholder objects. Its order defines adapter positions, so any insert
     * or remove must be followed by a matching notify call.
     */
    protected final ArrayList<Object> items = new ArrayList<>();

    /**
     * Passed to the header on each bind; setDisplayMode changes it and rebinds only position 0.
     */
    protected int displayMode;
    protected boolean isActive;
    protected final boolean isWide;
    private int spanCount;

    protected ArrayList<DownloadItem> categories;
    protected DownloadItem selectedCategory;
    protected int selectedIndex;
    public boolean expanded;
    public boolean hasMore = false;
    public boolean isTablet = false;

    /**
     * Index of the first personalized Episode2, one past its title label, or -1 when there is no
     * such grid. getItemViewType compares against it to give that label its own view type.
     */
    private int personalizedStart = -1;
    /**
     * Index of the first replay Episode, one past the replay label, or -1 when the replay list is
     * empty.
     */
    private int linksStart = -1;

    /**
     * Kept so onPlaybackUpdate can rebind the header directly without a notify call.
     */
    DetailPageHeaderHolder headerHolder;
    /**
     * Refers to the most recently created section holder, since each of types 10, 20 and 30
     * overwrites it.
     */
    SectionViewHolder sectionHolder;

    protected int screenWidth;
    private DetailPageHeaderView.HeaderListener headerListener;
    SectionViewHolder.SectionListener sectionListener;

    /**
     * Handles the title button rows. getAdapterPosition returns -1 for a holder that is not bound,
     * so items.get throws; that exception and any failed cast are swallowed, and the click is
     * dropped.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            try {
                TitleButtonViewHolder holder = (TitleButtonViewHolder) v.getTag();
                int pos = holder.getAdapterPosition();
                if (listener != null) {
                    ContentItem item = (ContentItem) items.get(pos);
                    if (item != null && item.onClick != null) {
                        listener.onLinkSelected(item);
                    }
                }
            } catch (Exception ignore) {
            }
        }
    };

    /**
     * Same lookup as itemClickListener, for the flattened program cards of type 200.
     */
    private final View.OnClickListener programClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            try {
                ProgramViewHolder2 holder = (ProgramViewHolder2) v.getTag();
                int pos = holder.getAdapterPosition();
                if (listener != null) {
                    ContentItem item = (ContentItem) items.get(pos);
                    if (item != null && item.onClick != null) {
                        listener.onLinkSelected(item);
                    }
                }
            } catch (Exception ignore) {
            }
        }
    };
    /**
     * Track cards can hold either Episode2 or another ContentItem. An Episode2 with a non-empty
     * trackKey goes to onTrackActionSelected; any other item goes to onLinkSelected only when it
     * has an onClick.
     */
    private final View.OnClickListener trackClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            try {
                TrackViewHolder holder = (TrackViewHolder) v.getTag();
                int pos = holder.getAdapterPosition();
                if (listener != null) {
                    if (items.get(pos) instanceof Episode2) {
                        Episode2 item = (Episode2) items.get(pos);
                        if (item != null && !TextUtils.isEmpty(item.trackKey)) {
                            listener.onTrackActionSelected(item, item.trackKey);
                        }
                    } else {
                        ContentItem item = (ContentItem) items.get(pos);
                        if (item != null && item.onClick != null) {
                            listener.onLinkSelected(item);
                        }
                    }
                }
            } catch (Exception ignore) {
            }
        }
    };

    /**
     * Installed on each carousel row at bind time; it forwards only items that carry an onClick.
     */
    private final CarouselViewHolder.ItemSelectionListener linkClickListener = new CarouselViewHolder.ItemSelectionListener() {
        @Override
        public final void onItemSelected(ContentItem item) {
            if (listener != null && item != null && item.onClick != null) {
                listener.onLinkSelected(item);
            }
        }
    };

    /**
     * Only stores settings and builds the factories and listeners; items stays empty until
     * setProgram is called. spanCount is used as a divisor by the padding helpers, so it must be
     * at least 1, and at least 2 when trailing padding applies.
     */
    public DetailAdapter(Context context, boolean active, boolean isWide, int mode, ArrayList<DownloadItem> categories,
                         DownloadItem selectedCategory, int selectedIndex, DetailListener listener, int spanCount) {
        this.context = context;
        this.listener = listener;
        this.displayMode = mode;
        this.isActive = active;
        this.isWide = isWide;
        this.categories = categories;
        this.selectedCategory = selectedCategory;
        this.selectedIndex = selectedIndex;
        this.spanCount = spanCount;

        this.sectionFactory = new SectionFactory();

        this.trackCardFactory = new TrackCardFactory();
        this.pageCache = new CarouselPool(new ArrayMap<Integer, ContentHolder>());
        this.programCardFactory = new CardFactory2();
        this.placeholders = new PlaceholderFactory();
        this.isTablet = ScreenUtils.isTablet();
        // Maps the header's callbacks one to one onto DetailListener methods.
        this.headerListener = new DetailPageHeaderView.HeaderListener() {
            @Override
            public final void onHeaderAction() {
                if (listener != null) {
                    listener.onScrollEnd();
                }
            }

            @Override
            public final void onActionClick(final DownloadViewHolder item, final int position) {
                if (listener != null) {
                    listener.onHeaderItemSelected(item, position);
                }
            }

            @Override
            public final void onPlayClick() {
                if (listener != null) {
                    listener.onPrimaryAction();
                }
            }

            @Override
            public final void onBack() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }

            @Override
            public final void onShareClick() {
                if (listener != null) {
                    listener.onSecondaryAction();
                }
            }

            @Override
            public final void onInfoClick() {
                if (listener != null) {
                    listener.onTertiaryAction();
                }
            }
        };

        this.sectionListener = new SectionViewHolder.SectionListener() {
            @Override
            public final void onLinkClick(ContentItem item) {
                if (listener != null) {
                    listener.onItemSelected(item);
                }
            }

            // Scans the whole list so that index ends at the last ContentCard. The listener is
            // called only when at least one ContentCard exists.
            @Override
            public final void onSectionClick() {
                int index = -1;
                int cIndex = -1;
                int count = getItemCount();
                for (int i = 0; i < count; i++) {
                    if (items.get(i) instanceof ContentCard) {
                        cIndex = index = i;
                    }
                }
                if (cIndex >= 0 && listener != null) {
                    listener.onSectionChanged(index);
                }
            }
        };
    }

    /**
     * Returns whether the width changed and leaves the rebuild or rebind to the caller.
     * addDetailLinks and the view type choices read screenWidth, so it should be set before
     * setProgram.
     */
    public final boolean updateScreenWidth(int width) {
        boolean update = screenWidth != width;
        screenWidth = width;
        return update;
    }

    /**
     * Reports a change when the new list differs by equals or by size, or when a null list is
     * replaced by a non-empty one. Going from null to null or to an empty list reports no change.
     */
    public final boolean updateCategories(ArrayList<DownloadItem> categories) {
        boolean update = (this.categories != null && !this.categories.equals(categories)) ||
                (this.categories != null && this.categories.size() != categories.size()) ||
                (this.categories == null && categories != null && !categories.isEmpty());
        this.categories = categories;
        return update;
    }

    /**
     * The category is compared by reference, so an equal but distinct object still counts as a
     * change.
     */
    public final boolean updateSelection(DownloadItem selectedCategory, int selectedIndex) {
        boolean update = this.selectedIndex != selectedIndex ||
                this.selectedCategory != selectedCategory;
        this.selectedCategory = selectedCategory;
        this.selectedIndex = selectedIndex;
        return update;
    }

    public final void setActive(boolean active) {
        this.isActive = active;
    }

    /**
     * Removes the old rows before adding anything so that the removal count matches the old size.
     * Clearing pageCache.rows drops carousel states keyed by positions that are about to change
     * meaning.
     */
    public void setProgram(DetailPage page, CoverPage program) {
        final int removed = getItemCount();
        items.clear();
        pageCache.rows.clear();
        notifyItemRangeRemoved(0, removed);

        // The page is added twice: getItemViewType turns position 0 into the header (type 0) and
        // the second copy into a section row (type 10, 20 or 30).
        items.add(page);
        items.add(page);

        // The order of these calls sets the positions that personalizedStart and linksStart
        // record, and setPersonalizedColumns depends on that order.
        addEpisodes(page);
        addPersonalizedRows(page);
        addHighlights(page);
        addDetailLinks(program);

        if (isWide) {
            // White background as soon as one section has contents
            boolean hasContents = false;
            if (program != null && program.strates != null && !program.strates.isEmpty()) {
                List<ContentSection> strates = program.strates;
                int ecount = strates.size();
                for (int i = 0; !hasContents && i < ecount; i++) {
                    ContentSection section = strates.get(i);
                    hasContents = section.hasContents();
                }
            }
            // As a color int, -1 is opaque white. The color is kept on the shared placeholderItem
            // and read in onCreateViewHolder, so it takes effect when that holder is created, not
            // when it is bound.
            final int color = hasContents ? -1
                    : ContextCompat.getColor(context, R.color.detail_page_background);
            placeholders.placeholderItem.color = color;
            items.add(placeholders.placeholderItem);
        }
        notifyItemRangeInserted(0, getItemCount());
    }

    /**
     * Adds the replay label, then each Episode, then padding placeholders. When the list is empty,
     * no label is added and linksStart is reset to -1.
     */
    final void addEpisodes(DetailPage page) {
        List<Episode> episodes = page.detail.episodes;
        if (episodes != null) {
            // The label will sit at items.size(), so the first episode lands one position later.
            linksStart = items.size() + 1;
            final int len = episodes.size();
            if (len > 0) {
                items.add(context.getString(R.string.replays));
                items.addAll(getItemCount(), episodes);
                int n = computeTrailingPadding(len);
                for (int i = 0; i < n; i++) {
                    items.add(placeholders.placeholder);
                }
            } else {
                linksStart = -1;
            }
        }
    }

    /**
     * Adds a title and the personalized Episode2 items only for a season page with a non-empty
     * personalized group; otherwise personalizedStart is reset to -1.
     */
    final void addPersonalizedRows(DetailPage page) {
        TrackGroup section = page.isDetailSeasonPage() ?
                page.personalizedEpisodes : null;
        if (section != null && section.contents != null && section.contents.size() > 0) {
            personalizedStart = items.size() + 1;

            Context context = this.context;
            // The plural is chosen by the page's full episode list count, not by the number of
            // personalized rows shown, and the season number is a format argument only when it is
            // not -1.
            int epCount = page.getEpisodeList() != null ? page.getEpisodeList().size() : 0;
            String title;
            int seasonNumber = page.getSeasonNumber();
            if (seasonNumber != -1) {
                title = context.getResources().getQuantityString(R.plurals.episodes_season, epCount, seasonNumber);
            } else {
                title = context.getResources().getQuantityString(R.plurals.episodes, epCount);
            }
            items.add(title);
            // Setting viewType 10 on each item makes resolveViewType pick one of the track card
            // types 60, 61, 70 or 71 for it.
            for (Episode2 ep : section.contents) {
                ep.viewType = 10;
            }
            items.addAll(getItemCount(), section.contents);

            final int len = section.contents.size();
            // The grid is filled out to a full last row; for example, 7 episodes with spanCount 3
            // get 2 placeholders.
            int n = computeRowPadding(len);
            for (int i = 0; i < n; i++) {
                items.add(placeholders.placeholder);
            }
        } else {
            personalizedStart = -1;
        }
    }

    /**
     * Only highlights with a rating score above zero are shown, and the label is added only when
     * at least one of them qualifies.
     */
    final void addHighlights(DetailPage page) {
        final int len = page.detail.informations.highlights != null ?
                page.detail.informations.highlights.size() : 0;
        if (len > 0) {
            ArrayList<ContentCard> videos = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                ContentCard h = page.detail.informations.highlights.get(i);
                if (h.rating.score > 0.f){
                    videos.add(h);
                }
            }
            if (videos.size() > 0) {
                items.add(context.getString(R.string.highlights));
                items.addAll(getItemCount(), videos);
            }
        }
    }

    /**
     * Wide layouts show sections as carousel rows (type 90) when screenWidth is at least 640 and
     * flatten them otherwise. Narrow layouts flatten in landscape or when screenSizeClass is 1 and
     * use carousel rows otherwise. With screenWidth left at 0, a wide layout always flattens.
     */
    final void addDetailLinks(CoverPage program) {
        if (program != null && program.strates != null && program.strates.size() > 0) {
            if (isWide) {
                if (screenWidth >= 640){
                    items.addAll(getItemCount(), program.strates);
                } else {
                    addLinks(program);
                }
            } else if (ScreenUtils.isLandscape(context) || ScreenUtils.screenSizeClass == 1){
                addLinks(program);
            } else {
                items.addAll(getItemCount(), program.strates);
            }
        }
    }

    /**
     * Re-pads the personalized and replay grids after a span change. It counts the contiguous
     * episodes from each start index, removes the padding placeholders that follow them, then
     * inserts new padding after the last episode. The replay grid comes first, so a change of its
     * padding moves personalizedStart. No notify call is made here; the return value only tells
     * whether the span changed.
     */
    public final boolean setPersonalizedColumns(int columns) {
        boolean update = false;
        if (spanCount != columns) {
            spanCount = columns;

            // Replace previous padding
            if (personalizedStart != -1) {
                // Counts the contiguous Episode2 run; it stops at the first padding placeholder,
                // so len is the number of episodes.
                int len = 0;
                for (int i = personalizedStart;
                     i < items.size() && items.get(i) instanceof Episode2; i++) {
                    len++;
                }
                // Only the shared placeholder object is removed, compared by identity, so the next
                // real row is left alone.
                while (personalizedStart + len < items.size() && items.get(personalizedStart + len) == placeholders.placeholder) {
                    items.remove(personalizedStart + len);
                }
                int n = computeRowPadding(len);
                for (int i = 0; i < n; i++) {
                    // Inserting each placeholder at the same index after the last episode builds
                    // the new padding block.
                    items.add(personalizedStart + len, placeholders.placeholder);
                }
            }

            if (linksStart != -1) {
                int len = 0;
                for (int i = linksStart;
                     i < items.size() && items.get(i) instanceof Episode; i++) {
                    len++;
                }
                int removed = 0;
                // Counts the removed placeholders so the net change can be applied to
                // personalizedStart below.
                while (linksStart + len < items.size() && items.get(linksStart + len) == placeholders.placeholder) {
                    items.remove(linksStart + len);
                    removed++;
                }
                int n = computeTrailingPadding(len);
                for (int i = 0; i < n; i++) {
                    items.add(linksStart + len, placeholders.placeholder);
                }
                // The replay grid lies before the personalized grid, so its padding change moves
                // personalizedStart. For example, with 1 placeholder removed and 3 added,
                // personalizedStart moves forward by 2.
                if (personalizedStart > linksStart) {
                    personalizedStart += n - removed;
                }
            }

            update = true;
        }
        return update;
    }

    /**
     * Flattens each section in place. displayType and each link's position are set to 5, which
     * resolveViewType maps to card type 200. The section title item uses position 6, which maps to
     * the TitleButtonViewHolder row.
     */
    private void addLinks(CoverPage program) {
        // Each section and each link object is changed in place, so the CoverPage passed in keeps
        // displayType 5 and the new positions afterwards.
        for (int j = 0; j < program.strates.size(); j++) {
            ContentSection section = program.strates.get(j);

            int contentCount = section.contents != null ? section.contents.size() : 0;
            section.displayType = 5;
            if (section.button != null) {
                ContentItem item = new ContentItem();
                item.title = section.title;
                // The button label shows a count taken from nbResults, or else from the paging
                // total; for example, 12 results turn a button titled "All" into "All (12)".
                if (section.nbResults > 0) {
                    item.displayName = section.button.title + " (" + section.nbResults + ")";
                } else if (section.paging != null && section.paging.totalAvailableContents > 0) {
                    item.displayName = section.button.title + " (" + section.paging.totalAvailableContents + ")";
                } else {
                    item.displayName = section.button.title;
                }
                item.position = 6;
                item.onClick = section.button.onClick;
                items.add(item);
                // A section that has a button but no contents contributes only its title row.
                if (contentCount > 0) {
                    for (int i = 0; i < contentCount; i++) {
                        ContentItem link = section.contents.get(i);
                        link.position = section.displayType;
                        link.extras = section.displayParameters;

                        items.add(link);
                    }

                    // The paging object is appended as an extra item only when a page URL exists
                    // and more contents are available than were delivered, for example 10 shown
                    // out of 25.
                    if (section.paging != null && !TextUtils.isEmpty(section.paging.pageUrl) && section.paging.totalAvailableContents > 0
                            && contentCount < section.paging.totalAvailableContents) {
                        items.add(section.paging);
                    }
                }

            } else if (contentCount > 0) {
                ContentItem item = new ContentItem();
                item.title = section.title;
                item.position = 6;
                items.add(item);
                for (int i = 0; i < contentCount; i++) {
                    ContentItem link = section.contents.get(i);
                    link.position = section.displayType;
                    link.extras = section.displayParameters;
                    link.type = "links";
                    items.add(link);
                }

                if (section.paging != null && !TextUtils.isEmpty(section.paging.pageUrl)
                        && section.paging.totalAvailableContents > 0 && contentCount < section.paging.totalAvailableContents) {
                    items.add(section.paging);
                }
            }
        }
    }

    public final void setDisplayMode(int mode) {
        this.displayMode = mode;
        notifyItemChanged(0);
    }

    /**
     * Class tests run in a fixed order and the first match wins: Episode is tested before
     * ContentItem, and ContentItem before Episode2. An object matching none of the branches
     * throws.
     */
    @Override
    public int getItemViewType(final int position) {
        final Object data = items.get(position);
        final int type;
        if (data instanceof DetailPage) {
            // Both DetailPage copies share this branch; only position 0 becomes the header. Wide
            // layouts choose 20 when screenWidth is in [0, 635) and 10 otherwise.
            if (position == 0) {
                type = 0;
            } else if (isWide) {
                if (screenWidth >= 0 && screenWidth < 635) {
                    type = 20;
                } else {
                    type = 10;
                }
            } else {
                type = 30;
            }
        } else if (data instanceof Episode) {
            type = 50;
        } else if (data instanceof ContentItem) {
            final ContentItem card = ((ContentItem) data);
            // A ContentItem whose imageUrl is the string "loading" is shown as the loading row
            // (type 8) whatever its position field holds.
            if (!TextUtils.isEmpty(card.imageUrl) && card.imageUrl.equals("loading")) {
                type = 8;
            } else {
                type = resolveViewType(card.position);
            }
        } else if (data instanceof Episode2) {
            final Episode2 episode = ((Episode2) data);
            type = resolveViewType(episode.viewType);
        } else if (data instanceof String) {
            // Only the personalized title label, which sits just before personalizedStart, gets
            // the title row type 41; the other labels get 40.
            type = position == personalizedStart - 1 ? 41 : 40;
        } else if (data instanceof ContentCard) {
            // The view type depends on the rating source string, compared without case: three
            // named sources get their own rating views, and any other source, null included, gets
            // 83.
            String provider = ((ContentCard) data).rating.source;
            if ("telecable".equalsIgnoreCase(provider)) {
                type = 80;
            } else if ("telerama".equalsIgnoreCase(provider)) {
                type = 82;
            } else if ("allocine".equalsIgnoreCase(provider)) {
                type = 81;
            } else {
                type = 83;
            }
        } else if (data instanceof ContentSection) {
            type = 90;
        } else if (data.equals(placeholders.placeholder)) {
            type = 100;
        } else if (data instanceof PlaceholderItem) {
            type = 101;
        } else {
            throw new IllegalArgumentException("No delegate found");
        }
        return type;
    }

    /**
     * Mode 10 picks a track card size: a narrow layout in landscape, or a screenWidth in [0, 432],
     * gives the compact 70 or 71, and any other width gives 60 or 61, with tablets taking the odd
     * value. For example, a wide phone layout at width 400 gives 70. Mode 5 becomes 200, and any
     * other mode passes through, so 6 gives the title button.
     */
    private int resolveViewType(final int mode) {
        final int type;

        if (mode == 10) {
            final boolean tablet = ScreenUtils.isTablet();
            if (!isWide && ScreenUtils.isLandscape(context)) {
                type = tablet ? 71 : 70;
            } else if (screenWidth < 0 || screenWidth > 432) {
                type = tablet ? 61 : 60;
            } else {
                type = tablet ? 71 : 70;
            }
        } else if (mode == 5) {
            type = 200;
        } else {
            type = mode;
        }
        return type;
    }

    /**
     * Returns null instead of throwing for a position outside the list.
     */
    @Nullable
    public final Object getItemAt(int pos) {
        Object item;
        try {
            item = items.get(pos);
        } catch (Exception ignore) {
            item = null;
        }
        return item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        final RecyclerView.ViewHolder holder;
        View view;
        switch (type) {
            case 0: {
                // The header holder is kept so that onPlaybackUpdate can rebind it directly.
                holder = headerHolder = new DetailPageHeaderHolder(parent.getContext());
                DetailPageHeaderView.HeaderListener listener =
                        headerListener;
                if (headerHolder.header != null) {
                    headerHolder.header.setListener(listener);
                }
            }
            break;
            case 6:
                TitleButtonViewHolder buttonHolder = (TitleButtonViewHolder) HeaderFactory.createTitleButton(parent);
                // The holder is stored as the button's tag, which is how the shared
                // itemClickListener finds the adapter position.
                buttonHolder.actionButton.setTag(holder = buttonHolder);
                buttonHolder.actionButton.setOnClickListener(itemClickListener);
                break;
            case 10:
                sectionHolder = createSectionHolder(parent, 10);
                holder = sectionHolder;
                break;
            case 20:
                sectionHolder = createSectionHolder(parent, 20);
                holder = sectionHolder;
                break;
            case 30:
                sectionHolder = createSectionHolder(parent, 30);
                holder = sectionHolder;
                break;
            case 8:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_row_loading, parent, false);
                holder = new EmptyViewHolder(view);
                break;
            case 40:
                view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.view_label_item, parent, false);
                holder = new LabelViewHolder(view);
                break;
            case 41:
                view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.view_row_title, parent, false);
                TitleViewHolder titleHolder = new TitleViewHolder(view);
                titleHolder.titleListener = listener;
                holder = titleHolder;
                break;
            case 50:
                view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.view_item_episode, null);
                holder = new EpisodeViewHolder(view);
                break;
            case 70:
            case 71: {
                TrackViewHolder trackHolder = (TrackViewHolder) TrackCardFactory.createHolder(parent, type);
                // The view tag makes the shared trackClickListener work for every track holder;
                // this holder also receives the DetailListener directly.
                trackHolder.itemView.setTag(holder = trackHolder);
                trackHolder.itemView.setOnClickListener(trackClickListener);
                trackHolder.itemClickListener = listener;
            }
            break;
            case 60:
            case 61: {
                TrackViewHolder trackHolder = (TrackViewHolder) TrackCardFactory.createHolder(parent, type);
                trackHolder.itemView.setTag(holder = trackHolder);
                trackHolder.itemView.setOnClickListener(trackClickListener);
                trackHolder.itemClickListener = listener;
            }
            break;
            case 80: {
                Context context = parent.getContext();
                holder = new VideoViewHolder(new StarRatingView(context, null, true));
            }
            break;
            case 81: {
                Context context = parent.getContext();
                holder = new VideoViewHolder(new RatingView(context, new ArrayList<ContentCard>()));
            }
            break;
            case 82: {
                Context context = parent.getContext();
                holder = new VideoViewHolder(new RatingView2(context));
            }
            break;
            case 83: {
                Context context = parent.getContext();
                holder = new VideoViewHolder(new ScoreItemView(context, null, true));
            }
            break;
            case 90:
                view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.view_row_links, null);
                // Passing the shared pageCache.rows map lets every carousel row look up and store
                // its state by adapter position.
                holder = new CarouselViewHolder(view, pageCache.rows);
                break;
            case 100:
                view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.view_row_empty, null);
                holder = new EmptyViewHolder(view);
                break;
            case 101:
                view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.view_row_white_background, parent, false);
                BackgroundViewHolder backgroundHolder = new BackgroundViewHolder(view);
                // The color is read from the shared placeholder at creation time; a later color
                // change reaches only holders that are created afterwards.
                final int color = placeholders.placeholderItem.color;
                backgroundHolder.contentView.setBackgroundColor(color);
                holder = backgroundHolder;
                break;
            case 200: {
                ProgramViewHolder2 cardHolder = (ProgramViewHolder2) CardFactory2.create(parent, type);
                cardHolder.itemView.setTag(holder = cardHolder);
                cardHolder.itemView.setOnClickListener(programClickListener);
            }
            break;
            default:
                throw new IllegalArgumentException("No delegate found " + type);
        }
        return holder;
    }

    @NonNull
    protected SectionViewHolder createSectionHolder(ViewGroup parent, int type) {
        SectionViewHolder holder = (SectionViewHolder) sectionFactory.createHolder(parent, type);
        holder.listener = sectionListener;
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Any exception during binding, such as a failed cast, is logged, and the row is left as
        // it was instead of crashing the list.
        try {
            final int type = holder.getItemViewType();
            switch (type) {
                case 0:
                    ((DetailPageHeaderHolder) holder).bind(displayMode, (DetailPage) items.get(position),
                            isActive, isWide, expanded, screenWidth,
                            categories, selectedCategory, selectedIndex);
                    break;
                case 6:
                    final TitleButtonViewHolder buttonHolder = (TitleButtonViewHolder) holder;
                    buttonHolder.bind((ContentItem) items.get(position));
                    break;
                case 10:
                case 20:
                case 30:
                    bindSection(holder, position);
                    break;
                case 40:
                    LabelViewHolder labelHolder = (LabelViewHolder) holder;
                    labelHolder.bind((String) items.get(position));
                    break;
                case 41:
                    TitleViewHolder titleHolder = (TitleViewHolder) holder;
                    titleHolder.bind((String) items.get(position));
                    break;
                case 50: {
                    final EpisodeViewHolder episodeHolder = (EpisodeViewHolder) holder;
                    final Episode episode = ((Episode) items.get(position));
                    if (episode != null) {
                        if (!TextUtils.isEmpty(episode.imageUrl)) {
                            // The URL template gets a fixed 160x121 size and is resized only when
                            // the feature flag is on. Picasso then decodes at that size divided by
                            // App.scaleFactor; with a factor of 2, that is 80 by 60 pixels.
                            String link = episode.imageUrl.replace("{resolutionXY}", "160x121");
                            link = UrlUtils.format(link, true);
                            if (FeatureFlags.imageResizeEnabled) {
                                link = ImageUrlResizer.resizeImageUrl(link, episodeHolder.context,
                                        "160x121", true);
                            }
                            Picasso.with(episodeHolder.context)
                                    .load(link)
                                    .resize((int) (160.0F / App.scaleFactor),
                                            (int) (121.0F / App.scaleFactor))
                                    .centerCrop()
                                    .into(episodeHolder.posterView, null);
                        }
                        if (!TextUtils.isEmpty(episode.title)) {
                            episodeHolder.titleView.setText(episode.title);
                        } else {
                            // With no title, the air time is shown instead; timestamp is in
                            // seconds, so it is multiplied by 1000 to get milliseconds for Date.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE d MMMM à H'h'mm", Locale.getDefault());
                            episodeHolder.titleView.setText(dateFormat.format(new Date(episode.timestamp * 1000L)));
                        }
                    } else {
                        episodeHolder.titleView.setText("");
                        // A null episode clears the title and shows the placeholder drawable, so a
                        // recycled row shows no stale data.
                        episodeHolder.posterView.setImageResource(R.drawable.placeholder);
                    }
                }
                break;
                case 70:
                case 71:
                case 60:
                case 61: {
                    TrackViewHolder trackHolder = (TrackViewHolder) holder;
                    // Track holders bind a full episode for Episode2 items and only the rating
                    // card for other ContentItems.
                    if (items.get(position) instanceof Episode2) {
                        trackHolder.bind((Episode2) items.get(position), categories,
                                selectedCategory, selectedIndex);
                    } else {
                        trackHolder.bindRating((ContentItem) items.get(position));
                    }
                }
                break;
                case 80: {
                    VideoViewHolder tHolder = (VideoViewHolder) holder;
                    tHolder.bindData((ContentCard) items.get(position));
                }
                break;
                case 81: {
                    VideoViewHolder tHolder = (VideoViewHolder) holder;
                    tHolder.bindData((ContentCard) items.get(position));
                }
                break;
                case 82: {
                    VideoViewHolder tHolder = (VideoViewHolder) holder;
                    tHolder.bindData((ContentCard) items.get(position));
                }
                break;
                case 83: {
                    VideoViewHolder videoHolder = (VideoViewHolder) holder;
                    videoHolder.bindData((ContentCard) items.get(position));
                }
                break;
                case 90:
                    final CarouselViewHolder carouselHolder = (CarouselViewHolder) holder;
                    // The listener is set on every bind, because the holder may have been created
                    // before the adapter's state was set.
                    carouselHolder.listener = linkClickListener;
                    final ContentSection section = (ContentSection) items.get(position);
                    final int adapterPosition = carouselHolder.getAdapterPosition();
                    ContentHolder rowState;
                    // Carousel state is looked up by adapter position in pageCache.rows, shared
                    // with every CarouselViewHolder. A rebound row then keeps its adapter and
                    // scroll index. A missing state is created once and stored.
                    if (carouselHolder.viewPools != null && carouselHolder.viewPools.size() > 0 &&
                            carouselHolder.viewPools.get(adapterPosition) != null) {
                        rowState = carouselHolder.viewPools.get(adapterPosition);
                    } else {
                        rowState = new ContentHolder();
                        if (section.contents == null) {
                            section.contents = new ArrayList<>();
                        }
                        rowState.episode = section;
                        // The carousel's inner adapter reports to a listener built around this
                        // holder, and the first page is added only when the section has contents.
                        rowState.program = new MixedContentAdapter(new CarouselMixedListener(carouselHolder));
                        if (section.contents.size() > 0) {
                            rowState.program.addPage(0, section);
                        }
                        if (carouselHolder.viewPools != null) {
                            carouselHolder.viewPools.put(adapterPosition, rowState);
                        }
                    }

                    carouselHolder.recyclerView.setAdapter(rowState.program);
                    if (carouselHolder.decoration == null) {
                        carouselHolder.decoration = new EdgeSpacingDecoration(
                                carouselHolder.resources.getDimensionPixelSize(R.dimen.view_row_horizontal_spacing));
                    }
                    if (carouselHolder.recyclerView != null) {
                        // Removing the decoration before adding it keeps repeated binds from
                        // stacking spacing on the same RecyclerView.
                        carouselHolder.recyclerView.removeItemDecoration(carouselHolder.decoration);
                        carouselHolder.recyclerView.addItemDecoration(carouselHolder.decoration);
                    }
                    if (!TextUtils.isEmpty(rowState.episode.title) && carouselHolder.titleView != null) {
                        carouselHolder.titleView.setText(rowState.episode.title);
                    }
                    // An inner adapter that is still empty is filled from the section here; if the
                    // section itself is empty, both the title and the list are hidden.
                    if (rowState.program.getItemCount() <= 0) {
                        if (rowState.episode.contents.size() > 0) {
                            rowState.program.addPage(0, rowState.episode);
                            ScrollHelper.fadeIn(carouselHolder.titleView, 150, 0);
                            ScrollHelper.fadeIn(carouselHolder.recyclerView, 150, 0);
                        } else {
                            if (carouselHolder.titleView != null) {
                                carouselHolder.titleView.setVisibility(View.GONE);
                            }
                            if (carouselHolder.recyclerView != null) {
                                carouselHolder.recyclerView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (carouselHolder.titleView != null) {
                            carouselHolder.titleView.setVisibility(View.VISIBLE);
                        }
                        if (carouselHolder.recyclerView != null) {
                            carouselHolder.recyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Restores the scroll index saved in the row state, so a rebound carousel
                    // returns to where it was.
                    carouselHolder.layoutManager.scrollToPositionWithOffset(rowState.index, 0);
                    break;
                case 200: {
                    ProgramViewHolder2 cardHolder = (ProgramViewHolder2) holder;
                    cardHolder.bind((ContentItem) items.get(position));
                }
                break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ErrorUtils.logError(ex);
        }
    }

    /**
     * Only types 60 and 70 with "PERSO" as the first payload and an Episode2 item take the partial
     * path, which rebinds only the progress. Every other case, including types 61 and 71, gets a
     * full bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, final List payloads) {
        if (payloads != null && !payloads.isEmpty()) {
            boolean partialBind = false;
            final int type = holder.getItemViewType();
            switch (type) {
                case 60:
                case 70:
                    partialBind = "PERSO".equals(payloads.get(0)) && items.get(position) instanceof Episode2;
                    break;
            }

            if (partialBind) {
                TrackViewHolder trackHolder = (TrackViewHolder) holder;
                switch (payloads.get(0).toString()) {
                    case "PERSO":
                        trackHolder.bindProgress((Episode2) items.get(position));
                        break;
                }
            } else {
                new StringBuilder("unhandle payloads: ").append(payloads);
                onBindViewHolder(holder, position);
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    /**
     * The section row shows the second DetailPage copy; subclasses may override this to bind
     * differently.
     */
    protected void bindSection(RecyclerView.ViewHolder holder, final int position) {
        SectionViewHolder sectionView = (SectionViewHolder) holder;
        sectionView.bind((DetailPage) items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Unlike setProgram, this leaves pageCache.rows, personalizedStart and linksStart as they are.
     */
    public final void clearItems() {
        final int removed = getItemCount();
        items.clear();
        notifyItemRangeRemoved(0, removed);
    }

    // Placeholders needed to complete the last row of the grid
    private int computeRowPadding(int len) {
        int pad = (!isWide && ScreenUtils.isLandscape(context)) ? 0 :
                (spanCount - (len % spanCount)) % spanCount;
        return pad;
    }

    // Placeholders after the episodes, only on very wide screens
    private int computeTrailingPadding(int len) {
        int wdp = context.getResources().getConfiguration().screenWidthDp;
        final int pad = wdp <= 1024 ? 0 : ((spanCount - ((len % (spanCount / 2)) * 2)) % spanCount);
        return pad;
    }

    /**
     * Runs only when an episode is selected and the list is not empty. Position 0 must then hold
     * the DetailPage, which setProgram guarantees.
     */
    public final void onPlaybackUpdate(@NonNull ContentItem3 downloadState) {
        if (downloadState.getSelectedEpisode() != null && !items.isEmpty()) {
            DetailPage page = (DetailPage) items.get(0);
            if (headerHolder != null) {
                headerHolder.bind(displayMode, page, isActive, isWide, expanded,
                        screenWidth, categories, selectedCategory, selectedIndex);
            }

            if (personalizedStart != -1) {
                try {
                    int len = 0;
                    for (int i = personalizedStart;
                         items.get(i) instanceof Episode2; i++) {
                        len++;
                    }

                    // The "PERSO" payload lets the partial bind refresh only the progress of the
                    // personalized track cards.
                    notifyItemRangeChanged(personalizedStart, len, "PERSO");
                } catch (Exception pe) {
                    ErrorUtils.logError(pe);
                }
            }
        }
    }

    /**
     * A key matching the selected category or any category rebinds the header. Separately, each
     * personalized episode whose contentId matches is rebound on its own.
     */
    public final void refreshForKey(String key) {
        if (!TextUtils.isEmpty(key) && (matchesSelected(key) ||
                matchesCategory(key))) {
            notifyItemChanged(0);
        }
        if (personalizedStart != -1) {
            try {
                int len = 0;
                int n = 0;
                for (int i = personalizedStart;
                     items.get(i) instanceof Episode2; i++) {
                    len++;
                }
                // The scan spans the episodes and their padding; padding entries are not Episode2,
                // so they are skipped.
                n = len + computeRowPadding(len);
                for (int i = personalizedStart; i < personalizedStart + n; i++) {
                    if (getItemAt(i) instanceof Episode2) {
                        Episode2 ep = (Episode2) getItemAt(i);
                        if (matchesSelected(ep.contentId) || matchesCategory(ep.contentId)) {
                            notifyItemChanged(i);
                        }
                    }
                }
            } catch (Exception ex) {
                ErrorUtils.logError(ex);
            }
        }
    }

    /**
     * Returns false when selectedCategory or its contentId is null, because the exception is
     * caught.
     */
    private boolean matchesSelected(final String key) {
        try {
            return selectedCategory.contentId.equals(key);
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Linear scan that returns false for an empty key or a null list and stops at the first match.
     */
    private boolean matchesCategory(final String key) {
        boolean match = false;
        if (!TextUtils.isEmpty(key)) {
            final int len = categories != null ? categories.size() : 0;
            for (int i = 0; i < len; i++) {
                if (!TextUtils.isEmpty(categories.get(i).contentId)
                        && categories.get(i).contentId.equals(key)) {
                    match = true;
                    break;
                }
            }
        }
        return match;
    }

    /**
     * Stores the shown state in isTablet, then fully rebinds the personalized grid.
     */
    public final void onShown() {
        isTablet = true;
        refreshPersonalized();
    }

    public final void onHidden() {
        isTablet = false;
        refreshPersonalized();
    }

    /**
     * Rebinds the Episode2 run plus its padding with no payload, so each row gets a full bind
     * rather than the progress-only path.
     */
    private void refreshPersonalized() {
        if (personalizedStart != -1) {
            int len = 0;
            try {
                for (int i = personalizedStart;
                     items.get(i) instanceof Episode2; i++) {
                    len++;
                }
                len += computeRowPadding(len);
                notifyItemRangeChanged(personalizedStart, len);
            } catch (Exception ex) {
                ErrorUtils.logError(ex);
            }
        }
    }

    /**
     * Receives every action from the adapter's header, section, carousel, title and card holders;
     * the adapter calls it only when it is not null.
     */
    public interface DetailListener extends TitleViewHolder.TitleListener, EpisodeAdapter.ItemClickListener {
        void onScrollEnd();

        void onTrackActionSelected(Episode2 item, String key);

        void onLinkSelected(ContentItem info);

        void onItemAction(ContentItem item);

        void onHeaderItemSelected(DownloadViewHolder holder, int index);

        void onItemSelected(ContentItem item);

        void onSectionChanged(int index);

        void onDismiss();

        void onPrimaryAction();

        void onSecondaryAction();

        void onTertiaryAction();
    }
}
