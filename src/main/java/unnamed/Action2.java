/*
 * Abstract base for a pending image load that holds the request settings and only a weak reference
 * to its target, so the target can be garbage collected while the load is in flight.
 * ActionReference links that reference back to its action, so code polling the loader's reference
 * queue can find the action whose target went away. Subclasses supply complete and error, and
 * cancel only sets a flag that other code must check.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

abstract class Action2<T> {
    final Object tag;
    final int errorResId;
    final boolean skipCache;
    final int targetWidth;
    final int targetHeight;
    final String key;
    final Request request;
    boolean cancelled;
    final Drawable errorDrawable;
    final Picasso dispatcher;
    final WeakReference<T> target;
    boolean loaded;

    /**
     * Carries its action so that a reference taken from the queue leads back to the load it
     * belongs to.
     */
    static final class ActionReference<M> extends WeakReference<M> {
        final Action2 action;

        public ActionReference(Action2 action, M referent, ReferenceQueue<? super M> referenceQueue) {
            super(referent, referenceQueue);
            this.action = action;
        }
    }

    Action2(Picasso imageLoader, T target, Request request, int targetWidth, int targetHeight, int errorResId, Drawable errorDrawable, String key, Object tag, boolean skipCache) {
        this.dispatcher = imageLoader;
        this.request = request;
        // Registered with imageLoader.referenceQueue so collection of the target is observable; a null target
        // gets no reference.
        this.target = target == null ? null : new ActionReference<T>(this, target, imageLoader.referenceQueue);
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.skipCache = skipCache;
        this.errorResId = errorResId;
        this.errorDrawable = errorDrawable;
        this.key = key;
        // Defaults the tag to the action itself, so the tag is never null.
        this.tag = tag == null ? this : tag;
    }

    abstract void complete(Bitmap bitmap, Picasso.LoadedFrom loadSource);

    abstract void error();

    /**
     * Returns null both when no target was given and when the target has already been collected,
     * so callers must check.
     */
    final T getTarget() {
        if (this.target == null) {
            return null;
        }
        return this.target.get();
    }

    void cancel() {
        this.cancelled = true;
    }
}
