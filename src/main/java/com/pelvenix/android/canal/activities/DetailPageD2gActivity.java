package com.pelvenix.android.canal.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.fragments.player.ExoplayerFragment;

import java.io.File;

import unnamed.ApiManager;
import unnamed.DownloadItem;

/**
 * The offline page of a downloaded item, opened from the downloads list: it plays the item's file
 * from the device (basePath + the path of its URL, where DownloadController wrote it), without
 * the network.
 */
public class DetailPageD2gActivity extends AppCompatActivity {

    public static final String EXTRA_CONTENT_ID = "extra_content_id";

    ExoplayerFragment player;

    public static void start(Activity activity, DownloadItem item) {
        Intent intent = new Intent(activity, DetailPageD2gActivity.class);
        intent.putExtra(EXTRA_CONTENT_ID, item.contentId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_page_d2g);

        player = (ExoplayerFragment) getSupportFragmentManager().findFragmentById(R.id.player_container);
        if (player == null) {
            player = new ExoplayerFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.player_container, player).commitNow();
        }
        // The store holds the item as the download left it; an unknown id closes the page.
        DownloadItem item = ApiManager.getInstance(this).client.store.loadStream(getIntent().getStringExtra(EXTRA_CONTENT_ID));
        if (item == null) {
            finish();
            return;
        }
        player.playUrl(item.basePath + File.separator + Uri.parse(item.url).getPath(), 0, item.title);
    }

    @Override
    protected void onPause() {
        player.pause();
        super.onPause();
    }
}
