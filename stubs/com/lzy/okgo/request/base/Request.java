// Stand-in for OkGo 3.x com.lzy.okgo.request.base.Request: parameters, headers, cache settings and the call.
package com.lzy.okgo.request.base;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Headers;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public abstract class Request<T, R extends Request<T, R>> {
    protected final String url;
    protected final HttpParams params = new HttpParams();
    private final Headers.Builder headers = new Headers.Builder();
    private Object tag;
    private String cacheKey;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1;

    protected Request(String url) {
        this.url = url;
    }

    /** The method, url and body of the request. */
    protected abstract okhttp3.Request.Builder generateRequest();

    @SuppressWarnings("unchecked")
    protected R self() {
        return (R) this;
    }

    public R params(String key, String value, boolean... isReplace) {
        // isReplace is ignored, and a key keeps one value, whereas in OkGo isReplace false adds a
        // further value under the same key.
        params.put(key, value);
        return self();
    }

    public R params(String key, long value) {
        params.put(key, value);
        return self();
    }

    public R params(HttpParams httpParams) {
        params.put(httpParams);
        return self();
    }

    public R headers(String key, String value) {
        headers.set(key, value);
        return self();
    }

    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return self();
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return self();
    }

    /** Milliseconds a stored body stays valid; negative: for ever. */
    public R cacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return self();
    }

    private Call newCall() {
        okhttp3.Request request = generateRequest().headers(headers.build()).tag(tag).build();
        return OkGo.getInstance().getOkHttpClient().newCall(request);
    }

    /** Synchronous call, without cache. */
    public okhttp3.Response execute() throws IOException {
        return newCall().execute();
    }

    /**
     * Asynchronous call on OkHttp's dispatcher; the callback runs on the main looper. (? extends T:
     * a raw OkGo.get(url), whose T is Object, takes a StringCallback.)
     */
    public void execute(Callback<? extends T> callback) {
        enqueue(callback);
    }

    private <E> void enqueue(final Callback<E> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final File cacheFile = cacheFile();
        final String cached = readCache(cacheFile);
        if (cached != null) {
            main.post(() -> {
                callback.onCacheSuccess(new Response<>(Request.<E>cast(cached), null));
                callback.onFinish();
            });
            return;
        }
        Call call;
        try {
            call = newCall();
        } catch (RuntimeException e) { // a malformed url
            fail(main, callback, e);
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(main, callback, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                final E body;
                try {
                    if (response.code() >= 400) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    body = callback.convertResponse(response);
                } catch (Throwable e) {
                    fail(main, callback, e);
                    return;
                } finally {
                    response.close();
                }
                // Only String bodies are stored here, while OkGo caches any converted body.
                if (cacheFile != null && body instanceof String) {
                    writeCache(cacheFile, (String) body);
                }
                main.post(() -> {
                    callback.onSuccess(new Response<>(body, null));
                    callback.onFinish();
                });
            }
        });
    }

    private static <E> void fail(Handler main, final Callback<E> callback, final Throwable e) {
        main.post(() -> {
            callback.onError(new Response<E>(null, e));
            callback.onFinish();
        });
    }

    @SuppressWarnings("unchecked")
    private static <E> E cast(String body) {
        return (E) body;
    }

    private File cacheFile() {
        if (cacheMode != CacheMode.IF_NONE_CACHE_REQUEST || OkGo.getInstance().getContext() == null) {
            return null;
        }
        File dir = new File(OkGo.getInstance().getContext().getCacheDir(), "okgo");
        // Without a cacheKey the bare url is the key, so GET calls differing only in parameters
        // share one entry; OkGo's default key includes the parameters.
        return new File(dir, Uri.encode(cacheKey != null ? cacheKey : url));
    }

    /** The stored body ("savedAtMillis\nbody") if present and younger than cacheTime. */
    private String readCache(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            long savedAt = Long.parseLong(source.readUtf8LineStrict());
            if (cacheTime >= 0 && System.currentTimeMillis() - savedAt >= cacheTime) {
                return null;
            }
            return source.readUtf8();
        } catch (IOException | NumberFormatException e) {
            return null;
        }
    }

    private static void writeCache(File file, String body) {
        file.getParentFile().mkdirs();
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeUtf8(System.currentTimeMillis() + "\n").writeUtf8(body);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
