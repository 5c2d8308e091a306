/*
 * Started service that downloads the file in the "downloadurl" extra into the app-specific
 * Downloads directory using OkGo's file callback, then starts the system installer on it. Each
 * start calls stopSelf with its own startId once its download succeeds or fails, so finishing an
 * earlier start does not stop a later one still in progress.
 */
package com.lanlemex.bbs.leyuapp;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.File;

/** Downloads the APK in "downloadurl" into the app's download dir and offers to install it. */
public class DownLoadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String url = intent.getStringExtra("downloadurl");
        // The file is named after the URL's last path segment, with ".apk" added when it is
        // missing; for example, ".../dl/app" is saved as "app.apk".
        String name = Uri.parse(url).getLastPathSegment();
        if (!name.endsWith(".apk"))
            name += ".apk";
        OkGo.<File>get(url).execute(new FileCallback(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath(), name) {
            @Override
            public void onSuccess(Response<File> response) {
                install(response.body());
                stopSelf(startId);
            }

            @Override
            public void onError(Response<File> response) {
                Toast.makeText(getApplicationContext(), "下载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                stopSelf(startId);
            }
        });
        // START_NOT_STICKY: if the process is killed, the system does not restart the download.
        return START_NOT_STICKY;
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk) : Uri.fromFile(apk);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
