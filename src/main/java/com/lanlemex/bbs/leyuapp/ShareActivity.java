/*
 * Shows a share screen with one button that puts a fixed recommendation message, including a
 * download link, on the system clipboard and confirms with a toast. onCreate applies the stored
 * theme before inflating the layout, then colours the toolbar and the button with the same theme
 * colour. onResume and onPause report this screen to the analytics agent.
 */
package com.lanlemex.bbs.leyuapp;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.umeng.analytics.MobclickAgent;

public class ShareActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private LeyuApp myapp;
    protected void onCreate(Bundle savedInstanceState ){
        super.onCreate(savedInstanceState);
        // setTheme has to run before setContentView so the inflated views pick up the chosen
        // theme; if it ran later, the layout would keep the manifest theme.
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_share);
        myapp=(LeyuApp)getApplication();

        initToolBar();
        // getThemeColor returns a colour resource id rather than a colour, so
        // getResources().getColor turns it into the ARGB value that setBackgroundColor needs.
        int id= ThemeUtil.getThemeColor(getApplicationContext(),true);
        int colorid=getResources().getColor(id);

        Button copy=(Button)findViewById(R.id.copy);
        copy.setBackgroundColor(colorid);

        copy.setOnClickListener(new View.OnClickListener() {
            //实现点击事件监听
            public void onClick(View v) {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
// 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("Label", "Hi，给你推荐一款神奇的APP-天天云搜，快去下载吧~https://download.example/app.apk");
// 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                // The toast is the only feedback that the copy worked; the screen stays open
                // afterwards.
                Toast.makeText(ShareActivity.this, "分享链接已复制，赶紧去分享吧~", Toast.LENGTH_SHORT).show();


            }
        });

    }
    private void initToolBar() {
        toolbar=(Toolbar) findViewById(R.id.thread_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        int id=ThemeUtil.getThemeColor(getApplicationContext(),true);
        int colorid=getResources().getColor(id);
        toolbar.setBackgroundColor(colorid);
        toolbar.setTitle("分享给好友");
        toolbar.setNavigationIcon(R.drawable.icon_left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The back arrow only finishes this activity, returning to whatever screen started
                // it.
                ShareActivity.this.finish();
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so each resume report is matched by a
        // pause report.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
 }
