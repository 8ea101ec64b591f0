/*
 * Builds a new DownloadItem from the values captured at construction and hands it to the store's
 * worker handler for insertion. The controller registers this listener and the store answers
 * through onItemUpdated with a request id. A matching answer with no item and a non-empty url
 * leads to the insert. Any matching answer removes the listener, and answers with another id are
 * ignored. Several constructor values land in item fields with different names, so the mapping in
 * onItemUpdated is the reference.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import com.google.android.exoplayer2.util.Util;

/**
 * Inserts an item only when the store has none with the requested id; an existing item is left as
 * it is. The listener acts only on the answer to its own request and then removes itself.
 */
public final class ManifestItemInserter implements StreamDatabase.ItemListener {
    final DownloadController controller;
    /**
     * Compared with the id passed to onItemUpdated; answers carrying another id do nothing and
     * leave this listener registered.
     */
    final int requestId;
    final String url;
    final String itemId;
    final String key;
    final String atgUrl;
    final String atgServiceName;
    final String title;
    final String category;
    final String description;
    final String details;
    final String secondaryDetails;
    /**
     * quality, drm, playbackEnabled and timeoutMinutes go into the item's episode, season, vost
     * and csa fields, and bitrateProfile goes into its quality field.
     */
    final int quality;
    final int drm;
    final boolean playbackEnabled;
    final int timeoutMinutes;
    final int bitrateProfile;
    final String basePath;
    final String type;
    final String metadata;

    public ManifestItemInserter(DownloadController controller, int requestId, String url, String itemId, String key,
            String atgUrl, String atgServiceName, String title, String category, String description, String details,
            int quality, int drm, boolean playbackEnabled, int timeoutMinutes, int bitrateProfile, String basePath,
            String type, String metadata) {
        this.controller = controller;
        this.requestId = requestId;
        this.url = url;
        this.itemId = itemId;
        this.key = key;
        this.atgUrl = atgUrl;
        this.atgServiceName = atgServiceName;
        this.title = title;
        this.category = category;
        this.description = description;
        this.details = details;
        // Always null, because the constructor takes no value for it.
        this.secondaryDetails = null;
        this.quality = quality;
        this.drm = drm;
        this.playbackEnabled = playbackEnabled;
        this.timeoutMinutes = timeoutMinutes;
        this.bitrateProfile = bitrateProfile;
        this.basePath = basePath;
        this.type = type;
        this.metadata = metadata;
    }

    @Override
    public final void onItemUpdated(DownloadItem item, int id) {
        if (id == requestId) {
            // An item already present for the id, or an empty url, inserts nothing.
            if (item == null && !TextUtils.isEmpty(url)) {
                // Unless Util.toLowerInvariant(url) ends with .mpd or /manifest, /Manifest is appended. deleteItem
                // strips that suffix again when it locates the item's folder.
                String manifestUrl = Util.toLowerInvariant(url).endsWith(".mpd") ? url
                        : Util.toLowerInvariant(url).endsWith("/manifest") ? url : url + "/Manifest";
                // Example: "media/video.mpd" and "media/video/MANIFEST" stay as they are, because
                // the check uses the lower-cased form; "media/video" becomes
                // "media/video/Manifest".
                StreamDatabase database = controller.store;
                DownloadItem newItem = new DownloadItem();
                newItem.contentId = itemId;
                newItem.productId = key;
                newItem.mediaPackId = atgUrl;
                newItem.optionId = atgServiceName;
                newItem.title = title;
                newItem.subtitle = category;
                newItem.summary = description;
                newItem.realisators = details;
                // A new item therefore always has null actors.
                newItem.actors = secondaryDetails;
                newItem.episode = quality;
                newItem.season = drm;
                newItem.vost = playbackEnabled;
                newItem.csa = timeoutMinutes;
                newItem.url = manifestUrl;
                newItem.quality = bitrateProfile;
                newItem.basePath = basePath;
                newItem.type = type;
                newItem.playSet = metadata;
                // The item is not written here. It is posted with what 10 and the item as obj, so
                // the write happens later on the worker handler's thread, after this method has
                // returned.
                Message message = new Message();
                message.what = 10;
                message.obj = newItem;
                database.workerHandler.sendMessage(message);
            }
            // Runs in both outcomes, so each listener handles exactly one matching answer.
            controller.store.removeItemListener(this);
        }
    }

    @Override
    public final void onItemRemoved(DownloadItem item, int id) {}
}
