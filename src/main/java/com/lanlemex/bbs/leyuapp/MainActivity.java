/*
 * Builds the app's main screen: a four-page ViewPager kept in step with a CommonTabLayout, plus
 * startup work that syncs the cookie, loads the signed-in user's info, saves a downloaded ad-rule
 * list and, once per process, checks for a new version. Network callbacks and the broadcast
 * receiver write into fields on the shared LeyuApp instance and drive the unread badge on tab 3,
 * which onResume hides again when the count is zero. initView must run before getUserInfo and
 * before the receiver is registered, because both touch mTabLayout. Theme and night-mode
 * broadcasts make the receiver unregister itself and recreate the activity, which runs onCreate
 * again and registers a fresh receiver. Links arriving in the launch extras or copied to the
 * clipboard are routed to the thread, shop or web activities.
 */
package com.lanlemex.bbs.leyuapp;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.blankj.utilcode.util.StringUtils;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanlemex.bbs.leyuapp.entity.TabEntity;
import com.lanlemex.bbs.leyuapp.entity.UpdateDialog;
import com.lanlemex.bbs.leyuapp.fragment.BankuaiTestFragment;
import com.lanlemex.bbs.leyuapp.fragment.HomeFragment;
import com.lanlemex.bbs.leyuapp.fragment.MainFragment;
import com.lanlemex.bbs.leyuapp.fragment.MineFragment;
import com.lanlemex.bbs.leyuapp.myclass.LeyuVersion;
import com.lanlemex.bbs.leyuapp.myclass.UserInfo;
import com.lanlemex.bbs.leyuapp.shop.ShopActivity;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity {
    /**
     * Held only so dp2px can reach the display metrics.
     */
    private Context mContext = this;
    /**
     * Public handle on the first page, which is the same instance stored at index 0 of mFragments.
     */
    public MainFragment mainFragment;
    private ViewPager mViewPager;
    /**
     * Page order here is the tab order. initView indexes mTitles, mIconSelectIds and
     * mIconUnselectIds with the same i up to mTitles.length, so each icon array needs at least
     * four entries.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private CommonTabLayout mTabLayout;
    private int[] mIconUnselectIds;
    private int[] mIconSelectIds;
    private String[] mTitles = {"搜索", "推荐", "版块", "我的"};
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast, because now minus 0 is far above 2000 ms.
     */
    private long mExitTime;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Set back to null whenever it is unregistered, so onDestroy and the receiver's own handlers
     * never unregister it twice.
     */
    MyReceiver myReceiver = null;
    /**
     * Set by upVersion and read later by the dialog buttons and by the permission callback in
     * downloadApp.
     */
    private LeyuVersion versionInfo;
    private LeyuApp myapp;
    /**
     * Counts consecutive failed user-info requests. Each success resets it to 0, and onError stops
     * re-requesting once it reaches 20.
     */
    private int retryTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the inflated views
        // would not pick it up.
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        super.onCreate(savedInstanceState);

        PushAgent.getInstance(getApplicationContext()).onAppStart();
        setContentView(R.layout.activity_main);

        // Later code reads and writes this object's fields as state shared across the app.
        myapp = (LeyuApp) getApplication();

        // Selected icons follow the current theme; the unselected icons below are fixed.
        mIconSelectIds = ThemeUtil.getSelectedIconIds(getApplicationContext());
        mIconUnselectIds = new int[]{
                R.drawable.icon_search, R.drawable.icon_home, R.drawable.icon_bankuai,
                R.drawable.icon_mine};

        // Must come before getUserInfo and the receiver registration, since both use mTabLayout.
        initView();

        FunctionTool.syncCookie(getApplicationContext(), myapp);
        getUserInfo();

        getBanADUrls();

        this.myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanlemex.bbs.MsgService");
        intentFilter.addAction("com.lanlemex.bbs.MineFrag");
        intentFilter.addAction("com.lanlemex.bbs.Theme");
        // From API 33 the receiver is registered as not exported, so only broadcasts sent by this
        // app reach it; older levels use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(this.myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED); else registerReceiver(this.myReceiver, intentFilter);

        // The check goes by service class name. If that service is not running, an explicit
        // broadcast goes to NotifyReceiver, which the log line labels as starting the message
        // service.
        if (!FunctionTool.isServiceRunning(getApplicationContext(), "com.lanlemex.bbs.leyuapp.MessageService")) {
            Log.e("appdbg", "onCreate: Start MsgService");
            sendBroadcast(new Intent(this, NotifyReceiver.class));
        }


        // The flag lives on the application object and is cleared before the check. A recreate
        // triggered by a theme change therefore runs onCreate again without repeating the version
        // check.
        if (myapp.isShowUpdateDialog) {
            myapp.isShowUpdateDialog = false;
            updateVersion();
        }

        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
            // A true "mode" extra opens the fourth page, setting both the tab strip and the pager.
            if (bundle.containsKey("mode") && bundle.getBoolean("mode", false)) {
                mTabLayout.setCurrentTab(3);
                mViewPager.setCurrentItem(3);
            }
            if (bundle.containsKey("url")) {
                String url = bundle.getString("url", "");
                // An empty url ends onCreate early. Nothing follows this block, so only the
                // routing is skipped.
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                // The shop check comes first, so a URL containing both "app_shop_coupon" and the
                // thread path opens the shop, not the thread.
                if (url.contains("app_shop_coupon")){
                    Intent intent = new Intent(this.getApplicationContext(), ShopActivity.class);
                    startActivity(intent);
                }else if (url.contains(myapp.appdomain + "/t/")) {
                    Intent i = new Intent(this.getApplicationContext(), ThreadActivity.class);
                    Bundle mbundle = new Bundle();
                    mbundle.putString("url", url);
                    i.putExtras(mbundle);
                    startActivity(i);
                } else {
                    Intent i = new Intent(this.getApplicationContext(), X5WebActivity.class);
                    Bundle mbundle = new Bundle();
                    mbundle.putString("url", url);
                    i.putExtras(mbundle);
                    startActivity(i);
                }
            }
        }
    }

    /**
     * Hands a downloaded file to the system as an APK install via ACTION_VIEW with a file Uri. It
     * is reached only from the pre-API-16 download path.
     */
    private void openFile(File file) {
        Log.e("OpenFile", file.getName());
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Fetches a text list, one rule per line. Blank lines and lines starting with "!" are dropped,
     * and every other line gets a trailing "|". For example, the body "!c\na\n\nb" becomes "a|b|".
     * When no rule lines remain, nothing is saved, so the previously stored "myad" value is kept.
     */
    private void getBanADUrls() {
        OkGo.<String>get("https://app.search-site.example/adlist.txt")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String rmsg = response.body();
                        if (rmsg == null || rmsg.isEmpty()) {
                            return;
                        }
                        String[] dataList = rmsg.split("\n");

                        String adRules = "";
                        for (int i = 0; i < dataList.length; i++) {
                            String line = dataList[i];
                            if (line == null || line.isEmpty()) {
                                continue;
                            }
                            if (line.startsWith("!")) {
                                continue;
                            }
                            adRules += line + "|";
                        }
                        Log.e("appdbgg", "onSuccess: dd = " + adRules);
                        if (!adRules.isEmpty()) {
                            SharedPreferencesUtil.saveData(getApplicationContext(), "myad", adRules);
                        }
                    }
                });
    }

    /**
     * Any URL containing ".apk" is downloaded; any other URL is opened in an external viewer
     * through ACTION_VIEW.
     */
    private void downloadApp(String downloadurl) {
        if (downloadurl.contains(".apk")) {
            if (Build.VERSION.SDK_INT >= 16) {
                // On API 16 and up, storage write permission is requested first, and the download
                // runs in DownLoadService only if it is granted.
                RxPermissions rxPermissions = new RxPermissions(this);
                rxPermissions
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(granted -> {
                            if (granted) {
                                Toast.makeText(MainActivity.this, "正在下载中，请稍后", Toast.LENGTH_SHORT).show();
                                Intent i = new Intent(MainActivity.this, DownLoadService.class);
                                // The service gets versionInfo.url rather than the argument. Both
                                // callers pass versionInfo.url, so the two are the same.
                                i.putExtra("downloadurl", versionInfo.url);
                                startService(i);
                            } else {
                                Toast.makeText(MainActivity.this, "SD卡下载权限被拒绝，无法自动升级", Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                // Below API 16, OkGo downloads the file directly and openFile starts the install.
                OkGo.<File>get(downloadurl)
                        .execute(new FileCallback() {
                            @Override
                            public void onSuccess(Response<File> response) {
                                openFile(response.body());
                            }
                        });
            }
        } else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(downloadurl);
            intent.setData(content_url);
            startActivity(intent);
        }
    }

    /**
     * Bodies that are null or lack the text "errno" are ignored before any Gson parsing.
     */
    private void upVersion(Response<String> response) {
        if (response.body()==null){
            return;
        }
        if (!response.body().contains("errno")){
            return;
        }
        Log.e("appdbgg", "onSuccess: " + response.body());
        versionInfo = new Gson().fromJson(response.body(), LeyuVersion.class);
        // An update is offered only when errno is 0 and the server version exceeds the installed
        // one.
        if (versionInfo.errno == 0&&versionInfo.version > myapp.version) {
            // The server encodes line breaks as "#" inside content.
            String content = versionInfo.content.replace("#", "\n");
            myapp.lowest_version = versionInfo.lowest_version;
            // For example, with installed version 5 and server version 7: a lowest_version of 6
            // gives the forced dialog below, which cannot be cancelled and has only an upgrade
            // button; a lowest_version of 4 gives the optional three-button dialog.
            if (myapp.lowest_version > myapp.version) {
                UpdateDialog dialog = new UpdateDialog(this);
                dialog.setTitle(versionInfo.title);
                dialog.setMessage(content);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.setYesOnclickListener("马上升级", () -> {
                    downloadApp(versionInfo.url);
                });
                dialog.show();
            } else {
                // The dialog is dark when the app is in moon mode and light otherwise.
                Theme mytheme = Theme.LIGHT;
                if (myapp.is_moon) {
                    mytheme = Theme.DARK;
                }

                new MaterialDialog.Builder(this)
                        .theme(mytheme)
                        .title("升级提示")
                        .canceledOnTouchOutside(false)
                        .content(content)
                        .positiveText("立即升级")
                        .negativeText("下次再说")
                        .neutralText("手动更新")
                        .onPositive((dialog, which) -> {
                            downloadApp(versionInfo.url);
                        })
                        .onNeutral((dialog, which) -> {
                            // The manual-update button opens manual_url only when it is non-empty.
                            if (versionInfo.manual_url != null && !versionInfo.manual_url.isEmpty()) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(versionInfo.manual_url);
                                intent.setData(content_url);
                                startActivity(intent);
                            }
                        })
                        .show();
            }
        } else {
            //判断是否安装了官方旧版APP，如果安装了则提示卸载
            if (FunctionTool.isAppInstalled(MainActivity.this, "com.lanlemex.bbs.leyubbs")) {
                SharedPreferences sharedPreferences = getSharedPreferences("leyu", MODE_PRIVATE);
                boolean isNeed = sharedPreferences.getBoolean("uninstalloldapp", true);
                if (isNeed) {
                    new MaterialDialog.Builder(this)
                            .theme(myapp.theme)
                            .title("非常抱歉")
                            .content("由于工作人员疏忽，导致APP签名丢失，因此我们只能重新更换签名和APP包名，安卓系统以包名区分不同的APP，导致目前您的手机上存在两个天天云搜APP，我们强烈建议您手动卸载旧版APP，为此带来的不便我们深表歉意！")
                            .positiveText("知道了")
                            .negativeText("不再提醒")
                            .onNegative((dialog, which) -> {
                                // The "don't remind" button stores false under the same key.
                                SharedPreferencesUtil.saveData(MainActivity.this, "uninstalloldapp", false);
                            })
                            .show();
                }
            }
        }
    }


    /**
     * With IF_NONE_CACHE_REQUEST and a 10-second cache time, a cached copy under "leyuappver2" is
     * used while one exists and is fresh; otherwise a network request is made. Both paths feed
     * upVersion.
     */
    private void updateVersion() {
        OkGo.<String>get("https://app.search-site.example/leyuappver2.html")
                .cacheKey("leyuappver2")
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .cacheTime(10 * 1000)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        upVersion(response);
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        upVersion(response);
                        Log.e("appdbg", "upVersion cached");
                        super.onCacheSuccess(response);
                    }
                });
    }

    private void getUserInfo() {
        // With no stored token there is nothing to ask the server, so the local user info is
        // cleared instead.
        if (!myapp.bbstoken.isEmpty()) {
            // Appending ";" gives the last cookie pair a closing ";", so a lytoken placed at the
            // end of bbstoken still has an end marker to search up to.
            String lytoken = FunctionTool.search_string(myapp.bbstoken + ";", "lytoken=", ";");
            OkGo.<String>get(myapp.appdomain + "/index/app/userinfo?lytoken=" + lytoken)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // Any response that reaches onSuccess resets the failure count, even
                            // one that later clears the user info.
                            retryTime=0;
                            UserInfo info;
                            try {
                                info = new Gson().fromJson(response.body(), UserInfo.class);
                            } catch (JsonSyntaxException e) {
                                info = null;
                            }
                            // an empty or non-JSON body says nothing of the sign-in, which stays
                            if (info == null)
                                return;
                            // errno 0 copies the profile onto the application object; any other
                            // errno clears the stored user info.
                            if (info.errno == 0) {
                                myapp.avatar = info.avatar;
                                myapp.notes = info.notes;
                                myapp.username = info.username;
                                myapp.systemnotes = info.systemnotes;
                                myapp.replys = info.replys;
                                myapp.atcounts = info.atcounts;
                                myapp.threads = info.threads;
                                myapp.fans = info.fans;
                                myapp.follows = info.follows;
                                myapp.userid = info.userid;
                                myapp.email = info.email;
                                myapp.golds = info.golds;
                                myapp.dailybonus = info.dailybonus;
                                myapp.needmobile = info.needmobile;
                                myapp.mobile = info.mobile;
                                myapp.label = info.label;
                                // The badge goes on the fourth tab and is only shown here. Hiding
                                // it when the count is zero happens in onResume and in the
                                // receiver.
                                if (info.notes > 0) {
                                    mTabLayout.showMsg(3, info.notes);
                                    mTabLayout.setMsgMargin(0, -5, -5);
                                }
                                // Re-reads the application object, then syncs the cookie with the
                                // newly stored values.
                                myapp = (LeyuApp) getApplication();
                                FunctionTool.syncCookie(getApplicationContext(), myapp);
                            } else {
                                myapp.clearUserInfo();
                            }
                        }

                        // Retries immediately, with no delay. Errors 1 through 19 each start a new
                        // request; the 20th stops, so at most 20 requests fail in a row.
                        @Override
                        public void onError(Response<String> response) {
                            retryTime++;
                            if (retryTime<20){
                                getUserInfo();
                            }
                            Log.e("appdbg", "getUserInfo error:" + response.body());
                            super.onError(response);
                        }
                    });
        } else {
            myapp.clearUserInfo();
        }
    }

    private void initView() {
        // Both lists are cleared so that a repeat call does not add duplicate pages or tabs.
        mFragments.clear();
        mTabEntities.clear();
        mainFragment = new MainFragment();
        mFragments.add(mainFragment);
        mFragments.add(new HomeFragment());
        mFragments.add(new BankuaiTestFragment());
        mFragments.add(new MineFragment());
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }

        mViewPager = findViewById(R.id.vp_2);
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        mTabLayout = findViewById(R.id.tl_2);
        mTabLayout.setTextSelectColor(this.getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(), false)));
        mTabLayout.setTabData(mTabEntities);

        // Tab taps move the pager, and pager swipes move the tab strip, keeping both on the same
        // index.
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The "tab" extra chooses the starting page and defaults to the first one.
        int currenttab = getIntent().getIntExtra("tab", 0);
        mTabLayout.setCurrentTab(currenttab);
        mViewPager.setCurrentItem(currenttab);
    }

    protected int dp2px(float f) {
        // Scales by screen density and adds 0.5 before truncating to round. For example, 10 dp at
        // density 2.75 gives 27.5 + 0.5, which truncates to 28 px.
        return (int) ((f * mContext.getResources().getDisplayMetrics().density) + 0.5f);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Stays empty when the clip is missing or not plain text, or when reading it throws. A
            // null item text makes toString throw, the catch absorbs it, and the link checks are
            // then skipped.
            String clipText = "";
            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            try {
                ClipData data = cmb.getPrimaryClip();
                if (data != null && cmb.getPrimaryClipDescription().hasMimeType(
                        ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    clipText = data.getItemAt(0).getText().toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!StringUtils.isEmpty(clipText)) {
                // Looks for a forum thread link with a 1 to 20 digit id. On "open", the matched
                // host is swapped for myapp.appdomain before the thread opens.
                Pattern pattern = Pattern.compile("https?://bbs.forum-site.example/t/[0-9]{1,20}");
                Matcher matcher = pattern.matcher(clipText);// 获取的信息
                if (matcher.find()) {
                    String s = matcher.group(0);
                    new MaterialDialog.Builder(this)
                            .theme(myapp.theme)
                            .canceledOnTouchOutside(false)
                            .title("检测到愚口令")
                            .content("是否打开帖子链接？")
                            .positiveText("打开")
                            .negativeText("取消")
                            .onPositive((dialog, which) -> {
                                FunctionTool.startThreadActivity(getApplicationContext(), s.replace("https://bbs.forum-site.example", myapp.appdomain));
                                // Both buttons clear the clipboard, so the same link does not
                                // prompt again the next time the window gains focus.
                                ClipData clipData = ClipData.newPlainText("text", "");
                                cmb.setPrimaryClip(clipData);
                            })
                            .onNegative((dialog, which) -> {
                                ClipData clipData = ClipData.newPlainText("text", "");
                                cmb.setPrimaryClip(clipData);
                            })
                            .show();
                }
                // The second check runs independently of the first, so a clip holding both kinds
                // of link shows two dialogs. Unlike the thread link, this match is opened
                // unchanged.
                pattern = Pattern.compile("https?://www.search-site.example/m?article-pid-[0-9]{1,20}.html");
                matcher = pattern.matcher(clipText);
                if (matcher.find()) {
                    String s = matcher.group(0);
                    new MaterialDialog.Builder(this)
                            .theme(myapp.theme)
                            .canceledOnTouchOutside(false)
                            .title("检测到天天云搜的链接")
                            .content("是否打开资源链接？")
                            .positiveText("打开")
                            .negativeText("取消")
                            .onPositive((dialog, which) -> {
                                FunctionTool.startX5WebActivity(getApplicationContext(), s);
                                ClipData clipData = ClipData.newPlainText("text", "");
                                cmb.setPrimaryClip(clipData);
                            })
                            .onNegative((dialog, which) -> {
                                ClipData clipData = ClipData.newPlainText("text", "");
                                cmb.setPrimaryClip(clipData);
                            })
                            .show();
                }
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        super.onResume();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels this app's notification with that id every time the screen resumes.
        notificationManager.cancel(15739);

        // The badge is only hidden here; showing it is left to getUserInfo and the receiver.
        if (myapp.notes <= 0) {
            mTabLayout.hideMsg(3);
        }

        // Paired with the MobclickAgent.onPause call in onPause for session statistics.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The receiver may already have unregistered itself before a recreate, hence the null
        // check.
        if (this.myReceiver != null) {
            unregisterReceiver(this.myReceiver);
            this.myReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press, without key repeat, is consumed and routed to the double-press
        // exit logic.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            this.exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // A press more than 2000 ms after the last toast shows the toast again; a press within
        // 2000 ms exits.
        if ((System.currentTimeMillis() - this.mExitTime) > 2000L) {
            Toast.makeText(this, "再按一次退出天天云搜", Toast.LENGTH_SHORT).show();
            this.mExitTime = System.currentTimeMillis();
        } else {
            boolean isNote = (boolean) SharedPreferencesUtil.getData(this.getApplicationContext(), "msg_on", true);

            SharedPreferences sharedPreferences = getSharedPreferences("leyu", MODE_PRIVATE);
            boolean isNeedAutoClear = sharedPreferences.getBoolean("autoclear", true);
            if (isNeedAutoClear) {
                // clear the cache once it reaches 30 MB
                try {
                    long len = DataCleanManager.getTotalCacheSizeLong(getApplicationContext());
                    // The limit is 31,457,280 bytes. For example, a 20 MB cache is kept and a 40
                    // MB cache is cleared. Clearing happens only when "autoclear", default true,
                    // is set.
                    if (len >= 30 * 1024 * 1024) {
                        DataCleanManager.clearAllCache(getApplicationContext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            finish();
            // After finish, the process is ended outright, so it does not stay alive in the
            // background.
            System.exit(0);
        }
    }

    /**
     * Serves pages straight from mFragments, so the page count and order follow that list.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same index as mFragments, so both must stay the same length.
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

    }

    /**
     * Each broadcast first re-reads the application object and syncs the cookie, whatever its
     * action.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            myapp = (LeyuApp) getApplication();
            FunctionTool.syncCookie(getApplicationContext(), myapp);
            if ("com.lanlemex.bbs.MsgService".equals(intent.getAction())) {
                Log.e("appdbg", "onReceive: MsgService");
                int msgnotes = 0;
                Bundle bundle = intent.getExtras();
                // The "notes" extra, default 0, decides the badge.
                msgnotes = bundle.getInt("notes", 0);
                // An optional "body" JSON refreshes the profile. Unlike getUserInfo, it leaves
                // dailybonus and label as they were.
                if (bundle.containsKey("body")) {
                    UserInfo info = new Gson().fromJson(bundle.getString("body"), UserInfo.class);
                    myapp.avatar = info.avatar;
                    myapp.notes = info.notes;
                    myapp.username = info.username;
                    myapp.systemnotes = info.systemnotes;
                    myapp.replys = info.replys;
                    myapp.atcounts = info.atcounts;
                    myapp.threads = info.threads;
                    myapp.fans = info.fans;
                    myapp.follows = info.follows;
                    myapp.userid = info.userid;
                    myapp.email = info.email;
                    myapp.golds = info.golds;
                    myapp.mobile = info.mobile;
                    myapp.needmobile = info.needmobile;
                }

                // The extra overwrites any notes value from the body. For example, a body with
                // notes 3 and an extra of 5 leaves 5 on the badge.
                myapp.notes = msgnotes;
                if (msgnotes > 0) {
                    mTabLayout.showMsg(3, msgnotes);
                    mTabLayout.setMsgMargin(0, -5, -5);
                } else {
                    mTabLayout.hideMsg(3);
                }
            } else if (intent.getAction().equals("com.lanlemex.bbs.MineFrag")) {
                boolean isMoon = false;
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    isMoon = bundle.getBoolean("moon");
                }
                if (isMoon) {
                    // Unregistering first matters because recreate runs onCreate, which registers
                    // a new receiver. Setting the field to null makes onDestroy skip a second
                    // unregister.
                    if (myReceiver != null) {
                        unregisterReceiver(myReceiver);
                        myReceiver = null;
                    }
                    //set theme mode
                    MainActivity.this.getDelegate();
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

                    recreate();
                } else {
                    if (myReceiver != null) {
                        unregisterReceiver(myReceiver);
                        myReceiver = null;
                    }
                    //set theme mode
                    MainActivity.this.getDelegate();
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

                    recreate();
                }
            } else if (intent.getAction().equals("com.lanlemex.bbs.Theme")) {
                // Only recreates, so onCreate reapplies whatever theme ThemeUtil now returns.
                if (myReceiver != null) {
                    unregisterReceiver(myReceiver);
                    myReceiver = null;
                }
                recreate();
            }
        }
    }
}
