/*
 * Binds a now-playing card from its root view and wires two click handlers that read the host
 * MainActivity's media session. Tapping the card opens PlayerActivity in a new task, with either
 * live extras (an EPG id) or VOD extras copied from mediaSessionInfo. Tapping the play/pause text
 * sends a pause or play command through that session. When the activity reports no connection, the
 * handlers send no session data, and the card tap opens the player with only its action set.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvenix.android.canal.MainActivity;
import com.pelvenix.android.canal.activities.PlayerActivity;

@SuppressWarnings({"SameParameterValue", "WeakerAccess"})
public final class ProgramViewHolder {

    public final View rootView;
    public final View footerView;
    public final Context context;

    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView playPauseView;

    public final ImageView imageView;
    public final ProgressBar progressBar;
    public final ProgressBar secondaryProgressBar;

    public ProgramViewHolder(MainActivity activity, View rootView, View footerView) {
        this.rootView = rootView;
        this.footerView = footerView;
        this.context = activity;

        titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setTypeface(SpanUtils.typefaceRegular);
        subtitleView = (TextView) rootView.findViewById(R.id.card_subtitle);
        subtitleView.setTypeface(SpanUtils.typefaceItalic);
        playPauseView = (TextView) rootView.findViewById(R.id.now_playing_play_pause);
        playPauseView.setTypeface(SpanUtils.typefaceBold);

        imageView = (ImageView) rootView.findViewById(android.support.design.R.id.image);

        progressBar = (ProgressBar) rootView.findViewById(R.id.now_playing_progress);
        secondaryProgressBar = (ProgressBar) rootView.findViewById(R.id.now_playing_secondary_progress);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent startIntent = new Intent(context, PlayerActivity.class);
                // From Android 7.0 (API 24) the player is opened adjacent to the current window in
                // multi-window mode; LAUNCH_ADJACENT is paired with NEW_TASK, which it needs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT | Intent.FLAG_ACTIVITY_NEW_TASK);
                else
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startIntent.setAction("INTENT_MEDIA_SESSION");
                if (activity != null && activity.mediaSessionConnected) {
                    if (activity.mediaSessionInfo.isLive) {
                        // Any exception while converting epgId leaves the extra at 0.
                        int epgId = 0;
                        try {
                            epgId = Integer.valueOf(activity.mediaSessionInfo.epgId);
                        } catch (Exception ignored) {
                        }
                        startIntent.putExtra("INTENT_ISLIVE", true);
                        startIntent.putExtra("INTENT_EPGID", epgId);
                    } else {
                        // VOD extras copy the session fields one to one; the CSA extra is always
                        // 0, and startTime is also sent under INTENT_STARTTIME below.
                        startIntent.putExtra("INTENT_ISLIVE", false);
                        startIntent.putExtra("INTENT_VOD_TITLE", activity.mediaSessionInfo.vodTitle);
                        startIntent.putExtra("INTENT_VOD_SUBTITLE", activity.mediaSessionInfo.vodSubtitle);
                        startIntent.putExtra("INTENT_VOD_CSA", 0);
                        startIntent.putExtra("INTENT_VOD_DURATION", activity.mediaSessionInfo.vodDuration);
                        startIntent.putExtra("INTENT_VOD_URLIMAGE", activity.mediaSessionInfo.vodUrlImage);
                        startIntent.putExtra("INTENT_VOD_URLPAGE", activity.mediaSessionInfo.vodUrlPage);
                        startIntent.putExtra("INTENT_VOD_URLMEDIAS", activity.mediaSessionInfo.vodUrlMedias);
                        startIntent.putExtra("INTENT_VOD_STARTTIME", activity.mediaSessionInfo.startTime);
                    }
                    startIntent.putExtra("INTENT_STARTTIME", activity.mediaSessionInfo.startTime);
                }
                // context is the activity passed to the constructor.
                context.startActivity(startIntent);
            }
        });
        playPauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (activity != null && activity.mediaSessionConnected) {
                    // Only the exact state PLAYING sends pause; every other value sends play.
                    if (activity.mediaSessionInfo.playerState.equals("PLAYING"))
                        activity.mediaSessionInfo.sendCommand(JsonTemplates.buildActionJson("pause"));
                    else
                        activity.mediaSessionInfo.sendCommand(JsonTemplates.buildActionJson("play"));
                }
            }
        });
    }
}
