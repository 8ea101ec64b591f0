package unnamed;

import android.content.Context;

import com.crashlytics.android.answers.AnalyticsEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Player event log of the TV players and the start-over picker. Events are kept in order and sent
 * through PlayerAnalytics when flushed; release drops the ones not sent.
 */
public final class PlayerEventLogger {
    private final List<AnalyticsEvent> pending = new ArrayList<>();

    public PlayerEventLogger(Context context) {
    }

    /**
     * An event of an on-demand playback: the content of the session, the player kind and the
     * position in ms, with an optional extra value (an error code...).
     */
    public void logEvent(String event, DetailResponse session, String playerType, long position, String extra) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent(event)
                .put("Player Type", playerType)
                .put("Position", String.valueOf(position));
        if (session != null && session.detail != null && session.detail.informations != null) {
            analyticsEvent.put("Content ID", session.detail.informations.contentId);
        }
        if (extra != null) {
            analyticsEvent.put("Extra", extra);
        }
        add(analyticsEvent);
    }

    /**
     * An event at a time (ms): player kind, stream kind, and whether the time is a live one.
     */
    public void logTimedEvent(String event, String playerType, String streamType, long time, boolean live) {
        add(new AnalyticsEvent(event)
                .put("Player Type", playerType)
                .put("Stream Type", streamType)
                .put(live ? "Timestamp" : "Position", String.valueOf(time)));
    }

    /**
     * An event of a live programme at a timestamp (ms), with an optional programme description.
     */
    public void trackProgramEvent(String event, ChannelModel.Program program, long timestamp, String programJson) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent(event)
                .put("Player Type", "5")
                .put("Timestamp", String.valueOf(timestamp));
        if (program != null) {
            analyticsEvent.put("Channel ID", String.valueOf(program.channelId))
                    .put("Program ID", String.valueOf(program.id));
        }
        if (programJson != null) {
            analyticsEvent.put("Program", programJson);
        }
        add(analyticsEvent);
    }

    /**
     * A user action without playback data.
     */
    public void logAction(String action) {
        add(new AnalyticsEvent(action));
    }

    private void add(AnalyticsEvent event) {
        synchronized (pending) {
            pending.add(event);
        }
    }

    /**
     * Sends the pending events in the order they were logged.
     */
    public void flush() {
        List<AnalyticsEvent> events;
        synchronized (pending) {
            events = new ArrayList<>(pending);
            pending.clear();
        }
        for (AnalyticsEvent event : events) {
            PlayerAnalytics.sendEvent(event);
        }
    }

    /**
     * Drops the events not sent yet.
     */
    public void release() {
        synchronized (pending) {
            pending.clear();
        }
    }
}
