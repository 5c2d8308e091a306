// Stand-in for OkGo 3.x com.lzy.okgo.callback.FileCallback: saves the body to a file (by default in the app's download or cache dir).
package com.lzy.okgo.callback;

import android.content.Context;
import android.os.Environment;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;

/**
 * The file name comes only from the url's last path segment; OkGo's FileCallback also reads the
 * Content-Disposition header first.
 */
public abstract class FileCallback extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback() {
        this(null, null);
    }

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        File dir;
        if (destFileDir != null) {
            dir = new File(destFileDir);
        } else {
            Context context = OkGo.getInstance().getContext();
            dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) {
                dir = context.getCacheDir();
            }
        }
        dir.mkdirs();
        String name = destFileName;
        if (name == null) {
            List<String> segments = response.request().url().pathSegments();
            name = segments.get(segments.size() - 1);
        }
        File file = new File(dir, name.isEmpty() ? "download" : name);
        // The whole body is written at once, with no downloadProgress calls as OkGo makes while
        // saving.
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeAll(response.body().source());
        }
        return file;
    }
}
