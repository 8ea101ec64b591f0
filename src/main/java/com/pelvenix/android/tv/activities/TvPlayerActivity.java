/*
 * Hosts either the live player or the on-demand player, chosen from the intent. Factory intents
 * come in three shapes: "extra_program" for live, "extra_content_id" with full on-demand
 * parameters, or a page URL alone. Launcher intents carry a live channel id, which is looked up in
 * the cache, or an on-demand id, whose content page is fetched and parsed before the player is
 * built. The current playerFragment receives key events and back presses and is used in the
 * pause-time background-playback decision. Tracking runs between onResume and onPause.
 */
package com.pelvenix.android.tv.activities;

import com.pelvenix.android.canal.R;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;

import org.json.JSONObject;

import unnamed.AppLink;
import unnamed.CacheManager;
import unnamed.ChannelModel;
import unnamed.DetailPage;
import unnamed.HttpClient;
import unnamed.MenuTreeManager;
import unnamed.OmnitureTracker;
import unnamed.PassAuth;
import unnamed.Program;
import unnamed.ToastHelper2;
import unnamed.TvLauncherHelper;
import unnamed.TvLiveFragment;
import unnamed.TvPlayerFragment;

/**
 * Activity hosting the live and on-demand players
 */
public class TvPlayerActivity extends RemoteActivity {

    /**
     * Only this factory sets "extra_program", which sends handleIntent down the live branch.
     */
    public static Intent createProgramIntent(Context context, ChannelModel.Program program, AppLink onClickPage, boolean startOver) {
        Intent intent = new Intent(context, TvPlayerActivity.class);
        intent.putExtra("extra_program", program);
        intent.putExtra("extra_on_click_page", onClickPage);
        intent.putExtra("extra_start_over", startOver);
        return intent;
    }

    /**
     * The title comes from the detail page and everything else from the program. The start
     * position is passed through as the player's start time.
     */
    public static Intent createVodIntent(Context context, DetailPage content, Program program, long startPosition) {
        String title = content.getDetailTitleOrEmpty();
        String subtitle = program.getSubtitle();
        return createIntentFromParams(context,
                program.contentId,
                program.urlPage,
                title,
                subtitle,
                program.csa,
                startPosition,
                program.duration,
                program.imageUrl,
                program.urlMedias
        );
    }

    /**
     * putExtra stores the "extra_content_id" key even when contentId is null, so every intent from
     * this method takes the content-id branch in handleIntent. A missing csa later reads as 0.
     */
    public static Intent createIntentFromParams(Context context, String contentId, String urlPage,
                                                String title, String subtitle,
                                                int csa, long position, long duration,
                                                String image, String urlMedias) {
        Intent intent = new Intent(context, TvPlayerActivity.class);
        intent.putExtra("extra_content_id", contentId);
        intent.putExtra("extra_url_page", urlPage);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_subtitle", subtitle);
        intent.putExtra("extra_csa", csa);
        intent.putExtra("extra_start_time", position);
        intent.putExtra("extra_duration", duration);
        intent.putExtra("extra_url_image", image);
        intent.putExtra("extra_url_medias", urlMedias);
        return intent;
    }

    /**
     * Sets neither "extra_program" nor "extra_content_id", so it lands in the last branch, where
     * ids are empty and csa, position and duration are 0.
     */
    public static Intent createPageIntent(Context context, AppLink onClick) {
        Intent intent = new Intent(context, TvPlayerActivity.class);
        intent.putExtra("extra_url_page", onClick.urlPage);
        intent.putExtra("extra_title", onClick.displayName);
        intent.putExtra("extra_url_medias", onClick.urlMedias);
        return intent;
    }

    /**
     * Replaced each time an intent is handled. It stays null until a fragment is committed, and
     * while the on-demand request of the launcher path has not yet produced one.
     */
    TvPlayerFragment playerFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_player);

        // Let the RemoteActivity know that this activity manage repeat
        keyRepeatEnabled = true;

        Intent intent = getIntent();
        handleIntent(intent);
        ToastHelper2.cancelToast();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Intents from the TV launcher go to the else branch, which works from ids instead of
        // extras.
        if (!TvLauncherHelper.isLaunchIntent(intent)) {
            Bundle extras = intent.getExtras();
            // Empty or missing extras finish the activity, since no branch could build a player
            // from them.
            if (extras != null && extras.size() > 0) {
                if (extras != null && !extras.isEmpty()) {

                    if (extras.containsKey("extra_program")) {
                        ChannelModel.Program program = extras.getParcelable("extra_program");
                        AppLink onClickModel = extras.getParcelable("extra_on_click_page");
                        boolean fromStartOver = extras.getBoolean("extra_start_over");

                        playerFragment = TvLiveFragment.newInstance(program, onClickModel, fromStartOver);
                        getSupportFragmentManager().beginTransaction().replace(R.id.playerContainer, playerFragment).commit();

                        String page = "Regarder Live";
                        String title = program.getTitle();
                        // isAiring is "true" only when the program has a status and that status
                        // reports it is on air; a null status gives "false".
                        String isAiring = program.status != null && program.status.isOnAir() ? "true" : "false";
                        OmnitureTracker.trackProgram(this, page, "Live", String.valueOf(program.channelId), title, isAiring);

                    } else if (extras.containsKey("extra_content_id")) {
                        String contentId = extras.getString("extra_content_id");
                        String urlPage = extras.getString("extra_url_page");
                        String title = extras.getString("extra_title");
                        String subtitle = extras.getString("extra_subtitle");
                        int csa = extras.getInt("extra_csa", 0);
                        long startTime = extras.getLong("extra_start_time");
                        long duration = extras.getLong("extra_duration");
                        String image = extras.getString("extra_url_image");
                        String urlMedias = extras.getString("extra_url_medias");

                        playerFragment = TvPlayerFragment.newInstance(contentId, urlPage, title, subtitle, csa, startTime, duration, image, urlMedias);
                        getSupportFragmentManager().beginTransaction().replace(R.id.playerContainer, playerFragment).commit();

                        OmnitureTracker.trackProgram(this, "Regarder ALD", "ALD", "0", title, "true");
                    } else {
                        String urlPage = extras.getString("extra_url_page");
                        String title = extras.getString("extra_title");

                        // Page-only intents get empty ids and zero csa, start time and duration;
                        // only the page URL, title and media URL are passed on.
                        playerFragment = TvPlayerFragment.newInstance("", urlPage, title, "", 0, 0, 0, "", extras.getString("extra_url_medias"));
                        getSupportFragmentManager().beginTransaction().replace(R.id.playerContainer, playerFragment).commit();

                        OmnitureTracker.trackProgram(this, "Regarder ALD", "ALD", "0", title, "false");
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            // A channel id above 0 takes priority over the on-demand id. When neither is usable,
            // no fragment is committed and the activity stays open with an empty container.
            int streamingGuideId = TvLauncherHelper.getLiveChannelId(intent);
            String programId = TvLauncherHelper.getVodId(intent);

            // The SDK is initialised for each launcher intent, before either branch runs.
            PassAuth.initSdk(this);

            if (streamingGuideId > 0) {

                // The live program must already be cached; if it is not, the activity finishes.
                ChannelModel.Program program = CacheManager.getInstance(this).cache.getProgramById(streamingGuideId);

                if (program != null) {
                    playerFragment = TvLiveFragment.newInstance(program, null, false);
                    getSupportFragmentManager().beginTransaction().replace(R.id.playerContainer, playerFragment).commit();
                } else {
                    finish();
                }

            } else if (!TextUtils.isEmpty(programId)) {

                // Start loading of the vod content page
                HttpClient httpClient = new HttpClient();

                // Both placeholders in the template from resources are filled: the menu session
                // goes in place of {cmsToken}, and the launcher id in place of {productId}.
                final String url = getString(R.string.startup_content_id)
                        .replace("{cmsToken}", MenuTreeManager.getMenuSession(this))
                        .replace("{productId}", programId);

                httpClient.sendSync(this, true, url, null, null, 1, new HttpClient.ResponseListener() {

                    // Shared between the callbacks: onComplete fills it and onSuccess reads it.
                    DetailPage content;

                    @Override
                    public void onNetworkUnavailable() {
                        finish();
                    }

                    @Override
                    public void onSuccess(byte[] result) {
                        // onSuccess reads only content, which only onComplete assigns, so a player
                        // is built only if onComplete has already parsed the body. A null content,
                        // detail or informations block finishes the activity.
                        if (content != null && content.detail != null && content.detail.informations != null) {
                            playerFragment = TvPlayerFragment.newInstance(
                                    content.getDetailKeyOrEmpty(),
                                    url,
                                    content.detail.informations.title,
                                    content.detail.informations.subtitle,
                                    content.detail.informations.csa,
                                    0,
                                    0,
                                    content.detail.informations.getImageUrl(TvPlayerActivity.this, "320x180"),
                                    content.detail != null && content.detail.informations != null ? content.detail.informations.urlMedias : null
                            );
                            getSupportFragmentManager().beginTransaction().replace(R.id.playerContainer, playerFragment).commit();
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] result) {
                        finish();
                    }

                    @Override
                    public void onComplete(byte[] result) {
                        try {
                            // new String(result) decodes the body with the platform default
                            // charset.
                            JSONObject jsonObject = new JSONObject(new String(result));
                            // content is created before parsing. If JSONObject fails, it stays
                            // null. If populateFromJson fails, it is reset to null.
                            content = new DetailPage();
                            DetailPage.populateFromJson(content, jsonObject);
                        } catch (Exception e) {
                            content = null;
                        }
                    }
                });

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        OmnitureTracker.trackActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        OmnitureTracker.endTracking();

        // Applies only on API 21 and later, and only once a fragment exists. If playback is
        // running and visible-behind is granted, the controls are hidden and playback continues;
        // if it is refused, playback is paused with false. When nothing is playing, any
        // visible-behind request is released.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && playerFragment != null) {
            if (playerFragment.player.isPlaying()) {
                if (requestVisibleBehind(true)) {
                    playerFragment.hideControls();
                } else {
                    playerFragment.pausePlayback(false);
                }
            } else {
                requestVisibleBehind(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance at back; the activity closes only when there is no
        // fragment or the fragment does not consume the press.
        boolean consumed = playerFragment != null && playerFragment.onBackPressed();
        if (!consumed) {
            super.onBackPressed();
        }
    }

    @Override
    public void onVisibleBehindCanceled() {
        // When the system withdraws visible-behind, playback is paused with true before the
        // default handling runs.
        playerFragment.pausePlayback(true);
        super.onVisibleBehindCanceled();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (playerFragment != null) {
            // Every key event is forwarded to the fragment and still dispatched normally
            // afterwards; the fragment cannot stop default handling from here.
            playerFragment.handleKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }
}
