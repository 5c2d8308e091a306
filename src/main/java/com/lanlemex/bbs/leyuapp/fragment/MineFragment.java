/*
 * Builds the profile tab. onCreateView inflates the layout, binds the views and attaches click
 * handlers that open other screens or call the server. initUserInfo repaints the profile from the
 * shared LeyuApp object and runs in six places: on creation, 2.5 seconds later through a posted
 * Runnable, on each onResume, after a successful sign-out, after a successful daily bonus, and
 * whenever a "com.lanlemex.bbs.MsgService" broadcast arrives. An empty myapp.username is the
 * signed-out test used throughout. Sign-out, night mode and the message count reach other
 * components through broadcasts. The receiver registered in onCreateView is unregistered in
 * onDestroyView.
 */
package com.lanlemex.bbs.leyuapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import cn.nekocode.badge.BadgeDrawable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.AvatarActivity;
import com.lanlemex.bbs.leyuapp.BlackListActivity;
import com.lanlemex.bbs.leyuapp.DataCleanManager;
import com.lanlemex.bbs.leyuapp.FansActivity;
import com.lanlemex.bbs.leyuapp.FavorActivity;
import com.lanlemex.bbs.leyuapp.FollowsActivity;
import com.lanlemex.bbs.leyuapp.HistoryActivity;
import com.lanlemex.bbs.leyuapp.LeyuApp;
import com.lanlemex.bbs.leyuapp.LeyuWebActivity;
import com.lanlemex.bbs.leyuapp.LoginActivity;
import com.lanlemex.bbs.leyuapp.MsgActivity;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.SettingActivity;
import com.lanlemex.bbs.leyuapp.ThemeActivity;
import com.lanlemex.bbs.leyuapp.UserActivity;
import com.lanlemex.bbs.leyuapp.myclass.ListMsg;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps view references as fields so initUserInfo, setQiandao and the listeners can reach them
 * after onCreateView returns. They are null until onCreateView has bound them, so initUserInfo
 * must not run before that.
 */
public class MineFragment extends Fragment {

    /**
     * Holds application-wide user state shared with other screens. Handlers read the username,
     * tokens, domains and counters from it when clicked, so a sign-in finished on another screen
     * is seen on the next click.
     */
    private LeyuApp myapp;
    private SwitchCompat moon;
    private Button sign_in;
    private TextView guize;//规则
    private TextView cachesize;//缓存大小
    private TextView notes;
    private TextView posts;
    private TextView golds;
    private TextView fans;
    private TextView follows;
    private LinearLayout setting;
    private LinearLayout post;
    private LinearLayout reply;
    private LinearLayout shop;
    private LinearLayout change_avatar;
    private CircleImageView avatar;
    private LinearLayout favor;
    private TextView username;
    private LinearLayout msg;
    private LinearLayout myLayout;
    private LinearLayout post_fan_follow;
    private Button qiandao;
    private LinearLayout fan;//粉丝
    private LinearLayout follow;//关注
    private LinearLayout history;
    private LinearLayout tuiguang;//推广
    private LinearLayout blacklist;//黑名单
    private LinearLayout cache;
    private TextView label;

    /**
     * Used once, to post refreshUserInfo 2500 ms after the view is created, so values placed in
     * myapp after start-up still reach the screen. The pending post is removed in onDestroy.
     */
    Handler handler;
    /**
     * Registered on the application context in onCreateView and unregistered in onDestroyView, so
     * each created view holds exactly one registration.
     */
    MyReceiver receiver;

    private LinearLayout sign_out;//注销

    private Toolbar toolbar;
    private TextView textView;

    /**
     * Only repaints from myapp; it does not reschedule itself, so the delayed refresh happens once
     * per created view.
     */
    Runnable refreshUserInfo = new Runnable() {
        @Override
        public void run() {
                initUserInfo();

        }
    };

    /**
     * Paints user state immediately and schedules a second paint, then attaches each listener and
     * finally registers the receiver. The guarded entries send a signed-out user to the login page
     * instead of their target.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);

        // The cast requires the host activity's application to be a LeyuApp; getActivity is
        // non-null while onCreateView runs.
        myapp = (LeyuApp) getActivity().getApplication();
        moon = view.findViewById(R.id.switch_moon);
        sign_in = view.findViewById(R.id.sign_in);
        avatar = view.findViewById(R.id.avatar);
        username = view.findViewById(R.id.username);
        guize = view.findViewById(R.id.guize);
        cachesize = view.findViewById(R.id.cachesize);
        msg = view.findViewById(R.id.msg);
        cache = view.findViewById(R.id.cache);
        history = view.findViewById(R.id.history);
        tuiguang = view.findViewById(R.id.tuiguang);
        setting = view.findViewById(R.id.setting);
        post = view.findViewById(R.id.post);
        favor = view.findViewById(R.id.favor);
        shop = view.findViewById(R.id.shop);
        reply = view.findViewById(R.id.reply);
        myLayout = view.findViewById(R.id.myLayout);
        post_fan_follow = view.findViewById(R.id.post_fan_follow);
        blacklist = view.findViewById(R.id.blacklist);
        fan = view.findViewById(R.id.fan);
        follow = view.findViewById(R.id.follow);
        change_avatar = view.findViewById(R.id.change_avatar);
        sign_out = view.findViewById(R.id.sign_out);
        notes = view.findViewById(R.id.notes);
        posts = view.findViewById(R.id.posts);
        fans = view.findViewById(R.id.fans);
        follows = view.findViewById(R.id.follows);
        golds = view.findViewById(R.id.mygolds);
        qiandao = view.findViewById(R.id.qiandao);
        label = view.findViewById(R.id.label);

        // Toolbar and user info are painted before any listener is set; initUserInfo only reads
        // myapp and writes the views bound above.
        initToolBar(view);
        initUserInfo();
        handler = new Handler();
        handler.postDelayed(refreshUserInfo,2500);


        LinearLayout theme = view.findViewById(R.id.theme);
        CircleImageView themeColor = view.findViewById(R.id.themeColor);
        // The swatch shows the current theme colour; initToolBar asks the same helper with true
        // for the toolbar background.
        themeColor.setImageResource(ThemeUtil.getThemeColor(getContext(),false));
        theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ThemeActivity.class);
                startActivity(intent);
            }
        });

//        关注
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(),FollowsActivity.class);
                startActivity(it);
            }
        });
//        粉丝
        fan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(),FansActivity.class);
                startActivity(it);
            }
        });


//        设置缓存大小
        try {
           // getTotalCacheSize returns display text. On any exception the label shows the literal
           // "OB" instead of keeping stale text; the same fallback follows clearing and onResume.
           cachesize.setText(DataCleanManager.getTotalCacheSize(getContext()));
        } catch (Exception e) {
            cachesize.setText("OB");
            e.printStackTrace();
        }
        cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog uses myapp.theme, which the night switch sets to DARK or LIGHT, so it
                // follows the current mode.
                new MaterialDialog.Builder(getContext())
                        .theme(myapp.theme)
                        .title("是否清理缓存？")
                        .content("缓存可以提升用户访问速度，节省用户流量，点击确定会清理在线视频缓存以及图片缓存，大大节省用户空间！")
                        .positiveText("确定")
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Clears first, then measures again, so the label shows what is
                                // left after clearing.
                                DataCleanManager.clearAllCache(getContext());
                                try {
                                    cachesize.setText(DataCleanManager.getTotalCacheSize(getContext()));
                                }catch (Exception e){
                                    cachesize.setText("OB");
                                    e.printStackTrace();
                                }
                                Toast.makeText(getContext(),"缓存清理成功！",Toast.LENGTH_SHORT).show();
                            }
                        }).show();
            }
        });


        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty username means signed out. This guard recurs on several entries that
                // need an account and opens the login page instead.
                if(myapp.username.isEmpty()) {
                    startLoginActivity();
                } else {
                    Intent it = new Intent(getContext(), UserActivity.class);
                    Bundle bd = new Bundle();
                    // UserActivity gets the signed-in user's own name under "username", so it
                    // opens that user's own page.
                    bd.putString("username", myapp.username);
                    it.putExtras(bd);
                    startActivity(it);
                }

            }
        });

//        浏览历史
        history.setOnClickListener(v->{
            startActivity(new Intent(getContext(), HistoryActivity.class));
        });
//        邀请推广
        tuiguang.setOnClickListener(v->{
            if(myapp.username.isEmpty()) {
                startLoginActivity();
            } else {
                // The invite page is built on bbsdomain, while the reply, shop, rules and sign-out
                // URLs use appdomain; the two base URLs are separate myapp fields.
                startLeyuWebActivity(myapp.bbsdomain+"/index/user/getInviteUrl");
            }
        });

        blacklist.setOnClickListener(v->{
            if (myapp.username.isEmpty()){
                startLoginActivity();
            }else startActivity(new Intent(getContext(), BlackListActivity.class));
        });


//        注销
        sign_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A signed-out tap goes to login; initUserInfo also hides this row in the
                // signed-out state.
                if(myapp.username.isEmpty())
                    startLoginActivity();
                else {
                    // The dialog theme comes from is_moon here rather than myapp.theme; the night
                    // switch sets both together, so they agree.
                    Theme theme = Theme.LIGHT;
                    if (myapp.is_moon) {
                        theme = Theme.DARK;
                    }

                    new MaterialDialog.Builder(getContext())
                            .theme(theme)
                            .content("是否注销本账号？")
                            .positiveText("注销")
                            .negativeText("取消")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Before the sign-out request, the lytoken and user values are
                                    // cut out of the stored bbstoken with search_string, bounded
                                    // by each key and ';'. They are stored as cookies for the
                                    // appdomain host.
                                    HttpUrl url_cookies = HttpUrl.parse(myapp.appdomain);
                                    Cookie cookie = new Cookie.Builder()
                                            .name("lytoken")
                                            .value(FunctionTool.search_string(myapp.bbstoken,"lytoken=",";"))
                                            .domain(url_cookies.host()).build();
                                    Cookie user = new Cookie.Builder()
                                            .name("user")
                                            .value(FunctionTool.search_string(myapp.bbstoken,"user=",";"))
                                            .domain(url_cookies.host()).build();
                                    // Both cookies are saved into OkGo's cookie jar before the
                                    // post below, so the request carries the session it is ending.
                                    OkGo.getInstance().getCookieJar().getCookieStore().saveCookie(url_cookies,cookie);
                                    OkGo.getInstance().getCookieJar().getCookieStore().saveCookie(url_cookies,user);
                                    OkGo.<String>post(myapp.appdomain+"/signout")
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onSuccess(Response<String> response) {
                                                    Gson gson = new Gson();
                                                    // The body is parsed as ListMsg and only errno is
                                                    // checked; errno 0 counts as a successful sign-out,
                                                    // and any other value shows the failure toast.
                                                    ListMsg listMsg = gson.fromJson(response.body(),ListMsg.class);
                                                    if(listMsg.errno == 0) {
                                                        // On success, local session state is wiped in order:
                                                        // WebView cookies, then the application's user
                                                        // fields, then the persisted bbstoken. Clearing
                                                        // username before initUserInfo is what switches the
                                                        // screen to the signed-out layout.
                                                        CookieManager.getInstance().removeAllCookie();
                                                        myapp.clearUserInfo();

                                                        //清空本地保存的 token
                                                        SharedPreferences leyu = getContext().getSharedPreferences("leyu", Context.MODE_PRIVATE);
                                                        SharedPreferences.Editor editor = leyu.edit();
                                                        // An empty string, not a removed key, marks that no
                                                        // token is saved; commit writes synchronously before
                                                        // the repaint.
                                                        editor.putString("bbstoken","");
                                                        editor.commit();

                                                        initUserInfo();

                                                        // Broadcasts notes=0 on the message-service action.
                                                        // This fragment's own receiver listens for that
                                                        // action too, so it repaints once more.
                                                        Intent it = new Intent();
                                                        it.setAction("com.lanlemex.bbs.MsgService");
                                                        it.putExtra("notes",0);
                                                        getActivity().sendBroadcast(it);

                                                        Toast.makeText(getContext(),"注销成功！",Toast.LENGTH_SHORT).show();
                                                    } else Toast.makeText(getContext(),"注销失败！",Toast.LENGTH_SHORT).show();
                                                }
                                            });

                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                }
                            }).show();

                }
            }
        });


//        消息中心
        msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myapp.username.isEmpty())
                    startLoginActivity();
                else {
                    Intent it = new Intent(getActivity(),MsgActivity.class);
                    startActivity(it);
                }
            }
        });
//        回复我的
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myapp.username.isEmpty())
                    startLoginActivity();
                else {
                    startLeyuWebActivity(myapp.appdomain+"/index/user/appreply");
                }
            }
        });
//        论坛商城
        shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myapp.username.isEmpty())
                    startLoginActivity();
                else {
                    startLeyuWebActivity(myapp.appdomain+"/index/index/shop");
                }
            }
        });
//        修改头像
        change_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myapp.username.isEmpty())
                    startLoginActivity();
                else{
                    Intent it = new Intent(getActivity(), AvatarActivity.class);
                    startActivity(it);
                }

            }
        });

//        夜间开关
        boolean moon_data= (Boolean) SharedPreferencesUtil.getData(getContext(),"moon",false);
        // The switch starts from the persisted "moon" flag (default false). It is set before the
        // listener is attached, so restoring the state fires no broadcast.
        moon.setChecked(moon_data);
        moon.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Each branch keeps three things in step: the persisted flag, myapp.is_moon together
            // with myapp.theme, and a "com.lanlemex.bbs.MineFrag" broadcast carrying the new
            // value.
            if(isChecked) {
//                1.保存本地状态以及数值
                SharedPreferencesUtil.saveData(getContext(),"moon",true);
                myapp.is_moon = true;
                myapp.theme = Theme.DARK;
//                2.发布广播
                Intent it = new Intent();
                it.setAction("com.lanlemex.bbs.MineFrag");
                it.putExtra("moon",true);
                getActivity().sendBroadcast(it);
            } else {
                SharedPreferencesUtil.saveData(getContext(),"moon",false);
                myapp.is_moon = false;
                myapp.theme = Theme.LIGHT;
                Intent it = new Intent();
                it.setAction("com.lanlemex.bbs.MineFrag");
                it.putExtra("moon",false);
                getActivity().sendBroadcast(it);
            }
        });

//        设置
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(),SettingActivity.class);
                startActivity(it);
            }
        });

//        登录
        sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoginActivity();
            }
        });
//        收藏
        favor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myapp.username.isEmpty())
                    startLoginActivity();
                else {
                    Intent it = new Intent(getActivity(),FavorActivity.class);
                    startActivity(it);
                }
            }
        });

//        签到
        qiandao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ';' is appended to bbstoken so the search has a terminator even when lytoken
                // is the last entry.
                String request_token = FunctionTool.search_string(myapp.bbstoken + ";","lytoken=",";");
                // Time in whole seconds; for example, 12345678 ms becomes 12345. The same value
                // goes into both the hash and the URL.
                long timestamp =  TimeUtils.getNowMills() / 1000;
                String md5_text = myapp.version+"SIGN_SALT_PLACEHOLDER"+timestamp;
                // token is the MD5 hex of the version, a fixed string and the timestamp, joined in
                // that order. Changing the order, or sending a different timestamp than the one
                // hashed, changes the token.
                String token = EncryptUtils.encryptMD5ToString(md5_text);
                String url = myapp.appdomain + "/index/user/dailybonus?v=" + myapp.version + "&lytoken=" + request_token + "&timestamp=" +timestamp+ "&token=" + token;
                // deviceId is the MD5 hex of FunctionTool's pseudo-unique id and is appended as
                // the last query parameter.
                String device_id = EncryptUtils.encryptMD5ToString(FunctionTool.getUniquePsuedoID());
                url = url + "&deviceId=" + device_id;
                OkGo.<String>post(url)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                // Only a non-null body containing "errno" is parsed; any other
                                // body shows the generic failure dialog.
                                if(response.body() != null && response.body().contains("errno")) {
                                    Gson gson = new Gson();
                                    ListMsg listMsg = gson.fromJson(response.body(), ListMsg.class);
                                    // On errno 0, the awarded golds are added to the local total
                                    // and the daily flag is set, then initUserInfo repaints. For
                                    // example, golds 100 plus listMsg.golds 5 shows 105, and
                                    // setQiandao switches the button to the signed state.
                                    if (listMsg.errno == 0) {
                                        myapp.golds += listMsg.golds;
                                        myapp.dailybonus = true;
                                        initUserInfo();
                                    }
                                    // The server's msg is shown whether errno is 0 or not; the
                                    // negative button is reused to open the sign-in rules.
                                    new MaterialDialog.Builder(getContext())
                                            .theme(myapp.theme)
                                            .content(listMsg.msg)
                                            .positiveText("确定")
                                            .negativeText("签到规则")
                                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    // The rules open as a thread screen through
                                                    // FunctionTool rather than through
                                                    // startLeyuWebActivity.
                                                    FunctionTool.startThreadActivity(getContext(),myapp.appdomain+"/t/135795");
                                                }
                                            }).show();



                                }
                                else {
                                    // The positive handler is empty; the button only closes the
                                    // dialog.
                                    new MaterialDialog.Builder(getContext())
                                            .theme(myapp.theme)
                                            .content("签到失败，请稍后再尝试！")
                                            .positiveText("确定")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                }
                                            }).show();
                                }
                            }
                        });
            }
        });

//        规则
        guize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLeyuWebActivity(myapp.appdomain+"/t/38013");
            }
        });

        // Registered on the application context, so the receiver keeps working while the fragment
        // is paused, until onDestroyView unregisters it.
        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanlemex.bbs.MsgService");
        getActivity().getApplicationContext().registerReceiver(receiver,intentFilter);

        return view;
    }

    /**
     * Text, colour and background depend only on myapp.dailybonus. It runs at the end of every
     * initUserInfo, in both the signed-in and the signed-out layout.
     */
    private void setQiandao(){
        if(myapp.dailybonus) {
            qiandao.setText("今日已签");
            qiandao.setTextColor(getResources().getColor(R.color.green));
            qiandao.setBackground(getResources().getDrawable(R.drawable.qiandao_button));
        } else {
            qiandao.setText("每日签到");
            qiandao.setTextColor(getResources().getColor(R.color.Orange));
            qiandao.setBackground(getResources().getDrawable(R.drawable.unqiandao_button));
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the same receiver instance created in onCreateView. Each onCreateView makes
        // a new one, so registration and removal must stay paired one to one.
        getActivity().getApplicationContext().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Repaints when returning from login, avatar or other screens, whose results land in
        // myapp, and measures the cache again.
        initUserInfo();

        try {
            cachesize.setText(DataCleanManager.getTotalCacheSize(getContext()));
        } catch (Exception e) {
            cachesize.setText("OB");
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Only delegates to super; nothing is restored from savedInstanceState.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The login screen receives the sign-in page URL under the key "url".
     */
    private void startLoginActivity(){
        Intent it = new Intent(getActivity(), LoginActivity.class);
        Bundle bd = new Bundle();
        bd.putString("url",myapp.appdomain+"/signin");
        it.putExtras(bd);
        startActivity(it);
    }

    /**
     * Every web page opened from this tab passes through here, with the full URL under the key
     * "url".
     */
    private void startLeyuWebActivity(String url) {
        Intent it = new Intent(getActivity(),LeyuWebActivity.class);
        Bundle bd = new Bundle();
        bd.putString("url",url);
        it.putExtras(bd);
        startActivity(it);
    }

    /**
     * Chooses between two layouts. An empty username shows only the sign-in button; otherwise the
     * counts, label badges, sign-out row and avatar are filled from myapp. The bonus button is
     * updated in both cases.
     */
    private void initUserInfo() {
        if(myapp.username.isEmpty()) {
            sign_in.setVisibility(View.VISIBLE);
            avatar.setVisibility(View.GONE);
            myLayout.setVisibility(View.GONE);
            username.setVisibility(View.GONE);
            sign_out.setVisibility(View.GONE);
            notes.setVisibility(View.GONE);
            post_fan_follow.setVisibility(View.GONE);
            label.setVisibility(View.GONE);

        } else {
            notes.setVisibility(View.VISIBLE);
            myLayout.setVisibility(View.VISIBLE);
            sign_in.setVisibility(View.GONE);
            avatar.setVisibility(View.VISIBLE);
            username.setText(myapp.username);
            posts.setText(Integer.toString(myapp.threads));
            fans.setText(Integer.toString(myapp.fans));
            follows.setText(Integer.toString(myapp.follows));
            username.setVisibility(View.VISIBLE);
            post_fan_follow.setVisibility(View.VISIBLE);
            golds.setText(Integer.toString(myapp.golds));
            // The unread count shows only when it is positive; zero or a negative value clears the
            // text.
            if(myapp.notes > 0) {
                notes.setText(Integer.toString(myapp.notes));
            } else notes.setText("");


            // 标签格式：名称-?-颜色，以 | 分隔，最多显示 3 个
            if(!TextUtils.isEmpty(myapp.label)) {
                label.setVisibility(View.VISIBLE);
                // For example, "A-x-FF0000|B-y-00AA00" splits into two entries. For each entry,
                // part 0 becomes padded badge text, part 2 the colour, and part 1 is not read.
                String[] labels = myapp.label.split("\\|");
                CharSequence cs = "";
                // At most three entries are rendered. Empty entries, such as the middle one in
                // "a-b-c||d-e-f", are skipped but still count toward the three.
                for (int i = 0; i < labels.length && i < 3; ++i) {
                    String entry = labels[i];
                    if(TextUtils.isEmpty(entry)) continue;
                    String[] parts = entry.split("-");
                    String text = parts[0];
                    text = " " + text + " ";

                    // The colour is "FF" plus the entry's hex digits, parsed as a long and
                    // narrowed to int to give an opaque ARGB value. For example, "FF0000" becomes
                    // 0xFFFF0000, which is negative as an int; parsing it directly as an int would
                    // overflow.
                    int color = (int)(Long.parseLong("FF"+parts[2],16));
                    BadgeDrawable badge = new BadgeDrawable.Builder()
                            .type(BadgeDrawable.TYPE_ONLY_ONE_TEXT)
                            .badgeColor(color)
                            .text1(text)
                            .build();
                    // Each badge span is followed by a space so neighbouring badges stay apart.
                    cs = TextUtils.concat(cs,badge.toSpannable()," ");
                }

                SpannableString spanStr = new SpannableString(cs);
                label.setText(spanStr);
            } else label.setVisibility(View.GONE);

            sign_out.setVisibility(View.VISIBLE);
            // Picasso shows the default avatar while the image loads and when the load fails.
            Picasso.get().load(myapp.avatar).error(R.drawable.icon_avatar_default).placeholder(R.drawable.icon_avatar_default).into(avatar);
        }
        setQiandao();
    }

//    MyToolBar
    private void initToolBar(View v) {
        // The toolbar background is the theme colour ThemeUtil returns for true; the title is
        // drawn in white through a separate TextView.
        toolbar = v.findViewById(R.id.tb_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(getContext(),true)));
        textView = v.findViewById(R.id.toolbar_title);
        textView.setText("我的主页");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the delayed repaint if it has not run yet, so it cannot fire after the fragment
        // is destroyed.
        handler.removeCallbacks(refreshUserInfo);
    }

    /**
     * Repaints the whole profile when the message-service action arrives, including the notes=0
     * broadcast sent after sign-out.
     */
    public class MyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action; the check keeps any other action from
            // triggering a repaint.
            if(intent.getAction().equals("com.lanlemex.bbs.MsgService")) {
                Log.e("appdebug","MineFragment initUserInfo");
                initUserInfo();
            }
        }
    }

}
