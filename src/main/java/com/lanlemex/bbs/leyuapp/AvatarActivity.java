/*
 * Lets the user pick an image from the gallery, copies it into the cache and posts it to the
 * server as a multipart upload. On success the new avatar address is stored in the shared LeyuApp
 * and the circle image is redrawn from it. The pick button is disabled when an upload starts and
 * enabled again when the request finishes, whether it succeeded or failed, so this screen cannot
 * start a second upload while one is running.
 */
package com.lanlemex.bbs.leyuapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.FileIOUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.myclass.UserInfo;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileNotFoundException;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Changes the signed-in user's avatar: the picked image is uploaded as "upfile" (as WxDemoActivity
 * uploads images) with the user's lytoken; the reply is a UserInfo carrying the new avatar.
 */
public class AvatarActivity extends AppCompatActivity {
    /**
     * Application object shared with the other screens; avatar and bbstoken are read from it, and
     * avatar is written back after a successful upload.
     */
    private LeyuApp myapp;
    private CircleImageView avatar;
    private Button choose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myapp = (LeyuApp) getApplication();
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_avatar);
        ThreadActivity.initToolBar(this, "修改头像");
        avatar = findViewById(R.id.avatar);
        choose = findViewById(R.id.choose);
        // Shows the avatar already held by the application before any new image is picked.
        showAvatar();
        choose.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // Request code 1 is the one onActivityResult accepts; a result with any other code, a
            // cancelled pick, or one without a data URI is ignored.
            startActivityForResult(intent, 1);
        });
    }

    private void showAvatar() {
        // The placeholder and the error image are both the default avatar, so an empty or broken
        // address still shows a picture.
        Glide.with(this).load(myapp.avatar).dontAnimate().placeholder(R.drawable.icon_avatar_default)
                .error(R.drawable.icon_avatar_default).into(avatar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1 || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return;
        // The picked content is copied under a fixed name in the cache dir, so each pick
        // overwrites the last copy, and DataCleanManager.clearAllCache removes it with the rest of
        // the cache.
        File file = new File(getCacheDir(), "avatar.jpg");
        try {
            FileIOUtils.writeFileFromIS(file, getContentResolver().openInputStream(data.getData()));
        } catch (FileNotFoundException e) {
            Toast.makeText(this, "图片读取失败！", Toast.LENGTH_SHORT).show();
            return;
        }
        choose.setEnabled(false);
        // A trailing ";" is appended to the cookie string so that a lytoken pair at its very end
        // is still followed by the end marker given to search_string.
        String lytoken = FunctionTool.search_string(myapp.bbstoken + ";", "lytoken=", ";");
        OkGo.<String>post(myapp.appdomain + "/index/user/avatar?lytoken=" + lytoken)
                .isMultipart(true)
                .params("upfile", file)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        UserInfo info = new Gson().fromJson(response.body(), UserInfo.class);
                        // errno 0 means success; any other value is reported by toasting the
                        // server's msg.
                        if (info.errno == 0) {
                            myapp.avatar = info.avatar;
                            showAvatar();
                            Toast.makeText(AvatarActivity.this, "头像修改成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AvatarActivity.this, info.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(AvatarActivity.this, "头像上传失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                        super.onError(response);
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs after both onSuccess and onError, so the button is
                        // re-enabled whatever the outcome.
                        choose.setEnabled(true);
                        super.onFinish();
                    }
                });
    }
}
