/*
 * Shows a full-screen list of the given programs that slides in over a fading background, with two
 * tabs. One tab holds started programs that can still be restarted, the other holds upcoming ones.
 * onCreateView sets up the list and splits the programs into these two lists. It opens the
 * start-over tab when it is allowed and not empty, and the upcoming tab otherwise. The adapter
 * calls back for tab changes, row focus and item picks, and only a pick on the start-over tab
 * reaches the listener. Tab switches and picks are logged through an event logger that lives from
 * onCreate to onDestroy.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.pelvenix.android.canal.fragments.player.ExoplayerFragment;
import com.pelvenix.android.tv.widgets.TvLinearRecyclerView;

import java.util.ArrayList;

public final class StartOverDialog extends DialogFragment implements ProgramAdapter2.ProgramAdapterListener {
    private View background;
    private PlayerEventLogger eventLogger;
    private ProgramAdapter2 adapter;
    private StartOverListener listener;
    private TvLinearRecyclerView recyclerView;
    private Handler handler;
    /**
     * Position that had focus before the current one; used to tell whether focus moved to a row at
     * a different height.
     */
    private int selectedPosition;
    private ArrayList<ChannelModel.Program> startOverPrograms;
    private ArrayList<ChannelModel.Program> futurePrograms;
    /**
     * True while the start-over tab is showing and false on the upcoming tab; it decides the
     * logged action and whether a pick reaches the listener.
     */
    private boolean nextPage;
    private boolean dismissing;

    /**
     * hasStartOver allows the start-over tab; list holds both started and upcoming programs, which
     * onCreateView splits.
     */
    public static StartOverDialog newInstance(FragmentManager fragmentManager, boolean hasStartOver, @NonNull ArrayList<ChannelModel.Program> list, @NonNull StartOverListener listener) {
        StartOverDialog startOverDialog = new StartOverDialog();
        startOverDialog.listener = listener;
        Bundle arguments = new Bundle();
        arguments.putBoolean("argument_has_start_over", hasStartOver);
        arguments.putParcelableArrayList("argument_startover_programs", list);
        startOverDialog.setArguments(arguments);
        startOverDialog.show(fragmentManager, "TvDialogPlayerStartOver");
        return startOverDialog;
    }

    public StartOverDialog() {
        super();
        this.startOverPrograms = new ArrayList<>();
        this.futurePrograms = new ArrayList<>();
        this.selectedPosition = 0;
        this.nextPage = true;
        this.dismissing = false;
        this.handler = new Handler();
    }

    @Override
    @Nullable
    public final View onCreateView(final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, @Nullable final Bundle bundle) {
        final View inflate = layoutInflater.inflate(R.layout.tv_dialog_start_over, viewGroup, false);
        this.background = inflate.findViewById(R.id.start_over_background);
        (this.recyclerView = (TvLinearRecyclerView)inflate.findViewById(R.id.start_over_recycler_view)).setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.recyclerView.addItemDecoration(new SpacingDecoration(this.getContext()));
        this.recyclerView.setAdapter(this.adapter = new ProgramAdapter2(this));
        this.recyclerView.setFocusIntervalTime(100);
        inflate.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public final boolean onPreDraw() {
                inflate.getViewTreeObserver().removeOnPreDrawListener(this);
                StartOverDialog.this.background.setAlpha(0.0f);
                StartOverDialog.this.recyclerView.setTranslationX(StartOverDialog.this.recyclerView.getWidth());
                StartOverDialog.this.background.animate().alpha(1.0f).setDuration(400L);
                StartOverDialog.this.recyclerView.animate().translationX(0.0f).setDuration(400L);
                return false;
            }
        });
        final Bundle arguments = this.getArguments();
        final boolean hasStartOver = arguments.getBoolean("argument_has_start_over");
        final ArrayList<ChannelModel.Program> parcelableArrayList = arguments.getParcelableArrayList("argument_startover_programs");
        // A program starting exactly at this moment counts as started.
        final long currentTimeMillis = System.currentTimeMillis();
        for (final ChannelModel.Program program : parcelableArrayList) {
            if (program.getStartTime() <= currentTimeMillis) {
                // Started programs still inside the start-over window, most recent first
                final long startTime = program.getStartTime();
                // A program is kept if it started no longer ago than the start-over duration. When
                // it carries start-over data, that data must also say it is available. Example:
                // with a two-hour duration, a program started three hours ago is dropped even if
                // available.
                boolean keep = System.currentTimeMillis() - ExoplayerFragment.getStartOverDuration() <= startTime;
                if (program.startOver != null) {
                    keep = (keep & program.startOver.isAvailable());
                }
                if (!keep) {
                    continue;
                }
                // Inserting at index 0 reverses the input order.
                this.startOverPrograms.add(0, program);
            }
            else {
                // Upcoming programs keep the input order.
                this.futurePrograms.add(program);
            }
        }
        if (hasStartOver && !this.startOverPrograms.isEmpty()) {
            this.adapter.catchupEnabled = true;
            this.onCatchupTabSelected();
        }
        else {
            this.adapter.catchupEnabled = false;
            this.onLiveTabSelected();
        }
        return inflate;
    }

    @Override
    public final void onCreate(@Nullable final Bundle bundle) {
        this.setStyle(1, R.style.TvPlayerDialogTheme);
        super.onCreate(bundle);
        // Must exist before onCreateView, which logs the initial tab choice just like a user
        // press.
        this.eventLogger = new PlayerEventLogger(this.getContext());
    }

    @Override
    public final void onStart() {
        super.onStart();
        final Dialog dialog = this.getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(-1, -1);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public final boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
                    final boolean isBack = keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK;
                    if (isBack) {
                        StartOverDialog.this.dismissWithAnimation();
                    }
                    return isBack;
                }
            });
        }
    }

    @Override
    public final void onDestroy() {
        // Pending events are flushed before the logger is released.
        this.eventLogger.flush();
        this.eventLogger.release();
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public final void onCatchupTabSelected() {
        this.nextPage = true;
        this.adapter.setItems(this.startOverPrograms, true);
        this.eventLogger.logAction("listPreviousPgBtPressed");
    }

    @Override
    public final void onLiveTabSelected() {
        this.nextPage = false;
        this.adapter.setItems(this.futurePrograms, false);
        this.eventLogger.logAction("listNextPgBtPressed");
    }

    /**
     * Scrolls only when the row at the old position is off-screen or sits at a different top than
     * the focused row. Example: a list 1000 high and a focused row 200 high at top 700 give dy =
     * 700 - (500 - 100) = 300, which moves that row to top 400.
     */
    @Override
    public final void onItemSelected(final int n) {
        final View focusedChild = this.recyclerView.getFocusedChild();
        final View viewByPosition = this.recyclerView.getLayoutManager().findViewByPosition(this.selectedPosition);
        if (viewByPosition == null || focusedChild.getTop() != viewByPosition.getTop()) {
            // Keep the focused row vertically centred
            final int dy = focusedChild.getTop() - (this.recyclerView.getMeasuredHeight() / 2 - focusedChild.getMeasuredHeight() / 2);
            this.recyclerView.smoothScrollBy(0, dy);
        }
        this.selectedPosition = n;
    }

    @Override
    public final void onContentSelected(final Object o) {
        final ChannelModel.Program program = (ChannelModel.Program)o;
        final long startTime = program.getStartTime();
        final String action = this.nextPage ? "nextPgBtPressed" : "previousPgBtPressed";
        this.eventLogger.logTimedEvent(action, "5", "6", startTime, true);
        // Only a pick on the start-over tab is forwarded and closes the dialog; a pick on the
        // upcoming tab is only logged with its start time.
        if (this.listener != null && this.nextPage) {
            this.listener.onProgramSelected(program);
            this.dismissWithAnimation();
        }
    }

    /**
     * Fades the background and slides the list right by its width, then dismisses and calls
     * onDismiss after 400 ms, unless the fragment is already being removed.
     */
    public final void dismissWithAnimation() {
        if (!this.dismissing) {
            this.dismissing = true;
            this.background.animate().alpha(0.0f).setDuration(400L);
            this.recyclerView.animate().translationX(this.recyclerView.getWidth()).setDuration(400L);
            this.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (!StartOverDialog.this.isRemoving()) {
                        StartOverDialog.this.dismiss();
                        if (StartOverDialog.this.listener != null) {
                            StartOverDialog.this.listener.onDismiss();
                        }
                    }
                }
            }, 400L);
        }
    }

    /**
     * After a pick, onProgramSelected is called first, then onDismiss once the 400 ms exit ends.
     */
    public interface StartOverListener {
        void onDismiss();

        void onProgramSelected(ChannelModel.Program program);
    }
}
