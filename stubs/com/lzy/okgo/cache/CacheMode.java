// Stand-in for OkGo 3.x com.lzy.okgo.cache.CacheMode (the mode the app uses).
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Off: always the network. */
    NO_CACHE,
    /** A stored body younger than cacheTime answers (onCacheSuccess); otherwise the network answers and is stored. */
    IF_NONE_CACHE_REQUEST
}
