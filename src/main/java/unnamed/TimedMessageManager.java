package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * This is a singleton class used to manage a timed clickable message.
 *
 * <pre>
 * It is used as following:
 *
 * 1- Access the instance of the class using {@link #getInstance()},
 * 2- Provide the message timeout value using {@link Record#Record(int, Callback)},
 * 3- Provide a callback to be notified when the message is showing or closed using {@link Record#Record(int, Callback)},
 * 4- Check if the associated callback is the current one using {@link #isCurrent(Callback)},
 * 5- Check if the associated callback is the current or the next one using {@link #isCurrentOrNext(Callback)},
 * 6- Check if there is a showing message and pause it using {@link #pause(Callback)},
 * 7- Resume a paused message using {@link #resume(Callback)}.
 * </pre>
 */
public final class TimedMessageManager {
    /**
     * Class used to store the provided {@link Callback} linked with its timeout value.
     */
    public static final class Record {
        /**
         * Weak reference, so a record does not keep its callback alive. Once the callback is
         * collected, matches() is false and dismiss() does nothing.
         */
        final WeakReference<Callback> callback;

        /**
         * Timeout for the related {@link Callback} in milliseconds,
         * -1 for the short default timeout, -2 for no timeout.
         */
        public int duration;

        /**
         * Set by pause(). While true, no timeout message is queued for this record.
         */
        boolean paused;

        /**
         * Constructor
         *
         * @param sDuration the timeout duration value.
         * @param cb the callback to associated to the current {@link Record}.
         */
        public Record(int sDuration, Callback cb) {
            callback = new WeakReference<>(cb);
            duration = sDuration;
        }

        final boolean matches(Callback cb) {
            // Identity comparison. A null argument never matches, even when the referent has
            // already been collected.
            return (cb != null && callback.get() == cb);
        }
    }

    /**
     * Callback interface used to handle show and dismiss actions.
     */
    public interface Callback {
        /**
         * Called when the message is shown.
         */
        void onShown();

        /**
         * Called when the message is dismissed.
         *
         * @param event the dismiss event, 2 when the timeout expired.
         */
        void onDismissed(int event);
    }

    /**
     * getInstance() creates this lazily without locking, so it relies on being called only from
     * the UI thread.
     */
    private static TimedMessageManager instance;

    /**
     * The object which will be used for synchronized calls.
     */
    public final Object lock = new Object();

    /**
     * Handler used to dismiss timed out messages in the UI thread.
     */
    public final Handler handler;

    /**
     * The record associated with a showing message.
     */
    @Nullable
    public Record current;

    /**
     * The record associated with the next message to be shown.
     */
    @Nullable
    public Record next;

    {
        // Bound to the main looper, so timeouts are handled on the UI thread whichever thread
        // scheduled them.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    // Timeout message
                    case 0:
                        // what 0 is the timeout queued by scheduleTimeout(), carrying the record
                        // as its object.
                        final Record rec = (Record) message.obj;
                        synchronized (lock) {
                            // A record that is no longer current or next is ignored, so a stale
                            // timeout cannot dismiss a message that has been replaced.
                            if ((current == rec) || (next == rec)) {
                                // Dismissed by timeout
                                dismiss(rec, 2);
                            }
                        }
                        return true;
                    default: return false;
                }
            }
        });
    }

    /**
     * Should always be called on UI thread.
     *
     * @return the {@link TimedMessageManager} instance.
     */
    @NonNull
    public static TimedMessageManager getInstance() {
        if (instance == null) {
            instance = new TimedMessageManager();
        }

        return instance;
    }

    /**
     * Constructor
     */
    private TimedMessageManager() { }

    /**
     * Pauses the current message visibility timer, if not already, if the specified callback is associated with it.
     *
     * @param cb the {@link Callback} instance to check.
     */
    @SuppressWarnings("unused")
    public final void pause(final Callback cb) {
        synchronized (lock) {
            if (isCurrentRecord(cb)) {
                // Removing by the record token drops the pending timeout. resume() later queues a
                // new full-length delay, not the time that was left.
                if (!current.paused) {
                    current.paused = true;
                    handler.removeCallbacksAndMessages(current);
                }
            }
        }
    }

    /**
     * Resumes the current message visibility timer, if not already, if the specified callback is associated with it.
     *
     * @param cb the {@link Callback} instance to check.
     */
    @SuppressWarnings("unused")
    public final void resume(final Callback cb) {
        synchronized (lock) {
            if (isCurrentRecord(cb)) {
                if (current.paused) {
                    current.paused = false;
                    scheduleTimeout(current);
                }
            }
        }
    }

    /**
     *
     * Tells whether the passed callback is the same as the one currently active.
     *
     * @param cb the {@link Callback} instance to check.
     * @return true if the callback is associated with the current record.
     */
    @SuppressWarnings("unused")
    public final boolean isCurrent(Callback cb) {
        synchronized (lock) {
            return isCurrentRecord(cb);
        }
    }

    /**
     *
     * Checks whether the associated callback contains the provided target.
     *
     * @param callback the object that contains the callback to check.
     * @return true if the callback is associated with the current record or the next pending record.
     */
    public final boolean isCurrentOrNext(final Callback callback) {
        synchronized (lock) {
            return isCurrentRecord(callback) || isNextRecord(callback);
        }
    }

    /**
     * Brings the next record to be the current one.
     */
    public final void showNext() {
        // Does nothing when nothing is pending. The old current is replaced without being
        // dismissed, and if the promoted callback was collected, current ends up null.
        if (next != null) {
            // Make next the current and reset next
            current = next;
            next = null;

            // Notify the message record that it has been shown
            final Callback callback = current.callback.get();
            if (callback != null) {
                callback.onShown();
            } else {
                current = null;
            }
        }
    }

    /**
     * Closes the message of the provided record, if its callback is still available.
     *
     * @param rec the {@link Record} instance to close.
     * @param event the closing event passed to {@link Callback#onDismissed(int)}.
     *
     * @return true if the message has been closed, false otherwise.
     */
    public final boolean dismiss(final Record rec, final int event) {
        // When the callback is gone, nothing is removed or notified and false is returned.
        final Callback callback = rec.callback.get();

        if (callback != null) {
            // The record's pending timeout is cancelled before notifying, so it cannot fire after
            // this dismissal.
            handler.removeCallbacksAndMessages(rec);
            callback.onDismissed(event);

            return true;
        }

        return false;
    }

    /**
     * Reads current without locking. The public checks and pause/resume call it inside
     * synchronized (lock).
     */
    public final boolean isCurrentRecord(Callback cb) {
        return (current != null && current.matches(cb));
    }

    public final boolean isNextRecord(Callback cb) {
        return (next != null && next.matches(cb));
    }

    /**
     * A duration above 0 is used as is. -1 gives 1500 ms, and 0 or any other negative except -2
     * gives 2750 ms. -2 queues nothing.
     */
    public final void scheduleTimeout(Record rec) {
        // -2 means no timeout
        if (rec.duration != -2) {
            final int delay;

            if (rec.duration > 0) {
                delay = rec.duration;
            } else if (rec.duration == -1) {
                delay = 1500;
            } else {
                delay = 2750;
            }

            // Replaces any earlier timeout for this record, so at most one is queued per record.
            handler.removeCallbacksAndMessages(rec);
            handler.sendMessageDelayed(Message.obtain(handler, 0, rec), delay);
        }
    }
}
