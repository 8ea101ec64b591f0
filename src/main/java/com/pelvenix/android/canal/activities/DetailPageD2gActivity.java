package com.pelvenix.android.canal.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.fragments.player.ExoplayerFragment;

import java.io.File;
import java.util.ArrayList;

import unnamed.ApiManager;
import unnamed.DetailPageAdapter;
import unnamed.DownloadItem;

/**
 * The offline page of a downloaded item, opened from the downloads list: it plays the item's file
 * from the device (basePath + the path of its URL, where DownloadController wrote it), without
 * the network. Below the player, DetailPageAdapter shows the item's header and details row.
 */
public class DetailPageD2gActivity extends AppCompatActivity implements DetailPageAdapter.Listener {

    public static final String EXTRA_CONTENT_ID = "extra_content_id";

    ExoplayerFragment player;

    DetailPageAdapter adapter;

    private DownloadItem selectedItem;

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
        ArrayList<DownloadItem> episodes = new ArrayList<>();
        episodes.add(item);
        adapter = new DetailPageAdapter(false, false, 0, episodes, item, 0, this);
        RecyclerView list = (RecyclerView) findViewById(R.id.detail_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        onItemSelected(0);
    }

    @Override
    public void onHeaderAction() {
        play(selectedItem);
    }

    @Override
    public void onItemSelected(int i) {
        selectedItem = adapter.episodes.get(i);
        adapter.setSelectedItem(selectedItem);
        play(selectedItem);
    }

    @Override
    public void onBack() {
        finish();
    }

    private void play(DownloadItem item) {
        player.playUrl(item.basePath + File.separator + Uri.parse(item.url).getPath(), 0, item.title);
    }

    @Override
    protected void onPause() {
        player.pause();
        super.onPause();
    }
}
