/*
 * Shows one selected download in a two-row list: a header row at position 0 and a details row at
 * position 1, with no rows at all until an item is selected. The selected item, the main item and
 * a status code are shared state. updateItem replaces the main item and status, and
 * setSelectedItem and clearSelection swap the selection, each then refreshing the rows.
 * getItemViewType picks the details row type from isWideLayout and widthDp, and onCreateViewHolder
 * builds a holder for that type. onBindViewHolder fills the views from the selected item,
 * comparing it with the main item by contentId to decide whose warning or progress to show.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvenix.android.canal.views.custom.DetailPageD2gHeaderView;
import com.pelvenix.android.canal.views.custom.DetailPageHeaderView;

import java.util.ArrayList;

public final class DetailPageAdapter extends RecyclerView.Adapter {
    public boolean isFullscreen;
    /**
     * Not set by the constructor, so it stays false until the owner assigns it. The header bind
     * reads it to hide the cover, the status bar and the warning, and to size the image card.
     */
    public boolean isTablet;
    /**
     * Used only in wide layout, where it is written straight into the image card's layout height.
     */
    public int imageHeight;
    /**
     * Assigned from outside and 0 by default, so the default counts as a small screen. A negative
     * value is treated as wide by getItemViewType (type 10), while the header bind counts it as
     * neither small nor big.
     */
    public int widthDp;
    /**
     * Handed unchanged to the header's setItems. It never changes the row count.
     */
    public ArrayList<DownloadItem> episodes;
    /**
     * Passed to the header. In the details row it chooses the status text for the main item: 5, 6
     * or 7 give continue_play, and any other code gives to_play.
     */
    private int statusCode;
    private DownloadItem mainItem;
    /**
     * Forwards back, action and header-action taps to listener when one is set. Play, share and
     * info taps do nothing here, and onActionClick drops the holder and forwards only the
     * position.
     */
    private DetailPageHeaderView.HeaderListener headerListener = new DetailPageHeaderView.HeaderListener() {
        @Override
        public final void onBack() {
            if (DetailPageAdapter.this.listener != null) {
                DetailPageAdapter.this.listener.onBack();
            }
        }

        @Override
        public final void onActionClick(DownloadViewHolder buttonHolder, int position) {
            if (DetailPageAdapter.this.listener != null) {
                DetailPageAdapter.this.listener.onItemSelected(position);
            }
        }

        @Override
        public final void onPlayClick() {
        }

        @Override
        public final void onShareClick() {
        }

        @Override
        public final void onInfoClick() {
        }

        @Override
        public final void onHeaderAction() {
            if (DetailPageAdapter.this.listener != null) {
                DetailPageAdapter.this.listener.onHeaderAction();
            }
        }
    };
    /**
     * May be null; every forward checks it first.
     */
    private final Listener listener;
    private final DetailRowFactory delegateFactory;
    /**
     * Fixed at construction. It chooses between the wide row types (10 and 20) and the narrow type
     * (30), and it drives most of the header sizing.
     */
    private final boolean isWideLayout;
    /**
     * Null means the list has no rows, because getItemCount returns 0.
     */
    private DownloadItem selectedItem;

    public DetailPageAdapter(boolean isFullscreen, boolean isWideLayout, int imageHeight, ArrayList<DownloadItem> episodes, DownloadItem mainItem, int statusCode, Listener listener) {
        this.listener = listener;
        this.imageHeight = imageHeight;
        this.isFullscreen = isFullscreen;
        this.isWideLayout = isWideLayout;
        this.episodes = episodes;
        this.mainItem = mainItem;
        this.statusCode = statusCode;
        this.delegateFactory = new DetailRowFactory();
    }

    /**
     * Replaces the main item and status. If the current selection has the same contentId, the
     * selection becomes the new main item object, so both rows show its fresh data.
     */
    public final void updateItem(DownloadItem mainItem, int statusCode) {
        this.mainItem = mainItem;
        this.statusCode = statusCode;
        // A null selection, a null main item or a null contentId throws inside this try; the
        // exception is ignored and the selection is left unchanged.
        try {
            if (mainItem.contentId.equals(this.selectedItem.contentId)) {
                this.selectedItem = mainItem;
            }
        } catch (Exception e) {
        }
        // The header row and, when shown, the details row at position 1 are notified here.
        this.notifyItemChanged(0);
        // getItemCount is either 0 or 2, so this test holds exactly when an item is selected.
        if (this.getItemCount() > 1) {
            this.notifyItemChanged(1);
        }
    }

    /**
     * A full refresh is used because the count can go from 0 to 2, not only the row contents.
     */
    public final void setSelectedItem(DownloadItem selectedItem) {
        this.selectedItem = selectedItem;
        this.notifyDataSetChanged();
    }

    // Position 0 is the header; the details row type depends on the layout and its width.
    @Override
    public final int getItemViewType(int position) {
        // With isWideLayout set, widthDp 700 or -1 gives 10 and widthDp 400 gives 20. Without it,
        // every details row is type 30.
        if (position == 0) {
            return 0;
        } else {
            return this.isWideLayout ? (widthDp < 0 || widthDp >= 635 ? 10 : 20) : 30;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
                // The holder gets headerListener only when it built a header view; otherwise it is
                // returned without a listener.
                final D2gHeaderHolder headerHolder = new D2gHeaderHolder(parent.getContext());
                holder = headerHolder;
                DetailPageHeaderView.HeaderListener headerListener = this.headerListener;
                if (headerHolder.header != null) {
                    headerHolder.header.setListener(headerListener);
                    break;
                }
                break;
            case 10:
            case 20:
            case 30:
                // All three details types go to the static DetailRowFactory.create together with
                // the type.
                holder = DetailRowFactory.create(parent, viewType);
                break;
            default:
                // Any type other than 0, 10, 20 or 30 fails here instead of producing a blank row.
                throw new IllegalArgumentException("No delegate found " + viewType);
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DownloadItem selectedItem;
        DownloadItem mainItem;
        int statusCode;
        // The whole bind runs in a try that swallows every exception, so a null selected item or a
        // missing view stops the bind partway and leaves the row partly filled.
        try {
            switch (holder.getItemViewType()) {
                case 0:
                    final D2gHeaderHolder d2gHeaderHolder = (D2gHeaderHolder) holder;
                    // The fields are copied to locals first, and the header branch reads only
                    // these copies.
                    int imageHeight = this.imageHeight;
                    selectedItem = this.selectedItem;
                    boolean isWideLayout = this.isWideLayout;
                    boolean isTablet = this.isTablet;
                    int widthDp = this.widthDp;
                    ArrayList<DownloadItem> episodes = this.episodes;
                    mainItem = this.mainItem;
                    statusCode = this.statusCode;
                    if (d2gHeaderHolder.header != null) {
                        DetailPageD2gHeaderView header = d2gHeaderHolder.header;
                        Resources r = header.getResources();
                        // Both flags are false for a negative widthDp, so such a width gets the
                        // non-small label sizes and no card radius.
                        boolean smallScreen = widthDp >= 0 && widthDp < 635;
                        boolean bigScreen = widthDp >= 635;
                        header.actions.setActive(true);
                        header.actions.setDomainOpened(ApiConfigLoader.state.userDomain.isOpened());
                        header.setItems(selectedItem.contentId, episodes, mainItem, statusCode);
                        // The status bar shows only when not on a tablet, and then only if the
                        // device is not a phone or is not in portrait. A phone in portrait hides
                        // it.
                        boolean isStatusBarVisible = !isTablet && (!ScreenUtils.isPhone() || !ScreenUtils.isPortrait(header.getContext()));
                        header.statusBar.setVisibility(isStatusBarVisible ? View.VISIBLE : View.GONE);
                        if (header.imageCard != null) {
                            // The cover is hidden only on a tablet with a narrow layout.
                            if (isWideLayout || !isTablet) {
                                header.coverImage.setVisibility(View.VISIBLE);
                            } else {
                                header.coverImage.setVisibility(View.GONE);
                            }
                            // Wide layout uses imageHeight as given. Phones derive the height from
                            // the card width, and a tablet with a narrow layout gets a fixed 56 dp
                            // strip.
                            if (isWideLayout) {
                                header.imageCard.getLayoutParams().height = imageHeight;
                            } else if (!isTablet) {
                                int itemWidth = header.imageCard.getLayoutParams().width;
                                // The width in dp; a card that fills or wraps its parent is as
                                // wide as the screen.
                                itemWidth = itemWidth < 0 ? header.getResources().getConfiguration().screenWidthDp
                                        : Math.round(itemWidth / header.getResources().getDisplayMetrics().density);
                                // Widths from 0 to 432 use 9/16 (400 gives 225). Widths from 433
                                // to 635 use 9/18 (500 gives 250). Wider widths use 9/23 (700
                                // gives about 273.9). The result goes through dpToPx.
                                if (itemWidth > 432) {
                                    if (itemWidth > 432 && itemWidth <= 635) {
                                        header.imageCard.getLayoutParams().height = ScreenUtils.dpToPx(header.getContext(), (itemWidth * 9.0f) / 18.0f);
                                    } else {
                                        header.imageCard.getLayoutParams().height = ScreenUtils.dpToPx(header.getContext(), (itemWidth * 9.0f) / 23.0f);
                                    }
                                } else {
                                    header.imageCard.getLayoutParams().height = ScreenUtils.dpToPx(header.getContext(), (itemWidth * 9.0f) / 16.0f);
                                }
                            } else {
                                header.imageCard.getLayoutParams().height = ScreenUtils.dpToPx(header.getContext(), 56.0f);
                            }
                        }
                        // Any exception, such as a null contentId on either item, leaves
                        // isMainItem false, so the selected item's flag is used.
                        boolean isMainItem = false;
                        try {
                            isMainItem = selectedItem.contentId.equals(mainItem.contentId);
                        } catch (Exception e) {
                        }
                        // When the selection matches the main item by contentId, the main item's
                        // parental flag decides; otherwise the selected item's flag does.
                        if (isMainItem ? mainItem.hasParentalWarning : selectedItem.hasParentalWarning) {
                            header.warningText.setText(R.string.detail_episode_parental_advisory);
                            header.warningLayout.setVisibility(View.VISIBLE);
                        } else {
                            header.warningLayout.setVisibility(View.GONE);
                        }
                        // Applied after the flag check, so a tablet with a narrow layout never
                        // shows the warning, whatever the flag says.
                        if (header.warningLayout.getVisibility() == View.VISIBLE && !isWideLayout && isTablet) {
                            header.warningLayout.setVisibility(View.GONE);
                        }
                        if (header.backLabel != null) {
                            header.backLabel.setVisibility(View.VISIBLE);
                            header.backLabel.setText(R.string.retour_in_header);
                            // Wide layout uses the small size below 635 dp and the normal size
                            // otherwise. A narrow layout uses the landscape size in landscape and
                            // the small size in portrait.
                            if (isWideLayout) {
                                if (smallScreen) {
                                    header.backLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.d2g_back_to_list_text_size_small));
                                } else {
                                    header.backLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.d2g_back_to_list_text_size));
                                }
                            } else if (ScreenUtils.isLandscape(header.getContext())) {
                                header.backLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.d2g_back_to_list_text_size_landscape));
                            } else {
                                header.backLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.d2g_back_to_list_text_size_small));
                            }
                        }
                        if (header.imageCard != null) {
                            // Rounded corners of 12 apply only to a wide layout at 635 dp or more;
                            // every other case is square.
                            if (bigScreen && isWideLayout) {
                                header.imageCard.setRadius(12.0f);
                            } else {
                                header.imageCard.setRadius(0.0f);
                            }
                        }
                        if (header.audioLabel != null) {
                            // audioVersion 2 to 5 each pick a label resource. Any other value
                            // clears the text.
                            switch (selectedItem.audioVersion) {
                                case 2:
                                    header.audioLabel.setText(R.string.audio_french_label);
                                    break;
                                case 3:
                                    header.audioLabel.setText(R.string.audio_vff_label);
                                    break;
                                case 4:
                                    header.audioLabel.setText(R.string.audio_vfq_label);
                                    break;
                                case 5:
                                    header.audioLabel.setText(R.string.audio_multi_label);
                                    break;
                                default:
                                    header.audioLabel.setText(null);
                                    break;
                            }
                            // The label shows only in wide layout when the width is not small; a
                            // negative widthDp counts as not small.
                            if (smallScreen || !isWideLayout) {
                                header.audioLabel.setVisibility(View.GONE);
                            } else {
                                header.audioLabel.setVisibility(View.VISIBLE);
                            }
                        }
                        if (header.coverImage != null) {
                            // Phones prefer bitmap169 and fall back to bitmap34. A tablet, or an
                            // item with neither array filled, gets no image. Decoding runs again
                            // on every bind.
                            if (isTablet || selectedItem.bitmap169 == null || selectedItem.bitmap169.length <= 0) {
                                if (isTablet || selectedItem.bitmap34 == null || selectedItem.bitmap34.length <= 0) {
                                    header.coverImage.setImageBitmap(null);
                                } else {
                                    header.coverImage.setImageBitmap(BitmapFactory.decodeByteArray(selectedItem.bitmap34, 0, selectedItem.bitmap34.length));
                                }
                            } else {
                                header.coverImage.setImageBitmap(BitmapFactory.decodeByteArray(selectedItem.bitmap169, 0, selectedItem.bitmap169.length));
                            }
                        }
                        if (header.titleText != null) {
                            header.titleText.setTypeface(SpanUtils.typefaceRegular);
                            // The landscape title size is used for any narrow layout and for a
                            // small wide layout.
                            if (!isWideLayout || smallScreen) {
                                header.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.detail_section_header_titile_text_size_landscape));
                            } else {
                                header.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.detail_section_header_titile_text_size));
                            }
                            header.titleText.setText(selectedItem.title);
                            break;
                        }
                    }
                    break;
                case 10:
                case 20:
                case 30:
                    // All three details types are bound through DurationLabelHolder. Each view is
                    // looked up by id and skipped if its layout lacks it, so this one bind serves
                    // every layout.
                    DurationLabelHolder durationLabelHolder = (DurationLabelHolder) holder;
                    DownloadItem selectedItem2 = this.selectedItem;
                    DownloadItem mainItem2 = this.mainItem;
                    int statusCode2 = this.statusCode;
                    // Same contentId test as in the header. A failure leaves false, which sends
                    // the status logic down the non-main branches.
                    boolean isMainItem2 = false;
                    try {
                        isMainItem2 = selectedItem2.contentId.equals(mainItem2.contentId);
                    } catch (Exception e2) {
                    }
                    TextView durationView = (TextView) durationLabelHolder.itemView.findViewById(R.id.d2g_row_duration);
                    if (durationView != null) {
                        String audioLabel2;
                        // The duration is shown as its raw value. vost adds the vo_label, then
                        // audioVersion 2 to 5 each append one more label, every part preceded by a
                        // space. For example, vost with audioVersion 5 gives a space, the vo_label
                        // text, a space and the audio_multi_label text.
                        String durationText = "" + selectedItem2.duration;
                        if (selectedItem2.vost) {
                            audioLabel2 = " " + durationLabelHolder.resources.getString(R.string.vo_label);
                        } else {
                            audioLabel2 = "";
                        }
                        // There is no default branch, so other audioVersion values add nothing.
                        switch (selectedItem2.audioVersion) {
                            case 2:
                                audioLabel2 = audioLabel2 + " " + durationLabelHolder.resources.getString(R.string.audio_french_label);
                                break;
                            case 3:
                                audioLabel2 = audioLabel2 + " " + durationLabelHolder.resources.getString(R.string.audio_vff_label);
                                break;
                            case 4:
                                audioLabel2 = audioLabel2 + " " + durationLabelHolder.resources.getString(R.string.audio_vfq_label);
                                break;
                            case 5:
                                audioLabel2 = audioLabel2 + " " + durationLabelHolder.resources.getString(R.string.audio_multi_label);
                                break;
                        }
                        durationView.setText(SpanUtils.spanThreePartsMiddleLight(durationText, audioLabel2, ""));
                    }
                    TextView statusView = (TextView) durationLabelHolder.itemView.findViewById(R.id.d2g_row_status);
                    if (statusView != null) {
                        statusView.setTypeface(SpanUtils.typefaceRegular);
                        // Hidden when the local path or the download URL is empty, unless the
                        // provider is "atg" or "hapi". A null provider counts as neither.
                        if ((TextUtils.isEmpty(selectedItem2.basePath) || TextUtils.isEmpty(selectedItem2.url)) && !"atg".equalsIgnoreCase(selectedItem2.type) && !"hapi".equalsIgnoreCase(selectedItem2.type)) {
                            statusView.setVisibility(View.GONE);
                        } else if (isMainItem2) {
                            statusView.setVisibility(View.VISIBLE);
                            if (selectedItem2.progress >= 1.0f) {
                                statusView.setTextColor(ResourcesCompat.getColor(durationLabelHolder.resources, R.color.icybluishwhite, durationLabelHolder.theme));
                                statusView.setText(durationLabelHolder.resources.getString(R.string.detail_progress_seen) + " " + selectedItem2.seenDate);
                            } else {
                                switch (statusCode2) {
                                    case 5:
                                    case 6:
                                    case 7:
                                        int progressTextColor = ResourcesCompat.getColor(durationLabelHolder.resources, R.color.brownishsalmon, durationLabelHolder.theme);
                                        statusView.setTextColor(progressTextColor);
                                        if (TextUtils.isEmpty(durationLabelHolder.formatDuration(mainItem2))) {
                                            statusView.setText(durationLabelHolder.resources.getString(R.string.continue_play));
                                            break;
                                        } else {
                                            statusView.setText(durationLabelHolder.resources.getString(R.string.continue_play) + " - " + durationLabelHolder.formatDuration(mainItem2));
                                            break;
                                        }
                                    default:
                                        statusView.setTextColor(ResourcesCompat.getColor(durationLabelHolder.resources, R.color.icybluishwhite, durationLabelHolder.theme));
                                        if (!TextUtils.isEmpty(durationLabelHolder.formatDuration(mainItem2))) {
                                            statusView.setText(durationLabelHolder.resources.getString(R.string.to_play) + " - " + durationLabelHolder.formatDuration(mainItem2));
                                            break;
                                        } else {
                                            statusView.setText(durationLabelHolder.resources.getString(R.string.to_play));
                                            break;
                                        }
                                }
                            }
                        } else if (selectedItem2.progress <= 0.0f || selectedItem2.progress >= 1.0f) {
                            if (selectedItem2.progress >= 1.0f) {
                                statusView.setVisibility(View.VISIBLE);
                                statusView.setTextColor(ResourcesCompat.getColor(durationLabelHolder.resources, R.color.icybluishwhite, durationLabelHolder.theme));
                                statusView.setText(durationLabelHolder.resources.getString(R.string.detail_progress_seen) + " " + selectedItem2.seenDate);
                            } else {
                                statusView.setVisibility(View.GONE);
                            }
                        } else {
                            statusView.setTextColor(ResourcesCompat.getColor(durationLabelHolder.resources, R.color.brownishsalmon, durationLabelHolder.theme));
                            if (TextUtils.isEmpty(durationLabelHolder.formatDuration(selectedItem2))) {
                                statusView.setText(durationLabelHolder.resources.getString(R.string.continue_play));
                            } else {
                                statusView.setText(durationLabelHolder.resources.getString(R.string.continue_play) + " - " + durationLabelHolder.formatDuration(selectedItem2));
                            }
                            statusView.setVisibility(View.VISIBLE);
                        }
                    }
                    TextView castView = (TextView) durationLabelHolder.itemView.findViewById(R.id.d2g_row_cast);
                    if (castView != null) {
                        // LinkMovementMethod lets links inside the credits respond to taps. Links
                        // are coloured dim_blue_grey_two.
                        castView.setMovementMethod(LinkMovementMethod.getInstance());
                        castView.setLinkTextColor(ResourcesCompat.getColor(durationLabelHolder.resources, R.color.dim_blue_grey_two, durationLabelHolder.theme));
                        castView.setTypeface(SpanUtils.typefaceRegular);
                        String castText = "";
                        if (!TextUtils.isEmpty(selectedItem2.credits)) {
                            // The credits become HTML: "De :" turns into a grey label followed by
                            // an opening lighter font tag, and that tag is closed at the end. "De
                            // : X Avec : Y" yields the De label, X in the lighter colour, a line
                            // break, the Avec label and Y in the lighter colour.
                            castText = selectedItem2.credits.replace("De :", "<font color=\"#585B5E\">De :</font> <font color=\"#8D8F92\">") + "</font>";
                            if (castText.contains("Avec :")) {
                                castText = castText.replace("Avec :", "</font><br><font color=\"#585B5E\">Avec :</font> <font color=\"#8D8F92\">");
                            }
                        }
                        // An empty castText still goes through fromHtml, so a missing credits
                        // field clears the view.
                        Spannable castSpannable = (Spannable) HtmlUtils.fromHtml(castText);
                        castView.setText(SpanUtils.replaceUrlSpans(castSpannable));
                        castView.setText(castSpannable);
                    }
                    TextView genresView = (TextView) durationLabelHolder.itemView.findViewById(R.id.d2g_row_genre);
                    if (genresView != null) {
                        genresView.setTypeface(SpanUtils.typefaceRegular);
                        genresView.setText(selectedItem2.genre);
                        return;
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e3) {
        }
    }

    @Override
    public final int getItemCount() {
        // Zero rows without a selection; otherwise always the header plus one details row.
        if (this.selectedItem == null) {
            return 0;
        }
        return 2;
    }

    public final void clearSelection() {
        // The count drops to 0, so the full refresh empties the list.
        this.selectedItem = null;
        this.notifyDataSetChanged();
    }

    /**
     * Returns false when mainItem or its contentId is null, because the exception is caught. A
     * null _id against a non-null contentId is also false.
     */
    public final boolean isMainItemId(String _id) {
        boolean equals;
        try {
            equals = this.mainItem.contentId.equals(_id);
        } catch (Exception e) {
            equals = false;
        }
        return equals;
    }

    /**
     * onItemSelected receives the position passed from the header's action click.
     */
    public interface Listener {
        void onHeaderAction();

        void onItemSelected(int i);

        void onBack();
    }
}
