package com.pelvenix.android.canal.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.perso.PersoService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import unnamed.ApiConfigLoader;
import unnamed.ApiManager;
import unnamed.ApiServices;
import unnamed.AppPreferences;
import unnamed.AppLink;
import unnamed.ContentItem;
import unnamed.ContentItem3;
import unnamed.CoverPage;
import unnamed.DetailAdapter;
import unnamed.DetailPage;
import unnamed.DetailResponse;
import unnamed.DownloadController;
import unnamed.DownloadItem;
import unnamed.DownloadViewHolder;
import unnamed.Episode2;
import unnamed.GridSectionAdapter;
import unnamed.ItemRouter;
import unnamed.NetworkUtils;
import unnamed.Program;
import unnamed.RxUtils;
import unnamed.ScreenUtils;
import unnamed.StreamDatabase;

/**
 * The detail page of a content on the phone and tablet (the detail templates of ItemRouter): the
 * page at the link's URLPage shown by DetailAdapter (header with the play button, description and
 * ratings, a season's episodes, the reviews), then the rows at the page's detailID (a show's
 * seasons, related contents). A link opens its page; an episode or the header's play plays.
 */
public class DetailShowActivity extends AppCompatActivity implements DetailAdapter.DetailListener {

    private static final String EXTRA_ON_CLICK = "extra_on_click";
    private static final String EXTRA_SHOULD_FINISH = "extra_should_finish";
    /** The columns the episodes fill. */
    private static final int COLUMNS = 2;

    AppLink onClick;
    /**
     * Passed on by ItemRouter: this page closes when it opens another detail page.
     */
    boolean shouldFinishActivity;
    DetailPage detailPage;
    Subscription detailSubscription;
    Subscription stratesSubscription;
    Subscription mediasSubscription;
    DetailAdapter adapter;

    /** The page's personal data (resume positions, last-watched episode) came: the rows show it. */
    private final PersoService.PersoReceiver persoReceiver = new PersoService.PersoReceiver() {
        @Override
        public void onPersoChanged(ContentItem3 updatedTile) {
            adapter.notifyDataSetChanged();
        }
    };

    private ProgressBar progressBar;
    private TextView errorView;
    private RecyclerView contentView;

    public static void start(Activity activity, AppLink onClick, boolean shouldFinishActivity) {
        Intent intent = new Intent(activity, DetailShowActivity.class);
        intent.putExtra(EXTRA_ON_CLICK, onClick);
        intent.putExtra(EXTRA_SHOULD_FINISH, shouldFinishActivity);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_show);
        onClick = getIntent().getParcelableExtra(EXTRA_ON_CLICK);
        shouldFinishActivity = getIntent().getBooleanExtra(EXTRA_SHOULD_FINISH, false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_button_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        errorView = (TextView) findViewById(R.id.detail_error);
        contentView = (RecyclerView) findViewById(R.id.detail_content);
        // Episodes and their padding fill the two columns one cell each; every other row spans both.
        GridLayoutManager layoutManager = new GridLayoutManager(this, COLUMNS);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                return type == 50 || type == 60 || type == 61 || type == 70 || type == 71 || type == 100 ? 1 : COLUMNS;
            }
        });
        contentView.setLayoutManager(layoutManager);

        if (onClick == null || TextUtils.isEmpty(onClick.urlPage)) {
            showError(getString(R.string.media_not_available));
        } else {
            toolbar.setTitle(onClick.displayName);
            loadDetail(onClick.urlPage);
        }
    }

    @Override
    protected void onDestroy() {
        RxUtils.unsubscribeQuietly(detailSubscription);
        RxUtils.unsubscribeQuietly(stratesSubscription);
        RxUtils.unsubscribeQuietly(mediasSubscription);
        PersoService.unregisterReceiver(this, persoReceiver);
        super.onDestroy();
    }

    private void loadDetail(String url) {
        detailSubscription = ApiServices.getCanalService(this).getPageDetail(url)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DetailPage>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showError(RxUtils.getErrorMessage(e));
                    }

                    @Override
                    public void onNext(DetailPage page) {
                        showDetail(page);
                    }
                });
    }

    void showDetail(DetailPage page) {
        if (page == null || page.detail == null || page.detail.informations == null) {
            showError(getString(R.string.media_not_available));
            return;
        }
        detailPage = page;
        progressBar.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        // A season page shows its show's seasons as a row (GridSectionAdapter); other pages don't.
        boolean wide = ScreenUtils.isLandscape(this);
        int imageHeight = getResources().getDisplayMetrics().heightPixels;
        // The header's download action: the programme the page plays (shown when it can be downloaded).
        ArrayList<DownloadItem> downloads = new ArrayList<>();
        DownloadItem download = new DownloadItem();
        download.contentId = page.selectEpisode().contentId;
        download.title = page.selectEpisode().title;
        downloads.add(download);
        adapter = page.hasParentShowItems()
                ? new GridSectionAdapter(this, false, wide, imageHeight, downloads, null, 0, this, COLUMNS)
                : new DetailAdapter(this, false, wide, imageHeight, downloads, null, 0, this, COLUMNS);
        adapter.updateScreenWidth(getResources().getConfiguration().screenWidthDp);
        contentView.setAdapter(adapter);
        adapter.setProgram(page, null);
        PersoService.requestPerso(this, page.getPersoUrl(), page.getDetailKeyOrEmpty(), persoReceiver);
        String detailId = page.getDetailId();
        if (!TextUtils.isEmpty(detailId)) {
            // The rows under the page come with their own request; the page shows without them meanwhile.
            stratesSubscription = ApiServices.getCanalService(this).getPageStrates(detailId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<CoverPage>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(CoverPage strates) {
                            adapter.setProgram(detailPage, strates);
                        }
                    });
        }
    }

    private void open(ContentItem item) {
        ItemRouter.getInstance().route(this, item, shouldFinishActivity);
        if (shouldFinishActivity) {
            finish();
        }
    }

    /** Plays an episode card's episode: the page's own episode with the same id. */
    private void play(Episode2 episode) {
        if (detailPage.getEpisodeList() != null) {
            for (Program program : detailPage.getEpisodeList()) {
                if (program.contentId != null && program.contentId.equals(episode.contentId)) {
                    play(program);
                    return;
                }
            }
        }
    }

    @Override
    public void onLinkSelected(ContentItem info) {
        open(info);
    }

    @Override
    public void onItemSelected(ContentItem item) {
        open(item);
    }

    @Override
    public void onItemAction(ContentItem item) {
        open(item);
    }

    @Override
    public void onItemClick(int position, Episode2 episode) {
    }

    @Override
    public void onTitleClick(String title) {
    }

    @Override
    public void onTrackActionSelected(Episode2 item, String key) {
        play(item);
    }

    @Override
    public void onSectionChanged(int index) {
        contentView.smoothScrollToPosition(index);
    }

    @Override
    public void onPrimaryAction() {
        play(detailPage.selectEpisode());
    }

    @Override
    public void onDismiss() {
        finish();
    }

    @Override
    public void onScrollEnd() {
    }

    @Override
    public void onHeaderItemSelected(DownloadViewHolder holder, int index) {
        if (!NetworkUtils.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.thereIsNoInternetConnection), Toast.LENGTH_SHORT).show();
            return;
        }
        final DownloadController client = ApiManager.getInstance(this).client;
        final int requestId = StreamDatabase.nextRequestId();
        client.store.addListListener(new StreamDatabase.ListListener() {
            @Override
            public void onListLoaded(ArrayList<DownloadItem> items, int id) {
                if (id == requestId) {
                    client.store.removeListListener(this);
                    int max = ApiConfigLoader.state.download.maxLocalContents;
                    if (items.size() < max) {
                        download(client, detailPage.selectEpisode());
                    } else {
                        Toast.makeText(DetailShowActivity.this, getString(R.string.toastMaxDownload1) + " " + max + " "
                                + getString(R.string.toastMaxDownload2), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        client.store.requestRefresh(requestId);
    }

    /**
     * Saves the programme's first stream (from its medias page) among the downloads, with the end
     * of its rights, then starts it.
     */
    private void download(final DownloadController client, final Program program) {
        RxUtils.unsubscribeQuietly(mediasSubscription);
        mediasSubscription = ApiServices.getCanalService(this).getPageMedia(program.urlMedias.replace("pfv={FORMAT}", "pfv=hls"))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DetailResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(DetailShowActivity.this, RxUtils.getErrorMessage(e), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(DetailResponse medias) {
                        Program stream = medias.detail.informations;
                        if (stream.videos == null || stream.videos.isEmpty() || !client.enabled) {
                            return;
                        }
                        client.enqueueDownload(program.contentId, program.title, program.subtitle, null, null, 0, 0, false, 0,
                                stream.duration, stream.videos.get(0).videoURL, AppPreferences.getSdcardStoragePath(DetailShowActivity.this));
                        // The end of the rights, in the form the downloads' purge reads.
                        final String endDate = stream.endTime > 0
                                ? new SimpleDateFormat("dd-MM-yyyy \u00e0 HH:mm").format(new Date(stream.endTime * 1000L)) : null;
                        // The store answers enqueueDownload's query, whose answer queues the insert, before
                        // this runs: the end date and the start come after the insert.
                        final Handler main = new Handler();
                        client.store.workerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (endDate != null) {
                                            client.store.setLocationEndDate(program.contentId, endDate);
                                        }
                                        client.startFromUrl(program.contentId);
                                    }
                                });
                            }
                        });
                    }
                });
    }

    @Override
    public void onSecondaryAction() {
    }

    @Override
    public void onTertiaryAction() {
    }

    /**
     * Plays the program from where the user stopped watching it.
     */
    void play(Program program) {
        String title = !TextUtils.isEmpty(program.title) ? program.title : detailPage.getDisplayTitle();
        startActivity(PlayerActivity.createVodIntent(this, program, title,
                PersoService.getResumePosition(program.contentId)));
    }

    private void showError(String message) {
        progressBar.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }
}
