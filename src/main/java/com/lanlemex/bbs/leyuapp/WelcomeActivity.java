/*
 * Shows a launch screen for 1.5 seconds, then opens MainActivity and finishes itself so that Back
 * does not return here. On creation it applies the saved theme and night mode and fills the date
 * and version labels. It then picks between a date-limited web launch image, a stored fallback
 * image or a text layout, all read through SharedPreferencesUtil. Alongside this, it fills the
 * local website table from a server list on the first creation in the process and reports a
 * one-time install event to myapp's domain. myapp must be assigned before firstIntall runs,
 * because the install URL is built from its fields.
 */
package com.lanlemex.bbs.leyuapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.database.WebsiteBean;
import com.lanlemex.bbs.leyuapp.database.WebsiteDao;
import com.lanlemex.bbs.leyuapp.myclass.WebsiteListBean;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WelcomeActivity extends AppCompatActivity {
    LeyuApp myapp;
    /**
     * Static, so it lasts across instances within one process: only the first WelcomeActivity
     * created after the process starts calls initData.
     */
    private static Boolean first=true;
    private TextView time;
    private TextView bottom_text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));

        setContentView(R.layout.activity_welcome);

        PushAgent.getInstance(getApplicationContext()).onAppStart();

        // Assigned before firstIntall and the label code below, which read appdomain, version,
        // versionName and is_moon from it.
        myapp = (LeyuApp)this.getApplication();
        if (first) {
            initData();
        }
        firstIntall();
        first=false;

        //夜间模式
        if(myapp.is_moon){
            AppCompatDelegate.setDefaultNightMode(
                    AppCompatDelegate.MODE_NIGHT_YES);
        }else {
            AppCompatDelegate.setDefaultNightMode(
                    AppCompatDelegate.MODE_NIGHT_NO);
        }

        //全屏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //设置日期和版本文字
        time = (TextView) findViewById(R.id.time);
        bottom_text = (TextView) findViewById(R.id.bottom_text);
        // Formats today as year, month and day using the device's default time zone.
        SimpleDateFormat ss = new SimpleDateFormat("yyyy年MM月dd日");
        String date = ss.format(new Date(System.currentTimeMillis()));
        time.setText(date);
        bottom_text.setText("天天云搜 " + myapp.versionName);

        final LinearLayout wordLayout = (LinearLayout) findViewById(R.id.wordLayout);
        final ImageView imageView=(ImageView) findViewById(R.id.image);
        ImageView startImageView=(ImageView)findViewById(R.id.startImage);

        Picasso.get().load(R.mipmap.ic_start).into(startImageView);
        //判断是否保存了网络启动图
        String startWebImage = (String)SharedPreferencesUtil.getData(getApplicationContext(), "startWebImage","");
        //判断网络启动图是否在有效期内
        String imageFromTo = (String)SharedPreferencesUtil.getData(getApplicationContext(), "imageFromTo","");
        // imageFromTo must hold two yyyy-MM-dd dates joined by '|'. Without a '|', the web image
        // is dropped at once.
        if(!TextUtils.isEmpty(imageFromTo) && imageFromTo.contains("|")){
            try{
                // A malformed date, or a value like "a|" whose split yields only one part, throws
                // and lands in the catch, which clears the web image.
                String[] timestr = imageFromTo.split("\\|");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                // Each bound parses to midnight at the start of its day, so the range check lets
                // the web image show until the end date begins, not through that day.
                Long from = format.parse(timestr[0]).getTime();
                Long to = format.parse(timestr[1]).getTime();
                Long now = System.currentTimeMillis();
                if(!(now >= from && now <= to)){
                    startWebImage = "";
                }
            }catch (Exception e){
                e.printStackTrace();
                startWebImage = "";
            }
        }else{
            startWebImage = "";
        }

        //判断是否有首页启动图
        if(!TextUtils.isEmpty(startWebImage)){
            wordLayout.setVisibility(View.GONE);
            Glide.with(getApplicationContext())
                    .load(startWebImage)
                    .centerCrop()
                    .into(imageView);
            imageView.setVisibility(View.VISIBLE);
        }else if(!TextUtils.isEmpty((String) SharedPreferencesUtil.getData(getApplicationContext(), "startImage",""))){
            wordLayout.setVisibility(View.GONE);
            Glide.with(getApplicationContext())
                    .load((String) SharedPreferencesUtil.getData(getApplicationContext(), "startImage",""))
                    .centerCrop()
                    .into(imageView);
            imageView.setVisibility(View.VISIBLE);
        }else{
            // With neither image available, only the text layout shows.
            wordLayout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }

        // The Handler is bound to the main looper. After 1500 ms it opens MainActivity, whether or
        // not the launch image has finished loading.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();//关闭当前的Activity,也就是关闭引导页
            }
        }, 1500);//1.5秒跳转

    }

    /**
     * The flag is written before the request, so a failed or unanswered request is not retried
     * while the preference keeps it. The token is the MD5 of a fixed prefix plus the current Unix
     * time in seconds, which is also sent as _t. deviceId is an MD5 of FunctionTool's pseudo ID.
     */
    private void firstIntall(){
        Boolean isFirstInstall = (Boolean) SharedPreferencesUtil.getData(getApplicationContext(), "firstInstall", false);
        if(isFirstInstall){
            return;
        }
        SharedPreferencesUtil.saveData(getApplicationContext(), "firstInstall", true);
        long time = TimeUtils.getNowMills()/1000;
        String token = EncryptUtils.encryptMD5ToString("YOUR_TOKEN_SALT"+time+"");
        String url = myapp.appdomain+"/downapp/ttyunsou?v="+myapp.version+"&_t="+time+"&token="+token+"&type=install";
        String DeviceID = EncryptUtils.encryptMD5ToString(FunctionTool.getUniquePsuedoID());
        String posturl = url + "&deviceId=" + DeviceID;
        OkGo.post(posturl)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String res = response.body();
                        Log.e("devlog", res);
                    }
                });
    }

    /**
     * Fills the website table only when it is empty. A failed fetch or parse is just printed, so
     * the table stays empty and the next process start tries again. The base URL comes from the
     * dhurl preference, with a default host used otherwise.
     */
    private void initData(){
        List<WebsiteBean> list = WebsiteDao.queryAll();
        if(list.size()==0){
            OkGo.get(SharedPreferencesUtil.getData(getApplicationContext(), "dhurl","http://nav-site.example").toString()+"/index/app/getSuggestWebsites").execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        String body = response.body();
                        Gson gson = new Gson();
                        WebsiteListBean bean = gson.fromJson(body, WebsiteListBean.class);
                        Long i=1L;
                        // Walks the server list backwards while ids count up from 1, so the last
                        // item gets id 1. With three items, index 2 gets id 1, index 1 gets id 2
                        // and index 0 gets id 3.
                        for (int j = bean.getData().size()-1; j >=0 ; j--) {
                            WebsiteListBean.DataBean ele = bean.getData().get(j);
                            WebsiteBean w = new WebsiteBean(i,ele.getUrl(),ele.getWebName(),ele.getColor(),ele.getCategory());
                            i++;
                            WebsiteDao.insertWebsite(w);
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so the analytics SDK can record this page's session.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
