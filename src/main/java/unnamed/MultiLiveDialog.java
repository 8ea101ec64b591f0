/*
 * Lets the user pick several live channels from a horizontal list, then opens a multi-player
 * screen with the chosen channel ids. newInstance puts the page URL and a player-mode flag into
 * the arguments and shows the dialog. onViewCreated reads them and loads the page setup off the
 * main thread; on success it fills the adapter, texts and button, and on failure it shows the
 * error view. Selection events from the adapter edit selectedIds, which is capped at four, and the
 * confirm button is enabled from two ids upward. The back key fades the view and dismisses after a
 * delay, and onDestroyView cancels both the request and the pending dismiss.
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
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvenix.android.canal.multiplayers.MultiPlayerActivity;
import com.pelvenix.android.tv.ui.TvButtonView;
import com.pelvenix.android.tv.ui.TvProgressBarView;
import com.pelvenix.android.tv.widgets.TvLinearRecyclerView;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MultiLiveDialog extends DialogFragment implements ChannelAdapter3.ChannelListener {

    // MARK - Constantes

    final static String TAG = MultiLiveDialog.class.getSimpleName();

    // MARK - Fields
    private TvLinearRecyclerView recyclerView;

    /**
     * Read from the arguments in onViewCreated and used as the base of the setup request.
     */
    private String pageUrl;

    /**
     * Guards the back-key exit so repeated presses schedule only one delayed dismiss.
     */
    private boolean dismissing = false;

    ChannelSelectionAdapter adapter;

    View contentView;

    View errorView;

    TextView titleView;
    TextView subtitleView;
    TvButtonView confirmButton;
    TvProgressBarView progressBar;

    /**
     * The running setup request; it is unsubscribed on completion, on error and in onDestroyView.
     */
    Subscription subscription;

    /**
     * Chosen channel ids in the order they were picked; passed to the adapter's constructor and to
     * the multi-player intent, and onItemSelected adds no fifth id.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<>();
    private Handler handler = new Handler();

    /**
     * URL and mode travel in the arguments bundle and are read back in onViewCreated; the dialog
     * is already shown when it is returned.
     */
    public static MultiLiveDialog newInstance(FragmentManager fm, @NonNull String pageUrl, boolean playerMode) {
        MultiLiveDialog dialog = new MultiLiveDialog();
        Bundle args = new Bundle();
        args.putString("argument_url_page", pageUrl);
        args.putBoolean("argument_from_player", playerMode);
        dialog.setArguments(args);
        dialog.show(fm, TAG);
        return dialog;
    }

    // MARK - Interface Fragment

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.view_tv_dialog_multilive, container, false);

        contentView = view.findViewById(R.id.content_view);
        progressBar = (TvProgressBarView) view.findViewById(R.id.progressBar);
        errorView = view.findViewById(R.id.error_view);

        titleView = (TextView) view.findViewById(R.id.multilive_title_view);
        subtitleView = (TextView) view.findViewById(R.id.subtitle_view);
        recyclerView = (TvLinearRecyclerView) view.findViewById(R.id.recycler_view);

        // The adapter receives selectedIds, and this fragment receives its click, selection and
        // check callbacks.
        adapter = new ChannelSelectionAdapter(selectedIds);
        adapter.listener = this;

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration(getActivity()));
        recyclerView.setAdapter(adapter);

        confirmButton = (TvButtonView) view.findViewById(R.id.multilive_confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the multi-player screen with the chosen ids; updateConfirmButton keeps the
                // button disabled until at least two are chosen.
                startActivity(MultiPlayerActivity.createIntent(getActivity(), selectedIds, false));
            }
        });

        // Sets the starting button state while selectedIds is still empty, which leaves it
        // disabled.
        updateConfirmButton();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Without a page URL there is nothing to load, so the else branch closes the dialog right
        // away.
        if (args != null && args.containsKey("argument_url_page")) {
            pageUrl = args.getString("argument_url_page");
            // In player mode the content view gets the overlay colour as its background.
            if (args.getBoolean("argument_from_player")) {
                int color = ResourcesCompat.getColor(getResources(), R.color.overlay_video_panel, null);
                contentView.setBackgroundColor(color);
            }

            // Chargement en arrière-plan, résultat traité sur le thread principal
            Observable observable = ApiServices.getCanalService(getActivity())
                    .getMultiLiveSetup(pageUrl + "?get=500")
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread());

            // Each value is cast to FavoritesBanner; its channels become the program list and its
            // texts fill the title, subtitle and button before the progress bar hides and the
            // content fades in.
            subscription = observable.subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    // Both end callbacks release the subscription; onDestroyView does the same for
                    // a request that is still running when the view goes.
                    RxUtils.unsubscribeQuietly(subscription);
                }

                @Override
                public void onError(Throwable e) {
                    RxUtils.unsubscribeQuietly(subscription);

                    ErrorUtils.logError(e);

                    // On failure the progress bar hides and the error view fades in, while the
                    // content view is left as it was.
                    progressBar.setShown(false);
                    errorView.animate().alpha(1);
                }

                @Override
                public void onNext(Object o) {
                    FavoritesBanner banner = (FavoritesBanner) o;
                    ArrayList<ChannelModel.Program> programs = EpgListBuilder.getPrograms(getContext(), banner.channels, banner.getPageTitle(), banner.hasPageOption(), banner.isPageOptionSet());
                    adapter.setItems(programs);

                    titleView.setText(banner.title);
                    subtitleView.setText(banner.text);
                    confirmButton.setText(banner.buttonLink());

                    progressBar.setShown(false);
                    contentView.animate().alpha(1);

                    OmnitureTracker.trackPage(getActivity(), banner, null);
                }
            });

        } else {
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, (R.style.FragmentDialogBlurTheme));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {

        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back is consumed: the whole view fades out and the dialog is dismissed 800
                    // ms later, unless the fragment is already being removed by then. Other keys
                    // return false.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        if (!dismissing) {
                            dismissing = true;
                            getView().animate().alpha(0);

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isRemoving()) dismiss();
                                }
                            }, 800);
                        }

                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the setup request and drops the pending dismiss, so neither touches views after
        // they are destroyed.
        RxUtils.unsubscribeQuietly(subscription);

        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    // Interface ChannelAdapter3.ChannelListener

    @Override
    public final void onItemClick(View view, Object data, int position) {

        // Centres the focused card horizontally: the offset is its left edge minus (half the list
        // width minus half the card width); e.g. list 1000, card 200 and left 600 give 600 - (500
        // - 100) = 200, which moves the card to span 400 to 600.
        View centerView = recyclerView.getFocusedChild();

        if (centerView != null) {
            int centerViewX = centerView.getLeft();
            int centerRecycler = recyclerView.getMeasuredWidth() / 2;
            int centerCard = centerView.getMeasuredWidth() / 2;

            int offset = centerViewX - (centerRecycler - centerCard);
            recyclerView.smoothScrollBy(offset, 0);
        }
    }

    @Override
    public final void onItemSelected(Object data, int position) {

        ChannelModel.Program program = (ChannelModel.Program) data;

        // Toggles the channel. A chosen id is removed by value, since Integer.valueOf selects
        // remove(Object) over remove(int index). Otherwise the id is added, unless four are
        // already chosen, in which case a toast is shown and nothing changes.
        if (selectedIds.contains(program.channelId)) {
            selectedIds.remove(Integer.valueOf(program.channelId));

        } else {
            if (selectedIds.size() == 4) {
                ToastHelper2.showToastById(getContext(), R.string.multilive_max);
                return;
            } else {
                selectedIds.add(program.channelId);
            }
        }

        // Rebinds only that item, passing a payload the adapter can read to update just its
        // selection look.
        adapter.notifyItemChanged(position, "payload_selection");

        updateConfirmButton();
    }

    @Override
    public final void onItemChecked(Object data, int position, boolean isChecked) {
        // A check toggle is handled as a selection, so both routes share the cap and the button
        // update.
        onItemSelected(data, position);
    }

    // MARK - Fonction private

    private void updateConfirmButton() {
        // Enabled from two selected channels upward; zero or one keeps it disabled.
        confirmButton.setEnabled(selectedIds.size() > 1);
    }
}
