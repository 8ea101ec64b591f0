/*
 * Shows a content detail page on TV by loading a DetailPage from the AppLink's urlPage into a
 * vertical RecyclerView through ContentAdapter2. It then fetches the page's strates as a CoverPage
 * and refreshes the rows after the first. Personalisation is requested through PersoService when a
 * detail is shown and again one second after each resume. Each perso update calls onDetailReady, a
 * hook that subclasses override. onDestroy releases both subscriptions, the perso receiver and
 * pending handler tasks. Adapter callbacks drive focus scrolling, navigation, playback and the
 * info screen.
 */
package com.pelvenix.android.tv.activities;

import com.pelvenix.android.canal.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvenix.android.canal.perso.PersoService;

import rx.schedulers.Schedulers;

import unnamed.ApiServices;
import unnamed.AppLink;
import unnamed.ContentAdapter2;
import unnamed.ContentItem;
import unnamed.ContentItem3;
import unnamed.CoverPage;
import unnamed.DetailPage;
import unnamed.Navigator;
import unnamed.OmnitureTracker;
import unnamed.PlayerAnalytics;
import unnamed.Program;
import unnamed.RxUtils;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class TvDetailPageActivity extends BaseActivity implements ContentAdapter2.Listener {

    final static String tag = TvDetailPageActivity.class.getSimpleName();

    private TextView messageView;
    private RecyclerView recyclerView;
    ContentAdapter2 adapter;
    DetailPage pageDetail;
    private AppLink clickData;
    private PersoService.PersoReceiver persoReceiver;

    public static Intent createIntent(Context context, AppLink clickData) {
        Intent intent = new Intent(context, TvDetailPageActivity.class);
        intent.putExtra("extra_on_click", clickData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_detail);

        // Read under the same "extra_on_click" key that createIntent and the subclass intent
        // factories write.
        clickData = getIntent().getExtras().getParcelable("extra_on_click");
        recyclerView = (RecyclerView) findViewById(R.id.detail_recycler_view);
        messageView = (TextView) findViewById(R.id.message);

        adapter = createAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Every perso update funnels into onDetailReady, which is empty here and overridden by
        // TvDetailSeasonActivity.
        persoReceiver = new PersoService.PersoReceiver() {
            @Override
            public void onPersoChanged(ContentItem3 updatedTile) {
                onDetailReady();
            }
        };

        // Without click data there is no URL to load, so the error message is shown through
        // showDetail(null).
        if (clickData != null) {
            loadPageDetail(clickData.urlPage);
        } else {
            showDetail(null);
        }
    }

    /**
     * Runs refreshTask on the main thread after a delay; its queue is cleared in onDestroy so no
     * refresh fires on a destroyed screen.
     */
    private Handler handler2 = new Handler();
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshPerso();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        OmnitureTracker.trackActivity(this);
        // Only once a detail has loaded; the first load requests perso itself in showDetail, so
        // this covers returning to the screen, after 1000 ms.
        if (pageDetail != null) {
            handler2.postDelayed(refreshTask, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        RxUtils.unsubscribeQuietly(statesSubscription);
        RxUtils.unsubscribeQuietly(pageDetailSubscription);
        PersoService.unregisterReceiver(this, persoReceiver);
        handler2.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public final void stopRepeating() {
        // Scrolls back to the first row.
        recyclerView.smoothScrollToPosition(0);

    }

    @Override
    public final void onPositionChanged() {
        // Scrolls so that the focused child ends up centred vertically
        View focused = recyclerView.getFocusedChild();
        int focusedTop = focused.getTop();
        int recyclerCenter = recyclerView.getMeasuredHeight() / 2;
        int viewCenter = focused.getMeasuredHeight() / 2;
        // Example: list height 1000, focused view height 200 and top 700 give recyclerCenter 500,
        // viewCenter 100 and delta 400, so the list scrolls 300 and the view spans 400 to 600. It
        // expects a child to hold focus.
        int delta = recyclerCenter - viewCenter;
        recyclerView.smoothScrollBy(0, focusedTop - delta);
    }

    @Override
    public final void onItemClicked(ContentItem contentItem) {
        Navigator.startActivityDestination(this, contentItem.onClick);
    }

    @Override
    public final void onPlayRequested() {
        // Reads the loaded pageDetail and the intent's clickData; the start position comes from
        // PersoService, keyed by the program's contentId.
        Program program = pageDetail.detail.informations;
        Intent playIntent = TvPlayerActivity.createIntentFromParams(this, program.contentId, clickData.urlPage, program.title,
                program.subtitle, program.csa, PersoService.getResumePosition(program.contentId), program.duration,
                program.imageUrl, program.urlMedias);
        startActivity(playIntent);
    }

    @Override
    public void onDetailsRequested() {
        startActivity(TvDetailPageInfoActivity.createInfoIntent(this, pageDetail.detail.informations));
        PlayerAnalytics.sendButton("Detail page", "infos");
    }

    /**
     * Called once in onCreate before any load; subclasses return their own adapter type here.
     */
    protected ContentAdapter2 createAdapter() {
        return new ContentAdapter2((this));
    }

    Subscription pageDetailSubscription;

    protected final void loadPageDetail(final String url) {
        // Cancelling the previous request lets a newer URL, such as an episode clicked in the
        // season screen, replace a load still in flight.
        RxUtils.unsubscribeQuietly(pageDetailSubscription);
        Observable observable = ApiServices.getCanalService(this).getPageDetail(url)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        pageDetailSubscription = observable.subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                // This local shadows the field; showDetail is what stores it on the activity.
                DetailPage pageDetail = (DetailPage) o;
                showDetail(pageDetail);
                OmnitureTracker.trackPage(TvDetailPageActivity.this, pageDetail, null);
            }

            @Override
            public void onCompleted() {
                RxUtils.unsubscribeQuietly(pageDetailSubscription);
            }

            @Override
            public void onError(Throwable e) {
                RxUtils.unsubscribeQuietly(pageDetailSubscription);
                showError(RxUtils.getErrorMessage(e));
            }
        });
    }

    /**
     * A null page shows the reload error; otherwise the page is stored, perso is requested and the
     * adapter is bound before strates are fetched.
     */
    protected void showDetail(@Nullable DetailPage pageDetail) {
        if (pageDetail == null) {
            showError(getString(R.string.error_reloading));
            return;
        }
        this.pageDetail = pageDetail;
        refreshPerso();
        adapter.setData2(pageDetail);
        String detailId = pageDetail.getDetailId();
        // Pages without a detail id never fetch strates, and the adapter keeps only the
        // DetailPage.
        if (detailId == null) {
            return;
        }
        Observable observable = ApiServices.getCanalService(this).getPageStrates(detailId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        statesSubscription = observable.subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                CoverPage coverPage = (CoverPage) o;
                if (coverPage == null) {
                    showError(getString(R.string.error_reloading));
                } else {
                    // Only positions 1 to the strate count are refreshed, leaving position 0
                    // alone; three strates refresh positions 1 to 3.
                    adapter.listing = coverPage;
                    if (coverPage.strates.size() > 0) {
                        adapter.notifyItemRangeChanged(1, coverPage.strates.size());
                    }
                }
                // Tracking runs even when coverPage is null.
                OmnitureTracker.trackPage(TvDetailPageActivity.this, coverPage, null);
            }

            @Override
            public void onCompleted() {
                RxUtils.unsubscribeQuietly(statesSubscription);
            }

            @Override
            public void onError(Throwable e) {
                // A strates failure leaves the already shown detail in place without an error
                // message.
                RxUtils.unsubscribeQuietly(statesSubscription);
            }
        });
    }

    Subscription statesSubscription;

    /**
     * Sets the text and fades the message view to full opacity.
     */
    final void showError(String errorMessage) {
        messageView.setText(errorMessage);
        messageView.animate().alpha(1);
    }

    protected void onDetailReady() {

    }

    /**
     * Does nothing until a detail is shown; results come back through persoReceiver.
     */
    protected final void refreshPerso() {
        if (pageDetail != null) {
            PersoService.requestPerso(this, pageDetail.getPersoUrl(), pageDetail.getDetailKeyOrEmpty(), persoReceiver);
        }
    }
}
