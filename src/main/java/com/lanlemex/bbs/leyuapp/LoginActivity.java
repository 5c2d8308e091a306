package com.lanlemex.bbs.leyuapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.lanlemex.bbs.leyuapp.myclass.MyQQToken;
import com.lanlemex.bbs.leyuapp.myclass.UserInfo;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private Toolbar toolbar;

    protected AgentWeb mAgentWeb;
    private LinearLayout mLinearLayout;
    private LeyuApp myapp;
    Tencent mTencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_login);
        mLinearLayout = (LinearLayout) this.findViewById(R.id.container);
        myapp = (LeyuApp) getApplication();
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        initToolBar();

        String url = this.getIntent().getExtras().getString("url");

        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(mLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(webChromeClient)
                .setWebViewClient(webViewClient)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                .createAgentWeb()
                .ready()
                .go(url);

        String ua =  mAgentWeb.getAgentWebSettings().getWebSettings().getUserAgentString();
        mAgentWeb.getAgentWebSettings().getWebSettings().setUserAgentString(ua+"leyuapp"+Integer.toString(myapp.version)+";");

    }


    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            toolbar.setTitle(title);
        }
    };
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String URL = request.getUrl().toString();
            String url = URL.toLowerCase(); // 将URL转换成小写
            Log.e("sdf","shouldOverrideUrlLoading: "+URL);
            if (url.contains("/index/sns/qqbind")){
                mTencent.login(LoginActivity.this,"all",new BaseUiListener());//QQ登陆
                return true;
            }else{
                if (URL.contains("/appreload")||URL.contains("/app_reload")){
                    LoginActivity.this.finish();
                }
            }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String URL) {
            String url = URL.toLowerCase(); // 将URL转换成小写
            Log.e("sdf","shouldOverrideUrlLoading: "+URL);
            if (url.contains("/index/sns/qqbind")) {

                mTencent.login(LoginActivity.this, "all", new BaseUiListener());//QQ登陆
                return true;
            } else {
                if (URL.contains("/appreload") || URL.contains("/app_reload")) {
                    LoginActivity.this.finish();
                }
                return false;
            }
        }
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Log.e("sunzn", "passuu = " + url);
            if (url.contains("updown.js")) {
                InputStream stream = null;
                try {
                    stream = getAssets().open("updown.js");
                    return new WebResourceResponse("text/javascript", "UTF-8", stream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (url.contains("lazyimg.js")) {

                InputStream stream = null;
                try {
                    stream = getAssets().open("lazyimg.js");
                    return new WebResourceResponse("text/javascript", "UTF-8", stream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (url.contains("zepto.min.js")) {
                InputStream stream = null;
                try {
                    stream = getAssets().open("zepto.min.js");
                    return new WebResourceResponse("text/javascript", "UTF-8", stream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (url.contains("weuix.min.css")) {
                InputStream stream = null;
                try {
                    stream = getAssets().open("weuix.min.css");
                    return new WebResourceResponse("text/css", "UTF-8", stream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (url.contains("layer.js")) {
                InputStream stream = null;
                try {
                    stream = getAssets().open("layer.js");
                    return new WebResourceResponse("text/javascript", "UTF-8", stream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return super.shouldInterceptRequest(view, url);
        }


        @Override
        public void onPageFinished(WebView view, String url) {

            CookieManager cookieManager = CookieManager.getInstance();
            String CookieStr = cookieManager.getCookie(url);
            Log.e("sunzn", "Cookies present = " + (CookieStr != null));
            if (CookieStr != null)
            {
                if ((url.contains(myapp.bbsdomain)) && (CookieStr.contains("lytoken"))) {
                    SharedPreferencesUtil.saveData(getApplicationContext(), "bbstoken", CookieStr);
                    myapp.bbstoken = CookieStr;
                    if (!myapp.bbstoken.isEmpty()){
                        String token = FunctionTool.search_string(myapp.bbstoken+";","lytoken=",";");
                        getUserInfo(token);
                    }
                }
            }

            super.onPageFinished(view, url);
        }
    };


    private void getUserInfo(String token){
        OkGo.<String>get(myapp.appdomain+"/index/app/userinfo?lytoken="+token)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Gson gson = new Gson();
                        UserInfo mUserInfo= gson.fromJson(response.body(),UserInfo.class);
                        if (mUserInfo.errno == 0) {
                            myapp.avatar = mUserInfo.avatar;
                            myapp.notes = mUserInfo.notes;
                            myapp.username = mUserInfo.username;
                            myapp.systemnotes = mUserInfo.systemnotes;
                            myapp.replys = mUserInfo.replys;
                            myapp.threads = mUserInfo.threads;
                            myapp.fans = mUserInfo.fans;
                            myapp.follows = mUserInfo.follows;
                            myapp.email = mUserInfo.email;
                            myapp.golds = mUserInfo.golds;
                            myapp.userid = mUserInfo.userid;
                            myapp.dailybonus = mUserInfo.dailybonus;
                            myapp.mobile = mUserInfo.mobile;
                            myapp.needmobile = mUserInfo.needmobile;
                            myapp.label = mUserInfo.label;
                            //发送广播
                            Intent i = new Intent();
                            i.setAction("com.lanlemex.bbs.MsgService");
                            i.putExtra("notes", mUserInfo.notes);
                            sendBroadcast(i);//发送broadcast
                            FunctionTool.syncCookie(getApplicationContext(),myapp);
                            LoginActivity.this.finish();
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initToolBar(){
        toolbar = (Toolbar)findViewById(R.id.thread_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(),true)));
        toolbar.setTitle("");
        //toolbar设置导航按钮
        toolbar.setNavigationIcon(R.drawable.icon_left_arrow);
        //toolbar导航按钮监听
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    finish();
            }
        });
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
                finish();
        }
        return true;
    }

    @Override
    protected void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();

    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode,resultCode,data, new BaseUiListener());
        if (requestCode == 10100) {
            if (resultCode == 11101) {
                Tencent.handleResultData(data, new BaseUiListener());
            }
        }

    }
    /**
     * 当自定义的监听器实现IUiListener接口后，必须要实现接口的三个方法
     * onComplete  onError  onCancel
     * 分别表示第三方登录成功，错误，取消。
     *
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            try {
                Log.v("----TAG--", "-------------login response received");
                String openID = ((JSONObject) response).getString("openid");
                mTencent.setOpenId(openID);
                mTencent.setAccessToken(((JSONObject) response).getString("access_token"), ((JSONObject) response).getString("expires_in"));
                Log.v("TAG", "-------------"+ openID);

                if (!openID.isEmpty()){
                    OkGo.<String>get(myapp.appdomain+"/index/app/qqlognin?openid="+openID)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    Gson gson = new Gson();
                                    MyQQToken result = gson.fromJson(response.body(), MyQQToken.class);
                                    if (result.errno == 0){
                                        String CookieStr = "lytoken="+result.token+";";
                                        SharedPreferencesUtil.saveData(getApplicationContext(), "bbstoken", CookieStr);
                                        myapp.bbstoken = CookieStr;
                                        getUserInfo(result.token);
                                        Toast.makeText(LoginActivity.this,"QQ登录成功！",Toast.LENGTH_SHORT).show();
                                    }else{
                                        new MaterialDialog.Builder(LoginActivity.this).theme(myapp.theme)
                                                .content(result.msg)
                                                .positiveText("确定")
                                                .show();
                                    }


                                }
                            });
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            QQToken qqToken = mTencent.getQQToken();

            com.tencent.connect.UserInfo info = new com.tencent.connect.UserInfo(getApplicationContext(), qqToken);
            info.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    try {
                        Log.v("用户名", ((JSONObject) response).getString("nickname"));
                        Log.v("用户姓名", ((JSONObject) response).getString("gender"));
                        Log.v("UserInfo", response.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    Log.v("UserInfo", "onError");
                }

                @Override
                public void onCancel() {
                    Log.v("UserInfo", "onCancel");
                }
            });
        }

        @Override
        public void onError(UiError uiError) {

            Toast.makeText(getApplicationContext(), "登录错误", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel() {
            Toast.makeText(getApplicationContext(), "您已取消QQ登录", Toast.LENGTH_SHORT).show();
        }
    }
}
