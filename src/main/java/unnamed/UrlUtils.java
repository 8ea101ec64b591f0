package unnamed;

/**
 * Gives a scheme to protocol-relative URLs ("//host/path").
 */
public final class UrlUtils {

    public static String format(String url, boolean secure) {
        if (url != null && url.startsWith("//")) {
            return (secure ? "https:" : "http:") + url;
        }
        return url;
    }
}
