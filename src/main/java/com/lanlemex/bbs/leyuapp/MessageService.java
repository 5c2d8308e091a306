package com.lanlemex.bbs.leyuapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.myclass.UserInfo;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class MessageService extends Service {
    private static String TAG="MeesageService";
    private LeyuApp myapp;
    public static Disposable sDisposable;
    private int retryTime = 0;
    private String preNote;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        sShouldStopService = false;
        Log.e(TAG, "onCreate: " );
        preNote = "";
        myapp = (LeyuApp) getApplication();
        sDisposable = Observable
                .interval(60, TimeUnit.SECONDS)
                .subscribe(count -> {
                    System.out.println("每 60 秒采集一次数据... count = " + count);
                    Log.e(TAG, "MessageService subscribe");
                    getUserInfo();
                });
        super.onCreate();
    }


    private Boolean isDisturbTime() {
        //22点至次日8点59分免打扰
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        Boolean isdisturb = false;
        Log.e("sunzn", "isDisturbTime: hour = "+Integer.toString(hour) );
        if (hour >= 22){
            isdisturb = true;
        }else if (hour <= 8){
            isdisturb = true;
        }else{
            isdisturb = false;
        }
        return isdisturb;
    }

    private void sendNotification(String content) {
        Log.e("sunzn", "sendNotification" );
        NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, MsgActivity.class);
        Bundle bundle=new Bundle();
        bundle.putBoolean("msgFlag", true);
        bundle.putInt("replys",myapp.replys);
        bundle.putInt("atcounts",myapp.atcounts);
        bundle.putInt("systemnotes",myapp.systemnotes);
        intent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if(Build.VERSION.SDK_INT >= 26){
            String id = "channel_1";
            String description = "123";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(id,description,importance);
            manager.createNotificationChannel(channel);

            Notification notification = new Notification.Builder(this,id)
                    .setSmallIcon(R.mipmap.ic_start)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.mipmap.ic_start))
                    .setTicker("你有一条新消息")
                    .setContentTitle("消息提醒-可在设置中关闭")
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .build();
            manager.notify(2232+100,notification);
        }else{
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            //设置点击后取消Notification
            builder.setAutoCancel(true);
            //设置小图标
            builder.setSmallIcon(R.mipmap.ic_start);
            //在手机状态栏显示的提示
            builder.setTicker("你有一条新消息");
            //设置Notification的优先级为较高(适用于8.0以下通知)
            builder.setPriority(Notification.PRIORITY_HIGH);
            //设置时间
            builder.setWhen(System.currentTimeMillis());
            builder.setContentTitle("消息提醒-可在设置中关闭");
            builder.setContentText(content);
            builder.setContentIntent(pendingIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {//如果是Android 4.2版本
                builder.setShowWhen(true);//显示通知时间
            }
            builder.setLights(Color.RED, 1000, 1000);//设置指示灯
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            manager.notify(15739,builder.build());
        }


    }


    private void sendNote(){
        NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        Boolean isAppOnForeground = FunctionTool.isAppOnForeground(getApplicationContext());
        Boolean isScreenLock = ScreenUtils.isScreenLock();
        Log.e("sunzn", "sendNote: isAppOnForeground = "+isAppOnForeground+",isScreenLock = "+isScreenLock );
        if ((!isScreenLock)&& (isAppOnForeground)){
            manager.cancel(15739);
            manager.cancel(2232+100);
            return;
        }

        if (myapp.notes>0){
            String content = "您有";
            if (myapp.replys>0){
                content = "您有"+Integer.toString(myapp.replys)+"条回帖通知";
            }
            if (myapp.atcounts>0){
                if (myapp.replys>0){
                    content+=",";
                }
                content = content+Integer.toString(myapp.atcounts)+"条@提醒";
            }
            if (myapp.systemnotes>0){
                if ((myapp.replys>0)||(myapp.atcounts>0)){
                    content+=",";
                }
                content = content+Integer.toString(myapp.systemnotes)+"条系统通知";
            }

            if (!preNote.equals(content)) {
                preNote = content;
                sendNotification(content);
            }
        }else{
            manager.cancel(15739);
            manager.cancel(2232+100);
        }
    }


    private void getUserInfo(){
        if (!myapp.bbstoken.isEmpty()){
            Boolean isAppOnForeground = FunctionTool.isAppOnForeground(getApplicationContext());
            Boolean is_disturb = (Boolean) SharedPreferencesUtil.getData(getApplicationContext(),"is_disturb",true);
            Boolean msg_on = (Boolean) SharedPreferencesUtil.getData(getApplicationContext(),"msg_on",true);
            Log.e("sunzn", "getUserInfo: LeyuActivtyOn = "+isAppOnForeground+" is_disturb = "+is_disturb+" msg_on = "+msg_on);

            if (!isAppOnForeground){
                if (!msg_on){
                    return;
                }
                if (is_disturb && isDisturbTime()){
                    return;
                }
            }
            //进行网络请求
            String token =  FunctionTool.search_string(myapp.bbstoken+";","lytoken=",";");
            Log.e(TAG, "getUserInfo: "+myapp.appdomain+"/index/app/userinfo" );
            OkGo.<String>get(myapp.appdomain+"/index/app/userinfo?lytoken="+token)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            retryTime = 0;
                            Gson gson = new Gson();
                            UserInfo mUserInfo = gson.fromJson(response.body(),UserInfo.class);
                            if (mUserInfo.errno == 0) {
                                myapp.avatar = mUserInfo.avatar;
                                myapp.notes = mUserInfo.notes;
                                myapp.username = mUserInfo.username;
                                myapp.systemnotes = mUserInfo.systemnotes;
                                myapp.replys = mUserInfo.replys;
                                myapp.atcounts = mUserInfo.atcounts;
                                myapp.threads = mUserInfo.threads;
                                myapp.fans = mUserInfo.fans;
                                myapp.follows = mUserInfo.follows;
                                myapp.userid = mUserInfo.userid;
                                myapp.email = mUserInfo.email;
                                myapp.golds = mUserInfo.golds;
                                myapp.dailybonus = mUserInfo.dailybonus;
                                myapp.mobile = mUserInfo.mobile;
                                myapp.needmobile = mUserInfo.needmobile;
                                myapp.label = mUserInfo.label;

                                //发送广播
                                Intent i = new Intent();
                                i.setAction("com.lanlemex.bbs.MsgService");
                                i.putExtra("notes", mUserInfo.notes);
                                Log.e("sunzn", "onSuccess:  myapp.notes = "+Integer.toString(myapp.notes)+" myapp.systemnotes = "+Integer.toString(myapp.systemnotes));
                                sendBroadcast(i);//发送broadcast

                                Boolean is_disturb = (Boolean) SharedPreferencesUtil.getData(getApplicationContext(),"is_disturb",true);
                                Boolean msg_on = (Boolean) SharedPreferencesUtil.getData(getApplicationContext(),"msg_on",true);
                                Log.e("sunzn", "sendNote : is_disturb = "+is_disturb+" msg_on = "+msg_on);

                                if (!msg_on || is_disturb && isDisturbTime()) {
                                    return;
                                }

                                sendNote();
                            }else{
                                myapp.clearUserInfo();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            retryTime += 1;
                            if (retryTime < 10){
                                getUserInfo();
                            }

                            super.onError(response);
                        }
                    });


        }else{
            myapp.clearUserInfo();
        }

    }

    public static boolean sShouldStopService;


    @Override
    public void onDestroy() {
        sShouldStopService = true;
        if (sDisposable != null) {
            sDisposable.dispose();
        }
        Log.e("sunzn", "MessageService stopService");

        super.onDestroy();
    }

}
