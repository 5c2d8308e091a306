/*
 * Lets the user pick a gallery image as the app's custom startup image, or clear it. The chosen
 * file path is kept under the "startImage" shared-preferences key, and an empty value means none.
 * The screen therefore shows either the upload prompt or the image with a restore button. Both the
 * upload prompt and the current image run the same permission request and picker, tied to
 * onActivityResult by request code 1. onActivityResult turns the returned URI into a path through
 * getRealPathFromUri and saves it.
 */
package com.lanlemex.bbs.leyuapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.bumptech.glide.Glide;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

public class CustomStartupActivity extends AppCompatActivity {
    LeyuApp myapp;
    TextView uploadImage;
    TextView restore;
    ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_startup);
        myapp = (LeyuApp) getApplication();
        // The app-wide night mode is set from is_moon each time this screen is created.
        if(myapp.is_moon) {
            // 开启夜间模式
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        else{
            // 开启日间模式
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        // Hides the status bar while this screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        TextView tv = (TextView) findViewById(R.id.bottom_text);
        uploadImage = (TextView) findViewById(R.id.uploadImage);
        restore = (TextView) findViewById(R.id.restore);
        image = (ImageView) findViewById(R.id.image);
        // The bottom label shows the fixed name followed by versionName.
        tv.setText("天天云搜 "+myapp.versionName);
        // Empty, which is also the default when nothing was saved, means no custom image; that
        // decides which views are shown.
        String startimg =  (String) SharedPreferencesUtil.getData(getApplicationContext(),"startImage","");
        if(TextUtils.isEmpty(startimg)){
            restore.setVisibility(View.GONE);
            uploadImage.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
        }
        else{
            restore.setVisibility(View.VISIBLE);
            uploadImage.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            Glide.with(getApplicationContext())
                    .load(startimg)
                    .centerCrop()
                    .into(image)
            ;
        }
        // Restoring clears only the saved path and switches the views back to the upload prompt.
        restore.setOnClickListener(v->{
            SharedPreferencesUtil.saveData(getApplicationContext(),"startImage","");
            restore.setVisibility(View.GONE);
            uploadImage.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
        });
        uploadImage.setOnClickListener(v ->{
             // Storage permission is asked for before the picker opens; if it is refused, only a
             // toast is shown.
             RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        if (granted) {
                            // 已经获取权限
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            // Request code 1 is the value onActivityResult checks for.
                            startActivityForResult(intent, 1);

                        } else {
                            // 未获取权限
                            Toast.makeText(this, "文件读写权限被拒绝，无法自定义启动图", Toast.LENGTH_SHORT).show();
                        }
                    });


        });
        // Tapping the current image runs the same flow as the upload prompt, so a new pick
        // replaces the saved path.
        image.setOnClickListener(v ->{
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        if (granted) {
                            // 已经获取权限
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(intent, 1);

                        } else {
                            // 未获取权限
                            Toast.makeText(this, "文件读写权限被拒绝，无法自定义启动图", Toast.LENGTH_SHORT).show();
                        }
                    });


        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled pick, another request code or missing data changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1 && data != null ) {
                // The file path is stored, not the URI. An empty path leaves the earlier setting
                // in place and shows the failure toast.
                String img = getRealPathFromUri(data.getData());
                if(!TextUtils.isEmpty(img)) {
                    SharedPreferencesUtil.saveData(getApplicationContext(),"startImage",img);
                    restore.setVisibility(View.VISIBLE);
                    uploadImage.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                    Glide.with(getApplicationContext())
                            .load(img)
                            .centerCrop()
                            .into(image)
                    ;
                    // Only the preference and this preview change here; the toast tells the user a
                    // restart is needed.
                    Toast.makeText(this, "设置自定义启动图成功，重启APP即可生效！", Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(this, "设置失败，未能成功解析图片路径！", Toast.LENGTH_SHORT).show();
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resolves a content URI to its DATA file path. A null cursor from the query ends in the
     * caught NullPointerException and returns "", as does a cursor without rows, which the caller
     * treats as failure. The cursor is closed on every path.
     */
    public String getRealPathFromUri(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.MediaColumns.DATA};
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            // getColumnIndexOrThrow throws IllegalArgumentException when DATA is not among the
            // columns. That exception is not caught here, so it propagates after the finally block
            // closes the cursor.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            if (!cursor.moveToFirst())
                return "";
            return cursor.getString(column_index);
        }
        catch (NullPointerException e){
            e.printStackTrace();
            return "";

        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }


    }
}
