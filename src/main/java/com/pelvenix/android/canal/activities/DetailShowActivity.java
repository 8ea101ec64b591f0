package com.pelvenix.android.canal.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.perso.PersoService;
import com.squareup.picasso.Picasso;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import unnamed.ApiServices;
import unnamed.AppLink;
import unnamed.ContentItem;
import unnamed.DetailPage;
import unnamed.ImageUrlResizer;
import unnamed.ItemRouter;
import unnamed.Program;
import unnamed.RxUtils;

/**
 * The detail page of a content on the phone and tablet (the detail templates of ItemRouter): the
 * page at the link's URLPage, with its title, summary and image, a play button for the program to
 * watch (a film, or on a show or season page the remembered or first episode), the seasons of a
 * show and the episodes of a season. A season opens its own detail page; an episode plays.
 */
public class DetailShowActivity extends AppCompatActivity {

    private static final String EXTRA_ON_CLICK = "extra_on_click";
    private static final String EXTRA_SHOULD_FINISH = "extra_should_finish";

    AppLink onClick;
    /**
     * Passed on by ItemRouter: this page closes when it opens another detail page.
     */
    boolean shouldFinishActivity;
    DetailPage detailPage;
    Subscription detailSubscription;

    private ProgressBar progressBar;
    private TextView errorView;
    private View contentView;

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
        contentView = findViewById(R.id.detail_content);
        findViewById(R.id.detail_play_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(detailPage.selectEpisode());
            }
        });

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
        Program program = page.detail.informations;
        progressBar.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.detail_title)).setText(page.getDisplayTitle());
        ((TextView) findViewById(R.id.detail_subtitle)).setText(program.subtitle);
        ((TextView) findViewById(R.id.detail_summary)).setText(program.summary);
        if (!TextUtils.isEmpty(program.imageUrl)) {
            Picasso.with(this).load(ImageUrlResizer.resizeImageUrl(program.imageUrl, this, "640x360", false))
                    .into((ImageView) findViewById(R.id.detail_image));
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout itemsView = (LinearLayout) findViewById(R.id.detail_items);
        itemsView.removeAllViews();
        List<ContentItem> seasons = page.getDetailItems();
        if (seasons != null) {
            for (final ContentItem season : seasons) {
                addRow(inflater, itemsView, season.title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ItemRouter.getInstance().route(DetailShowActivity.this, season, shouldFinishActivity);
                        if (shouldFinishActivity) {
                            finish();
                        }
                    }
                });
            }
        }
        List<Program> episodes = page.getEpisodeList();
        if (episodes != null) {
            for (final Program episode : episodes) {
                addRow(inflater, itemsView, episode.subtitle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        play(episode);
                    }
                });
            }
        }
    }

    private static void addRow(LayoutInflater inflater, LinearLayout parent, String text, View.OnClickListener listener) {
        Button row = (Button) inflater.inflate(R.layout.item_detail_show_row, parent, false);
        row.setText(text);
        row.setOnClickListener(listener);
        parent.addView(row);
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
