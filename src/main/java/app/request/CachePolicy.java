package app.request;

/**
 * The data caching policy for a request
 */
public enum CachePolicy {
    /**
     * Don't cache any data, fresh or stale
     */
    NEVER,
    /**
     * Cache but defer to the server's cache configuration headers
     */
    SERVER,
    /**
     * Cache but set the behavior manually, ignoring server's cache
     * configuration
     */
    MANUAL
}
