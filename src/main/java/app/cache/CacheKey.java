/*
 * Enumerates the two cache key constants, USR_INFO and CACHE_LOGIN_HEART.
 */
package app.cache;

public enum CacheKey {
    USR_INFO,

    CACHE_LOGIN_HEART
}
