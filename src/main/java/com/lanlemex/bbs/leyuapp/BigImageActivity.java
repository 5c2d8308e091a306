/*
 * Shows one image full screen from a URL with zoom, and saves it to a pictures folder on request.
 * onCreate reads the "url" extra and sets up Sketch display options: a night or day loading
 * placeholder and GIF decoding. It also shows a one-time gesture help dialog and wires the input:
 * a single tap closes the screen, while a long press and the save button both call saveImage.
 * saveImage asks for storage write permission, then has Sketch download the image into its disk
 * cache. The completion callback copies the cached file into mPath under a timestamp name, reading
 * it with File2byte, and scanPhoto announces the new file to the media scanner.
 */
package com.lanlemex.bbs.leyuapp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import me.panpf.sketch.Sketch;
import me.panpf.sketch.SketchImageView;
import me.panpf.sketch.request.CancelCause;
import me.panpf.sketch.request.DisplayOptions;
import me.panpf.sketch.request.DownloadListener;
import me.panpf.sketch.request.DownloadResult;
import me.panpf.sketch.request.ErrorCause;

public class BigImageActivity extends AppCompatActivity {
    private TextView mSave;
    /**
     * Folder for saved images; it ends in a slash so a file name can be appended directly, and it
     * is set in onCreate before any save can run.
     */
    private String mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_big_image);
        mSave = findViewById(R.id.save);
        mPath = Environment.getExternalStorageDirectory().getPath() + "/Pictures/leyuapp/";
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final SketchImageView imageView = findViewById(R.id.mBigImage);
        imageView.setZoomEnabled(true);
        // The starting Intent must carry a "url" string extra; if the Intent has no extras,
        // getExtras() returns null and this line throws.
        final String url = this.getIntent().getExtras().getString("url");
        Log.e("ImageViewer","image url = " + url);
        LeyuApp myapp = (LeyuApp) getApplication();
        DisplayOptions options = new DisplayOptions();
        if(myapp.is_moon) {
            options.setLoadingImage(R.drawable.image_loading_night);
        }else {
            options.setLoadingImage(R.drawable.image_loading);
        }
        options.setDecodeGifImage(true);
        imageView.setOptions(options);
        SharedPreferences sharedPref = this.getSharedPreferences("leyu", Context.MODE_PRIVATE);
        // Defaults to true, so the help dialog appears on the first open and on every later open
        // until its positive button stores false.
        Boolean is_firstin = sharedPref.getBoolean("imagehelp", true );
        if(is_firstin) {
            new MaterialDialog.Builder(BigImageActivity.this)
                    .theme(myapp.theme)
                    .title("图片浏览支持")
                    .content("1)手势缩放;\n2)双击放大/缩小;\n3)长按保存图片;\n4)单击返回等功能！")
                    .positiveText("知道了，不再提醒")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            SharedPreferences sharedPref = BigImageActivity.this.getSharedPreferences("leyu", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("imagehelp", false);
                            // commit() writes synchronously; the flag is cleared only through this
                            // button, so closing the dialog any other way keeps it coming back.
                            editor.commit();
                        }
                    }).show();
        }

        imageView.setShowDownloadProgressEnabled(true);
        imageView.displayImage(url);

        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                saveImage(url);
                return false;
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage(url);
            }
        });
    }

    /**
     * Requests the permission on every call. If granted, it makes sure mPath exists, then starts
     * the download and does the copy in onCompleted; if denied, it only shows a toast. The error
     * and cancel callbacks are empty, so a failed download shows nothing to the user.
     */
    private void saveImage(final String image_url){
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if(aBoolean) {
                    Toast.makeText(BigImageActivity.this,"图片正在保存，请稍后...",Toast.LENGTH_SHORT).show();
                    File path = new File(mPath);

                    if(!path.exists()) {

                        // mkdirs also creates missing parent folders; its result is not checked,
                        // so if the folder cannot be made, FileOutputStream throws later and the
                        // catch below reports it.
                        path.mkdirs();

                    }

                    //开始 下载
                    Sketch.with(BigImageActivity.this.getApplicationContext())
                            .download(image_url, new DownloadListener() {
                                @Override
                                public void onStarted() {
                                }

                                @Override
                                public void onCompleted(@NonNull DownloadResult result) {
                                    Calendar calendar = new GregorianCalendar();
                                    SimpleDateFormat dateFormat= new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                                    String time = dateFormat.format(calendar.getTime());
                                    String file_path =  mPath + time;
                                    // The bytes come from Sketch's disk cache entry rather than
                                    // from the displayed bitmap, so the saved file keeps the
                                    // downloaded encoding, including GIF frames.
                                    String cachePath = result.getDiskCacheEntry().getFile().getPath();
                                    BitmapFactory.Options bitmapoption = new BitmapFactory.Options();
                                    // A bounds-only decode reads just the header to fill
                                    // outMimeType, without allocating pixels.
                                    bitmapoption.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(cachePath, bitmapoption);
                                    String type = bitmapoption.outMimeType;
                                    if(TextUtils.isEmpty(type))
                                        type = "jpg";
                                    else{
                                        // Drops the 6-character "image/" prefix, so "image/png"
                                        // gives "png" and the file becomes mPath + time + ".png";
                                        // an unreadable header leaves type empty and falls back to
                                        // "jpg".
                                        type = type.substring(6, type.length());
                                    }
                                    file_path = file_path + "." + type;

                                    try (FileOutputStream fout=new FileOutputStream(file_path)) {
                                        byte [] b=File2byte(result.getDiskCacheEntry().getFile());
                                        fout.write(b);
                                        Toast.makeText(BigImageActivity.this,"图片已保存到" + file_path,Toast.LENGTH_SHORT).show();
                                        // Runs only after the write has succeeded, so the media
                                        // scanner is told about a complete file.
                                        scanPhoto(getApplicationContext(), file_path);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(BigImageActivity.this,"图片保存出错:" + e.getMessage(),Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onError(@NonNull ErrorCause errorCause) {

                                }

                                @Override
                                public void onCanceled(@NonNull CancelCause cause) {
                                }
                            }).commit();
                }else {
                    Toast.makeText(BigImageActivity.this,"SD卡读写权限被拒绝，无法保存图片",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends a media scanner broadcast for the file's URI so gallery apps list the saved picture.
     */
    private void scanPhoto(Context ctx, String imgFileName) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(imgFileName);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        ctx.sendBroadcast(mediaScanIntent);
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks. If the file cannot be opened or read,
     * it returns null; the caller's fout.write then throws, and its catch shows the save error.
     */
    public static byte[] File2byte(File file) {
        byte[] buffer = null;
        try (FileInputStream fileInputStream=new FileInputStream(file)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n = 0;
            while ((n = fileInputStream.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }
}
