package unnamed;

/**
 * One download to go: a row of the streams table of StreamDatabase, and the item DownloadController
 * works on and its listeners receive. The fields carry the table's column names, except url
 * (column manifest), basePath (storagePath), type (vodPlatform: "pfv", "atg" or "hapi") and
 * progress (downloadProgress, 0 to 1). requestId only travels with the store's messages.
 */
public class DownloadItem {

    public String contentId;
    public String productId;
    public String mediaPackId;
    public String optionId;
    public String url;
    public String title;
    public String subtitle;
    public String summary;
    public String realisators;
    public String actors;
    public int episode;
    public int season;
    public boolean vost;
    public int csa;
    public float progress;
    public float playbackProgress;
    /**
     * End of the rental, "dd-MM-yyyy à HH:mm"; the item is purged once it has passed.
     */
    public String locationEndDate;
    public int locationTime;
    public byte[] bitmap34;
    public byte[] bitmap169;
    /**
     * Bitrate profile: 0 aims at 1.5 Mb/s, 2 at 300 kb/s, any other value at 750 kb/s.
     */
    public int quality;
    public int videoBitrate;
    public int duration;
    public String keySetId;
    public String keySetIdDate;
    public String basePath;
    public String type;
    /**
     * The playset JSON: the licence request of "hapi" items, and "idKey" for the thumbnails.
     */
    public String playSet;
    public boolean readyToPlay;
    public int requestId;
    /**
     * Read by the offline detail page (DetailPageAdapter); the streams table has no column for them,
     * so they keep their defaults unless the caller sets them.
     */
    public int audioVersion;
    public boolean hasParentalWarning;
    public String seenDate;
    public String credits;
    public String genre;

    /**
     * HLS items: their URL is kept as it is by enqueueDownload and it names a .m3u8 playlist.
     */
    public final boolean isPlaylist() {
        return url != null && url.toLowerCase().endsWith(".m3u8");
    }
}
