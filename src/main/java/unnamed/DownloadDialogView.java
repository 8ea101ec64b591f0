/*
 * Drives a download dialog for one item: the constructor finds the views, hides pause and warning,
 * sets the title and routes each action to the Callback, while bind() redraws visibility, message,
 * progress and tint from fresh item data and a numeric state. Within bind() the progress fraction
 * sets the views first and the state switch then overwrites message, tint and indeterminate mode.
 * resetState() redraws from the held item alone when an update is missing or belongs to another
 * content id, and a null held item dismisses the dialog instead.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.design.widget.Snackbar;
import android.support.v4.R;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvenix.android.canal.application.App;

public final class DownloadDialogView {
    /**
     * Public so callers can show it; bind() dismisses it when no item is held.
     */
    public final AlertDialog dialog;

    /**
     * Package-visible and replaced by bind() only when the update has the same content id; every
     * click handler reads it at click time, so handlers see the latest item.
     */
    DownloadItem item;
    /**
     * Progress captured at construction and never updated; getProgressText() takes the larger of
     * this and the current item's progress, so the shown percent never drops below the opening
     * value, e.g. opened at 0.4 and updated to 0.3 still sets the bar to 40.
     */
    private final float progress;
    private final ProgressBar progressBar;
    private final TextView messageView;

    private final View pauseView;
    private final View indeterminateView;
    private final View failView;
    private final View warningView;
    private final View contentView;

    private final Resources resources;
    private final Resources.Theme theme;

    /**
     * May be null; every click handler checks it before delegating, so a null listener turns the
     * actions into no-ops.
     */
    final Callback listener;

    final View view;

    public DownloadDialogView(DownloadItem item, AlertDialog dialog, View view, Callback listener) {
        this.item = item;
        this.dialog = dialog;
        this.listener = listener;

        this.resources = view.getContext().getResources();
        this.theme = view.getContext().getTheme();
        this.view = view;

        this.progress = this.item.progress;

        // regular fonts
        final TextView title = (TextView) view.findViewById(R.id.title);
        title.setTypeface(SpanUtils.typefaceRegular);
        title.setText(this.item.title);

        messageView = (TextView) view.findViewById(2131886755);
        messageView.setTypeface(SpanUtils.typefaceRegular);

        // prog
        progressBar = (ProgressBar) view.findViewById(R.id.now_playing_progress);

        // states
        pauseView = view.findViewById(2131886756);
        // Pause and warning start hidden; only bind() or resetState() make them visible again.
        pauseView.setVisibility(View.GONE);
        indeterminateView = view.findViewById(2131886762);
        failView = view.findViewById(2131886758);
        warningView = view.findViewById(2131886760);
        warningView.setVisibility(View.GONE);

        contentView = view.findViewById(2131886753);

        // actions
        final View dismissView = view.findViewById(2131886757);
        final View retryView = view.findViewById(2131886763);
        final View downloadView = view.findViewById(2131886761);
        final View detailsView = view.findViewById(2131886764);
        final View downloadAnalyticsView = view.findViewById(2131886759);

        // Dismiss may show a snackbar instead of reporting dismissal at once: only when the item's
        // stream is not in the client store, a first-playback message is configured, and the item
        // either has both a media pack id and an option id or has type "hapi" or "atg". In that
        // case the listener hears onDismiss only when the snackbar's OK action is pressed.
        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A non-null loadStream result counts as the stream already being stored, which
                // skips the snackbar.
                final boolean present = ApiManager.getInstance(view.getContext()).client.store.loadStream(DownloadDialogView.this.item.contentId) != null; // check for contains
                final String message = ApiConfigLoader.state.download.firstPlaybackMessage;

                if (!present &&
                        !TextUtils.isEmpty(message) &&
                        ((!TextUtils.isEmpty(DownloadDialogView.this.item.mediaPackId) &&
                                !TextUtils.isEmpty(DownloadDialogView.this.item.optionId)) ||
                                DownloadDialogView.this.item.type.equalsIgnoreCase("hapi") ||
                                DownloadDialogView.this.item.type.equalsIgnoreCase("atg"))) {
                    try {
                        // The snackbar is anchored to a view inside this dialog's layout and stays
                        // up until OK is pressed, which is the only path to onDismiss in this
                        // branch.
                        final Snackbar snackbar = Snackbar
                                .make(view.findViewById(2131886754), message, Snackbar.LENGTH_LONG)
                                .setDuration(Snackbar.LENGTH_INDEFINITE) // but we want it to show indefinitely
                                .setAction("OK", new View.OnClickListener() {
                                    @Override
                                    public final void onClick(View v) {
                                        // we delegate listening to the dismiss action
                                        if (DownloadDialogView.this.listener != null) {
                                            DownloadDialogView.this.listener.onDismiss(DownloadDialogView.this.item);
                                        }
                                    }
                                });

                        // The action button and text are looked up by id inside the snackbar
                        // layout; either may be missing, so each is styled only when found.
                        final Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
                        final TextView button = (TextView) snackbarLayout.findViewById(2131886524);

                        if (button != null) {
                            button.setTextColor(Color.WHITE);
                        }

                        final TextView text = (TextView) snackbarLayout.findViewById(2131886523);

                        if (text != null) {
                            text.setTextSize(16f);
                            // Allowing up to 100 lines keeps a long configured message from being
                            // cut off.
                            text.setMaxLines(100);
                        }

                        snackbar.show();
                    } catch (final Exception e) {
                        // we delegate listening to the dismiss action
                        if (DownloadDialogView.this.listener != null) {
                            // Any exception while building, styling or showing the snackbar lands
                            // here, so a failure still reports onDismiss instead of leaving the
                            // tap without effect.
                            DownloadDialogView.this.listener.onDismiss(DownloadDialogView.this.item);
                        }
                    }
                } else {
                    // we delegate listening to the dismiss action
                    if (DownloadDialogView.this.listener != null) {
                        DownloadDialogView.this.listener.onDismiss(DownloadDialogView.this.item);
                    }
                }
            }
        });

        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // we delegate listening to the retry action
                if (DownloadDialogView.this.listener != null) {
                    DownloadDialogView.this.listener.onRetry();
                }
            }
        });

        // Used by the plain download control; the variant below also records an analytics event.
        final View.OnClickListener downloadListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // we delegate listening to the download action
                if (DownloadDialogView.this.listener != null) {
                    DownloadDialogView.this.listener.onDownload(DownloadDialogView.this.item);
                }
            }
        };

        final View.OnClickListener downloadAnalyticsListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // we delegate listening to the download action
                if (DownloadDialogView.this.listener != null) {
                    DownloadDialogView.this.listener.onDownload(DownloadDialogView.this.item);
                    // The event is tracked after onDownload and only when a listener is set, so a
                    // null listener records nothing.
                    App.get(v.getContext()).trackEvent(AnalyticsEvent.Event.event53);
                }
            }
        };

        downloadView.setOnClickListener(downloadListener);
        downloadAnalyticsView.setOnClickListener(downloadAnalyticsListener);

        detailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // we delegate listening to the details action
                if (DownloadDialogView.this.listener != null) {
                    DownloadDialogView.this.listener.onDetails(DownloadDialogView.this.item);
                }
            }
        });
    }

    /**
     * Redraws the dialog for an update. state selects a switch branch below (0, 1, 2, 3, 5, 6 and
     * 7 have branches; any other value keeps the progress-based views), and recoverable only
     * matters together with readyToPlay for the pause view. A null updatedItem or one with a
     * different content id is not applied and the held item is redrawn by resetState().
     */
    public final void bind(DownloadItem updatedItem, int state, boolean recoverable) {
        //  If we do not have an item we dismiss the dialog
        if (this.item != null) {
            if (updatedItem != null) {
                // only an update of the same item is applied, anything else resets the state
                if (updatedItem.contentId.equals(this.item.contentId)) {
                    // Replacing the item here means getProgressText() and later clicks use the new
                    // progress and ids.
                    this.item = updatedItem;
                    // shows content and hides the fail state
                    contentView.setVisibility(View.VISIBLE);
                    failView.setVisibility(View.GONE);

                    // common ui tint color
                    applyTint(ResourcesCompat.getColor(resources, 2131689596, theme));

                    // Pause appears only when the item is ready to play and the caller marks it
                    // recoverable; resetState() checks readyToPlay alone.
                    if (this.item.readyToPlay && recoverable) {
                        pauseView.setVisibility(View.VISIBLE);
                    } else {
                        pauseView.setVisibility(View.GONE);
                    }

                    //  sets the message and progress visibility from the download progress
                    if (this.item.progress <= 0.0f) {
                        // Progress is a fraction: 0 or less only shows the bar, values in (0, 1)
                        // show the downloading message, and exactly 1 shows the completed message
                        // with the bar hidden. A value above 1 matches neither branch and leaves
                        // message and bar as they were.
                        progressBar.setVisibility(View.VISIBLE);
                    } else if (this.item.progress > 0f && this.item.progress <= 1.0f) {
                        if (this.item.progress >= 1.0f) {
                            // download complete
                            if (!TextUtils.isEmpty(this.item.locationEndDate)) {
                                // With an end date it is appended after a space to the string
                                // resource; otherwise a different string resource is shown alone.
                                messageView.setText(resources.getString(2131362142) + " " + this.item.locationEndDate);
                            } else {
                                messageView.setText(resources.getString(2131362092));
                            }

                            // download complete common ui tint color
                            applyTint(ResourcesCompat.getColor(resources, 2131689595, theme));

                            progressBar.setVisibility(View.INVISIBLE);
                        } else {
                            // downloading
                            if (!TextUtils.isEmpty(getProgressText())) {
                                // getProgressText() is evaluated twice here, and each call also
                                // sets the bar's progress; the suffix is joined with " - " only
                                // when non-empty.
                                messageView.setText(resources.getString(2131362349) + " - " + getProgressText());
                            } else {
                                messageView.setText(resources.getString(2131362349));
                            }

                            progressBar.setVisibility(View.VISIBLE);

                            // common ui tint color
                            applyTint(ResourcesCompat.getColor(resources, 2131689596, theme));
                        }
                    }

                    // states
                    switch (state) {
                        // The switch runs after the progress block, so its message, tint and
                        // indeterminate setting replace that block's choices; e.g. progress 0.5
                        // with state 1 ends with the state 1 message and an indeterminate bar.
                        // State 0 uses the same message and tint as the progress-1 branch,
                        // whatever the progress is.
                        case 0:
                            indeterminateView.setVisibility(View.GONE);
                            warningView.setVisibility(View.GONE);

                            if (!TextUtils.isEmpty(this.item.locationEndDate))
                                messageView.setText(resources.getString(2131362142) + " " + this.item.locationEndDate);
                            else
                                messageView.setText(resources.getString(2131362092));

                            progressBar.setIndeterminate(false);

                            // download complete common ui tint color
                            applyTint(ResourcesCompat.getColor(resources, 2131689595, theme));
                            break;

                        // States 1 and 3 show the indeterminate view and switch the bar to
                        // indeterminate; state 3 also applies the error tint.
                        case 1:
                            indeterminateView.setVisibility(View.VISIBLE);
                            warningView.setVisibility(View.GONE);

                            messageView.setText(resources.getString(2131362618));

                            progressBar.setIndeterminate(true);

                            // common ui tint color
                            applyTint(ResourcesCompat.getColor(resources, 2131689596, theme));
                            break;

                        // State 2 keeps the indeterminate view visible but a determinate bar, with
                        // the same text as the downloading branch above.
                        case 2:
                            indeterminateView.setVisibility(View.VISIBLE);
                            warningView.setVisibility(View.GONE);

                            if (!TextUtils.isEmpty(getProgressText())) {
                                messageView.setText(resources.getString(2131362349) + " - " + getProgressText());
                            } else {
                                messageView.setText(resources.getString(2131362349));
                            }

                            // common ui tint color
                            applyTint(ResourcesCompat.getColor(resources, 2131689596, theme));
                            progressBar.setIndeterminate(false);
                            break;

                        case 3:
                            indeterminateView.setVisibility(View.VISIBLE);
                            warningView.setVisibility(View.GONE);

                            messageView.setText(resources.getString(2131362694));

                            // error common ui tint color
                            applyTint(ResourcesCompat.getColor(resources, 2131689594, theme));

                            // with this we keep the progress indeterminate
                            progressBar.setIndeterminate(true);
                            break;

                        // State 5 shows the warning with the error tint but the same plain message
                        // as the completed text without an end date.
                        case 5:
                            indeterminateView.setVisibility(View.GONE);
                            warningView.setVisibility(View.VISIBLE);

                            // error common ui tint color
                            applyTint(ResourcesCompat.getColor(resources, 2131689594, theme));

                            messageView.setText(resources.getString(2131362092));

                            progressBar.setIndeterminate(false);
                            break;

                        // State 6 splits on progress like resetState(): nothing downloaded shows
                        // the fail view, partial progress shows the warning with the state 7 text,
                        // and 1 or more shows the completed text with the success tint. The error
                        // tint applied first is overwritten in that last case.
                        case 6:
                            indeterminateView.setVisibility(View.GONE);

                            // error common ui tint color
                            applyTint(ResourcesCompat.getColor(resources, 2131689594, theme));

                            //  whether we haven't downloaded the item at all
                            if (this.item.progress <= 0.0f) {
                                warningView.setVisibility(View.GONE);
                                failView.setVisibility(View.VISIBLE);

                                progressBar.setVisibility(View.INVISIBLE);

                                applyTint(ResourcesCompat.getColor(resources, 2131689594, theme));
                            } else if (this.item.progress > 0.0f && this.item.progress < 1.0f) {
                                // encountered error state in mid download, we enable retry status UI

                                warningView.setVisibility(View.VISIBLE);
                                failView.setVisibility(View.GONE);

                                progressBar.setVisibility(View.VISIBLE);

                                if (TextUtils.isEmpty(getProgressText())) {
                                    messageView.setText(resources.getString(2131362561));
                                } else {
                                    messageView.setText(resources.getString(2131362561) + " - " + getProgressText());
                                }

                                applyTint(ResourcesCompat.getColor(resources, 2131689594, theme));
                            } else {
                                // download is complete despite the error status

                                warningView.setVisibility(View.GONE);
                                failView.setVisibility(View.GONE);

                                if (!TextUtils.isEmpty(this.item.locationEndDate)) {
                                    messageView.setText(resources.getString(2131362142) + " " + this.item.locationEndDate);
                                } else {
                                    messageView.setText(resources.getString(2131362092));
                                }

                                progressBar.setVisibility(View.INVISIBLE);

                                // download complete common ui tint color
                                applyTint(ResourcesCompat.getColor(resources, 2131689595, theme));
                            }
                            break;

                        // State 7 matches the partial branch of state 6 but leaves fail view and
                        // bar visibility as earlier steps set them.
                        case 7:
                            indeterminateView.setVisibility(View.GONE);
                            warningView.setVisibility(View.VISIBLE);

                            // error common ui tint color
                            applyTint(ResourcesCompat.getColor(resources, 2131689594, theme));

                            if (TextUtils.isEmpty(getProgressText())) {
                                messageView.setText(resources.getString(2131362561));
                            } else {
                                messageView.setText(resources.getString(2131362561) + " - " + getProgressText());
                            }

                            progressBar.setIndeterminate(false);
                            break;

                        default:
                            break;
                    }
                } else {
                    // An update for another content id is not applied; the held item is redrawn
                    // instead.
                    resetState();
                }
            } else {
                resetState();
            }
        } else {
            // With no held item there is nothing to draw, so the dialog is closed if present.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Builds the remaining-time style suffix and, as a side effect, sets the bar to the whole
     * percent. Example: duration 5,400,000 ms gives 90 minutes (integer division). Progress 0.5
     * gives percent 50 and 50 * 90 / 100 = 45. For items with a license URL and key, or provider
     * "hapi"/"atg", progress is squared first: 25 * 90 / 100 = 22. A result of 0 or less returns
     * an empty string; a result of exactly 1 uses a different string resource from larger values.
     */
    private String getProgressText() {
        // item.duration is read as milliseconds; durations under 60000 give 0 minutes and so
        // always an empty suffix.
        final int total = item.duration / 60000; // convert to minutes
        final float progress = this.progress > item.progress ? this.progress : item.progress;

        int percent = (int) (progress * 100);
        int next = percent;

        if ((!TextUtils.isEmpty(item.mediaPackId) &&
                !TextUtils.isEmpty(item.optionId)) ||
                item.type.equalsIgnoreCase("hapi") ||
                item.type.equalsIgnoreCase("atg"))
            next = (int) (((progress * progress) * 100));

        // The bar gets the unsquared percent even when the minute count uses the squared value, so
        // for squared items progress 0.5 sets the bar to 50 while the text counts 25 percent of
        // the minutes.
        progressBar.setProgress(percent);

        // Integer math truncates: 30 minutes at 3 percent gives 90 / 100 = 0, which returns an
        // empty string.
        int percUpToDash = (next * total) / 100;

        if (percUpToDash <= 0) {
            return "";
        } else if (percUpToDash <= 1) {
            return percUpToDash + " " + resources.getString(R.string.d2g_minuteDownloaded);
        } else {
            return percUpToDash + " " + resources.getString(R.string.d2g_minutesDownloaded);
        }
    }

    /**
     * Tints the message text, progress drawable and indeterminate drawable with one color using
     * SRC_ATOP; an exception on the indeterminate drawable is swallowed so the text and progress
     * tint still stand.
     */
    private void applyTint(int color) {
        messageView.setTextColor(color);

        DrawableCompat.setTint(progressBar.getProgressDrawable(), color);
        DrawableCompat.setTintMode(progressBar.getProgressDrawable(), PorterDuff.Mode.SRC_ATOP);
        try {
            DrawableCompat.setTint(progressBar.getIndeterminateDrawable(), color);
            DrawableCompat.setTintMode(progressBar.getIndeterminateDrawable(), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
        }
    }

    /**
     * Redraws from the held item alone. It starts with the error tint and a determinate bar, then
     * picks one of three layouts by progress: 0 or less shows the fail view with an empty message,
     * (0, 1) shows the warning with the state 7 text, and 1 or more shows pause and the completed
     * text with the success tint.
     */
    private void resetState() {
        // error common ui tint color
        applyTint(ResourcesCompat.getColor(resources, 2131689594, theme));

        progressBar.setIndeterminate(false);

        // This readyToPlay choice is overridden below: the first branch hides pause and the last
        // shows it, so it only stands for partial progress.
        if (this.item.readyToPlay) {
            this.pauseView.setVisibility(View.VISIBLE);
        } else {
            this.pauseView.setVisibility(View.GONE);
        }

        //  whether we haven't downloaded the item at all
        if (this.item.progress <= 0.0f) {
            contentView.setVisibility(View.VISIBLE);
            pauseView.setVisibility(View.GONE);
            warningView.setVisibility(View.GONE);
            failView.setVisibility(View.VISIBLE);

            indeterminateView.setVisibility(View.GONE);
            progressBar.setVisibility(View.INVISIBLE);
            messageView.setText("");
        } else if (this.item.progress > 0.0f && this.item.progress < 1.0f) {
            // partially downloaded, we enable retry status UI
            contentView.setVisibility(View.VISIBLE);
            warningView.setVisibility(View.VISIBLE);
            failView.setVisibility(View.GONE);

            indeterminateView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(getProgressText())) {
                messageView.setText(resources.getString(2131362561));
            } else {
                messageView.setText(resources.getString(2131362561) + " - " + getProgressText());
            }
        } else {
            // download is complete
            contentView.setVisibility(View.VISIBLE);

            pauseView.setVisibility(View.VISIBLE);
            warningView.setVisibility(View.GONE);
            failView.setVisibility(View.GONE);

            indeterminateView.setVisibility(View.GONE);
            progressBar.setVisibility(View.INVISIBLE);

            // download complete common ui tint color
            applyTint(ResourcesCompat.getColor(resources, 2131689595, theme));

            if (!TextUtils.isEmpty(this.item.locationEndDate)) {
                messageView.setText(resources.getString(2131362142) + " " + this.item.locationEndDate);
            } else {
                messageView.setText(resources.getString(2131362092));
            }
        }
    }

    //  dialog view callback
    public interface Callback {
        /**
         * Retry passes no item, unlike the other callbacks.
         */
        void onRetry();

        void onDownload(DownloadItem item);

        void onDetails(DownloadItem item);

        /**
         * Called either directly on the dismiss tap or from the snackbar's OK action.
         */
        void onDismiss(DownloadItem item);
    }
}
