package me.evdanor.sketch.request;

/**
 * Stand-in for the image loader library's URI scheme (me.evdanor.sketch.request.UriScheme). Written from this project's callers.
 */
public enum UriScheme {
    NET("http://"),
    FILE("/"),
    ASSET("asset://"),
    DRAWABLE("drawable://"),
    CONTENT("content://"),
    APP_ICON("app.icon://");

    private final String prefix;

    UriScheme(String prefix) {
        this.prefix = prefix;
    }

    /** Makes a URI of this scheme for content, e.g. a drawable id given as decimal text. */
    public String createUri(String content) {
        if (this == FILE || content.startsWith(prefix)) {
            return content;
        }
        return prefix + content;
    }

    /** The content part of a URI of this scheme. */
    public String content(String uri) {
        if (this == NET || this == FILE || this == CONTENT) {
            return uri;
        }
        // a relative name (an asset's, see valueOfUri) has no prefix to cut
        return uri.startsWith(prefix) ? uri.substring(prefix.length()) : uri;
    }

    public static UriScheme valueOfUri(String uri) {
        if (uri == null || uri.length() == 0) {
            return null;
        }
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            return NET;
        }
        for (UriScheme scheme : values()) {
            if (scheme != NET && scheme != FILE && uri.startsWith(scheme.prefix)) {
                return scheme;
            }
        }
        if (uri.startsWith("file://")) {
            return FILE;
        }
        // A path, or a relative name that is looked up among the assets.
        return uri.startsWith("/") ? FILE : ASSET;
    }
}
