// Stand-in for OkGo 3.x com.lzy.okgo.cookie.store.CookieStore, kept in memory.
package com.lzy.okgo.cookie.store;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class CookieStore {
    private final List<Cookie> cookies = new ArrayList<>();

    /** A cookie replaces the one of the same name, domain and path. */
    public synchronized void saveCookie(HttpUrl url, Cookie cookie) {
        for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
            Cookie c = it.next();
            if (c.name().equals(cookie.name()) && c.domain().equals(cookie.domain()) && c.path().equals(cookie.path())) {
                it.remove();
            }
        }
        cookies.add(cookie);
    }

    public void saveCookie(HttpUrl url, List<Cookie> list) {
        for (Cookie cookie : list) {
            saveCookie(url, cookie);
        }
    }

    /** The unexpired cookies that the url matches. */
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
            Cookie c = it.next();
            if (c.expiresAt() < now) {
                it.remove();
            } else if (c.matches(url)) {
                result.add(c);
            }
        }
        return result;
    }
}
