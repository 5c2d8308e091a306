/*
 * Shows a forum web page in an embedded WebView and turns special links on that page into native
 * app actions. onCreate sets up the WebView's user agent, its chrome client and a WebViewClient,
 * then loads the "url" extra from the launching intent. The client sends non-http links to outside
 * apps, opens threads and member pages in other activities, handles account-binding callbacks, and
 * opens a reply editor for reply links. On older devices that editor is a popup built here: it has
 * an emoji grid and emoji-aware deletion, and it posts the reply through OkGo. The popup's views
 * are kept in fields so that the emoji, delete and post helpers can reach them.
 */
package com.lanlemex.bbs.leyuapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.adapter.QuickEmojiListAdapter;
import com.lanlemex.bbs.leyuapp.myclass.EmojiList;
import com.lanlemex.bbs.leyuapp.myclass.ListMsg;
import com.lanlemex.bbs.leyuapp.utils.ADFilterTool;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class LeyuWebActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private WebView thread_webview;
    private ProgressBar progressBar;
    /**
     * Starts false and becomes true just before the first loadUrl. onKeyDown only sends Back to
     * the WebView's history while it is true.
     */
    private boolean cangoback;
    /**
     * Holds the reply popup created by replytoPopWindow. post_infloor dismisses it after a reply
     * succeeds.
     */
    PopupWindow pop;
    LeyuApp myapp;
    /**
     * Holds the reply popup's text box. It is set only in replytoPopWindow, so insertEmoji,
     * doDelete and the send handler depend on that method having run first.
     */
    EditText content;
    TextView tvSend;
    RecyclerView emojiRV;
    MaterialIconView emoji;
    /**
     * Lists every emoji token, such as "[哈哈]". doDelete uses it to decide whether a bracketed run
     * before the cursor is one emoji to remove in a single step.
     */
    List<String> mEmojiName = new ArrayList<String>();
    /**
     * Holds one entry per emoji name, each pairing the name with its asset image. It backs the
     * emoji grid's adapter.
     */
    List<EmojiList> mEmojiList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be applied before setContentView inflates the layout, or the views
        // would be built with the default theme.
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_web_leyu);
        initToolBar();
        cangoback = false;
        myapp = (LeyuApp) getApplication();
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        thread_webview = (WebView) findViewById(R.id.thread_webview);
        // Starts from the WebView's own user agent and later appends app tokens to it, so the page
        // still sees a normal browser string.
        String mUserAgent=thread_webview.getSettings().getUserAgentString();
        // On API 21 and up this allows compatible mixed HTTP/HTTPS content. The setting uses the
        // platform WebSettings constant.
        if(Build.VERSION.SDK_INT>=21)
            thread_webview.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        SharedPreferences sp = this.getSharedPreferences("leyu", Context.MODE_PRIVATE);
        // With the "moon" preference on, the WebView stays hidden until onPageFinished shows it,
        // and the user agent carries "lymoonlight" in place of "YunSo".
        boolean ismoon = sp.getBoolean("moon", false);
        if(ismoon){
            thread_webview.setVisibility(View.GONE);
            // Example: with version 12 and theme 3, the suffix is
            // ";lymoonlight;leyuapp12;apptheme3;". Without the preference it is
            // ";YunSo;leyuapp12;apptheme3;".
            mUserAgent+=";lymoonlight;leyuapp"+Integer.toString(myapp.version)+";apptheme"+Integer.toString(ThemeUtil.getTheme(getApplicationContext()))+";";
        }else{
            mUserAgent+=";YunSo;leyuapp"+Integer.toString(myapp.version)+";apptheme"+Integer.toString(ThemeUtil.getTheme(getApplicationContext()))+";";
        }
        thread_webview.getSettings().setUserAgentString(mUserAgent);
        WebChromeClient chromeClient = new WebChromeClient() {
            // 设置网页标题
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                toolbar.setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // The bar is hidden only at exactly 100. Every other value shows it and updates
                // its progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        };
        thread_webview.setWebChromeClient(chromeClient);
        thread_webview.getSettings().setJavaScriptEnabled(true);
        thread_webview.getSettings().setDomStorageEnabled(true);
        thread_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                return shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any scheme that doesn't start with "http" goes to an outside app through
                // ACTION_VIEW. True is returned whether or not the launch works, so the WebView
                // never tries to load such a URL itself.
                if (!url.startsWith("http")) {  //处理非http协议
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // The BROWSABLE category, together with clearing the component and
                        // selector, leaves only apps that accept browsable links for that scheme
                        // to handle the intent.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(LeyuWebActivity.this, "由于您未安装相应的客户端，我们会在内页中打开链接！", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    return true;
                }
                else{
                    // Thread and post links, whether in path form or as mgoto pid/tid queries,
                    // open in ThreadActivity with the full URL. The WebView does not navigate.
                    if(url.contains(myapp.bbsdomain+"/p/") || url.contains(myapp.bbsdomain+"/t/") || url.contains("mgoto?pid=") || url.contains("mgoto?tid=")){
                        Intent intent = new Intent(LeyuWebActivity.this,ThreadActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url",url);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    return true;
                    }else{
                        // indexOf > 0 finds the path anywhere after the start of the URL, which
                        // always begins with its scheme.
                        if(url.indexOf("/index/app/replyto")>0){
                            // An empty token means no one is logged in. Only a notice is shown,
                            // and the link is still consumed.
                            if(myapp.bbstoken.isEmpty()){
                                new MaterialDialog.Builder(LeyuWebActivity.this)
                                        .theme(myapp.theme)
                                        .content("请先登录再进行回帖操作！")
                                        .positiveText("确定")
                                        .show();
                            }else {
                                Uri uri = Uri.parse(url);
                                // The "to", "bid", "tid" and "pid" query values go to the reply
                                // editor unchanged and may be null if they are missing.
                                // replytoPopWindow calls equals on "to", so it needs that value to
                                // be present.
                                String replyto = uri.getQueryParameter("to");
                                String bid = uri.getQueryParameter("bid");
                                String tid = uri.getQueryParameter("tid");
                                String pid = uri.getQueryParameter("pid");
                                // API 21 and up uses the CommentDialog fragment. Older versions
                                // build the PopupWindow editor in this activity.
                                if(Build.VERSION.SDK_INT>=21) {
                                    CommentDialog.newInstance(replyto, bid, tid, pid).show(getFragmentManager(), "TAG");
                                }else
                                    replytoPopWindow(replyto,bid,tid,pid);
                            }
                            return true;
                        }else{
                            // These callback checks are separate ifs with no return. After
                            // finish() the method goes on to the member and reply checks, and if
                            // none of them match it returns false, which lets the WebView load the
                            // URL.
                            if (url.contains("/app_report?")) {
                                Uri uri = Uri.parse(url);
                                String msg = uri.getQueryParameter("msg");
                                Toast.makeText(LeyuWebActivity.this, msg, Toast.LENGTH_LONG).show();
                                finish();
                            }
                            // The bind and unbind callbacks update the app-wide mobile or email
                            // only when the host matches one of the app's two domains, as
                            // isSiteUrl checks.
                            if (url.contains("/app_bind_mobile?") && isSiteUrl(url)) {
                                Uri uri = Uri.parse(url);
                                String mobile = uri.getQueryParameter("phone");
                                myapp.mobile = mobile;
                                Toast.makeText(LeyuWebActivity.this, "手机号码绑定成功！", Toast.LENGTH_LONG).show();
                                finish();
                            }
                            if (url.contains("/app_bind_email?") && isSiteUrl(url)) {
                                Uri uri = Uri.parse(url);
                                String email = uri.getQueryParameter("email");
                                myapp.email = email;
                                Toast.makeText(LeyuWebActivity.this, "邮箱地址绑定成功！", Toast.LENGTH_LONG).show();
                                finish();
                            }
                            if (url.contains("/app_unbind_mobile") && isSiteUrl(url)) {
                                myapp.mobile = "";
                                Toast.makeText(LeyuWebActivity.this, "手机号码解绑成功！", Toast.LENGTH_LONG).show();
                                finish();
                            }
                            if(url.contains(myapp.appdomain+"/member/")){
                                    // The username is whatever follows the prefix. For example,
                                    // "<appdomain>/member/alice" gives "alice", and any query
                                    // string after it is kept.
                                    String username = url.replace(myapp.appdomain+"/member/","");
                                    Intent intent = new Intent(LeyuWebActivity.this,UserActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("username",username);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                return true;
                            }else if(url.contains(myapp.bbsdomain+"/member/")){
                                String username = url.replace(myapp.bbsdomain+"/member/","");
                                Intent intent = new Intent(LeyuWebActivity.this,UserActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("username",username);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                return true;
                            }else if(url.indexOf("post/mreply")>0 || url.contains("app_sign_in")){
                                Uri uri = Uri.parse(url);
                                String bid = uri.getQueryParameter("bid");
                                String tid = uri.getQueryParameter("tid");
                                Intent intent = new Intent(LeyuWebActivity.this, WxDemoActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("tid",tid);
                                bundle.putString("bid",bid);
                                bundle.putString("type","reply");
                                intent.putExtras(bundle);
                                startActivityForResult(intent,0);
                                return true;
                            }
                            // False lets the WebView load every other http(s) URL itself.
                            return false;
                        }
                    }
                }
            }
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                //拦截广告，并用本地资源替换网页中的脚本和样式
                if(ADFilterTool.isUrlAD(LeyuWebActivity.this,url)){
                    return new WebResourceResponse(null, null, null);
                }
                else if(url.contains("updown.js")){
                    try {
                        InputStream is = getAssets().open("updown.js");
                        String mimeType = "text/javascript";
                        String encoding = "UTF-8";//设置网页编码格式
                        return new WebResourceResponse(mimeType, encoding, is);
                    } catch (IOException e) {
                        // If the asset can't be opened, the method falls through to return null,
                        // and the WebView fetches the original URL over the network.
                        e.printStackTrace();
                    }
                }else if(url.contains("lazyimg.js")){
                    try {
                        InputStream is = getAssets().open("lazyimg.js");
                        String mimeType = "text/javascript";
                        String encoding = "UTF-8";//设置网页编码格式
                        return new WebResourceResponse(mimeType, encoding, is);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if(url.contains("zepto.min.js")){
                    try {
                        InputStream is = getAssets().open("zepto.min.js");
                        String mimeType = "text/javascript";
                        String encoding = "UTF-8";//设置网页编码格式
                        return new WebResourceResponse(mimeType, encoding, is);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if(url.contains("weuix.min.css")){
                    try {
                        InputStream is = getAssets().open("weuix.min.css");
                        String mimeType = "text/css";
                        String encoding = "UTF-8";//设置网页编码格式
                        return new WebResourceResponse(mimeType, encoding, is);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if(url.contains("layer.js")){
                    try {
                        InputStream is = getAssets().open("layer.js");
                        String mimeType = "text/javascript";
                        String encoding = "UTF-8";//设置网页编码格式
                        return new WebResourceResponse(mimeType, encoding, is);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Null means "not intercepted": the WebView loads the resource normally.
                return null;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This makes the view visible again after it was hidden in moon mode. In the other
                // mode the view is already visible.
                thread_webview.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }
        });
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras with a "url" string. getExtras() is used without
        // a null check.
        String url = bundle.getString("url");
        cangoback = true;
        thread_webview.loadUrl(url);
    }

    private void initToolBar(){
        toolbar = (Toolbar) findViewById(R.id.thread_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(),true)));
        toolbar.setTitle("");
        // Tapping the back arrow closes the activity directly and does not go back through the
        // WebView's history.
        toolbar.setNavigationIcon(R.drawable.icon_left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    /**
     * Compares only the host, ignoring case, against the hosts of both configured domains. Scheme,
     * port and path play no part. A URL with no host returns false, and so does a domain string
     * with no host, because equalsIgnoreCase(null) is false.
     */
    private boolean isSiteUrl(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(myapp.bbsdomain).getHost())
                || host.equalsIgnoreCase(Uri.parse(myapp.appdomain).getHost());
    }
    private View getEmojiHeaderView() {
        return getLayoutInflater().inflate(R.layout.emoji_list_top, null);
    }
    /**
     * Appends the emoji's text token, such as "[哈哈]", to the text box, shown as a 23 dp image. The
     * image span covers the whole token, so the stored text still holds the bracketed name for
     * posting and for doDelete.
     */
    private void insertEmoji(String text,String imgFile) {
        SpannableString spannableString = new SpannableString(text);
        Drawable drawable = FunctionTool.loadImageFromAsserts(getApplicationContext(),imgFile);
        // SizeUtils needs the app context that Utils.init gives it before dp2px can convert 23 dp
        // to pixels.
        Utils.init( getApplication());
        int size = SizeUtils.dp2px(23);
        drawable.setBounds(0, 0,size,size);
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        spannableString.setSpan(span, 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The token always goes at the end of the text, not at the cursor. The cursor is then
        // moved to the end.
        content.append(spannableString);
        Editable etext = content.getEditableText();
        Selection.setSelection(etext, etext.length());
    }
    private void initEmoji(){
        // Clearing first stops names from piling up if the popup is built more than once.
        mEmojiName.clear();
        // Seven emoji per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 7);
        emojiRV.setLayoutManager(gridLayoutManager);
        String nameArray[] = new String[]{
                "[呵呵]", "[哈哈]", "[吐舌]", "[啊]", "[酷]", "[怒]", "[开心]",
                "[汗]", "[泪]", "[黑线]", "[鄙视]", "[不高兴]", "[真棒]", "[钱]",
                "[疑问]", "[阴脸]", "[吐]", "[咦]", "[委屈]", "[花心]", "[呼~]",
                "[笑脸]", "[冷]", "[太开心]", "[滑稽]", "[勉强]", "[狂汗]", "[乖]",
                "[睡觉]", "[惊哭]", "[生气]", "[惊讶]", "[喷]", "[爱心]", "[心碎]",
                "[玫瑰]", "[礼物]", "[彩虹]", "[星星月亮]", "[太阳]", "[钱币]", "[灯泡]",
                "[茶杯]", "[蛋糕]", "[音乐]", "[haha]", "[胜利]", "[大拇指]", "[弱]",
                "[OK]", "[吃瓜]", "[去屎]", "[惊悚]", "[抛媚眼]", "[害羞]",
                "[偷乐]", "[阴笑]", "[愤怒]", "[萎靡]", "[哈切]", "[笑哭]", "[扣鼻屎]",
                "[怒视]", "[额~]", "[被揍]", "[沙发]", "[卷纸]", "[香蕉]", "[屎]", "[药丸]",
                "[红领巾]", "[蜡烛]", "[三条杠]"
        };


        mEmojiList = new ArrayList<>();
        // Names map to images by their 1-based position. The first name gets "1.png", the second
        // "[哈哈]" gets "2.png", and so on, all under the assets "tieba/" folder.
        for (int i = 1; i <= nameArray.length; i++) {
            EmojiList el = new EmojiList();
            el.name = nameArray[i - 1];
            el.imgName = String.valueOf(i) + ".png";
            el.img = "file:///android_asset/tieba/" + el.imgName;
            mEmojiList.add(el);
            mEmojiName.add(el.name);
        }
        final QuickEmojiListAdapter emojiAdapter = new QuickEmojiListAdapter(mEmojiList);
        emojiAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The name and image file are read back from the tapped item's own text views, so
                // the position (which the header row offsets) is not used.
                TextView imgName = (TextView) view.findViewById(R.id.imgName);
                TextView name = (TextView) view.findViewById(R.id.name);
                String mimgName = imgName.getText().toString();
                String mname = name.getText().toString();
                insertEmoji(mname, "tieba/" + mimgName);
            }
        });
        // The header row from emoji_list_top sits above the grid.
        emojiAdapter.setHeaderView(getEmojiHeaderView());
        emojiRV.setAdapter(emojiAdapter);
        emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // After a 50 ms delay the keyboard is hidden and then the grid is toggled, so the
                // keyboard and the emoji grid do not show together.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FunctionTool.hideSoftInput(v);
                        if(emojiRV.isShown())
                            emojiRV.setVisibility(View.GONE);
                        else
                            emojiRV.setVisibility(View.VISIBLE);
                    }
                },50);
            }
        });

    }
    /**
     * Runs on each Delete key-down. If the text just before the cursor is a whole known emoji
     * token, that token is removed and true consumes the key. Otherwise false lets the normal
     * single-character delete happen.
     */
    private Boolean doDelete() {
        int iCursorEnd = content.getSelectionStart();
        if (iCursorEnd > 0) {
            String sOrginal = content.getText().toString();
            if (!TextUtils.isEmpty(sOrginal)) {
                String beforeCursor = sOrginal.substring(0, iCursorEnd);
                // Example: in "hi[哈哈]" with the cursor at 6, the last character is "]", the last
                // "[" is at index 2, and "[哈哈]" is in mEmojiName, so characters 2 to 6 are
                // deleted.
                String lastChar = beforeCursor.substring(iCursorEnd - 1);
                if ("]".equals(lastChar)) {
                    int iEmotStart = beforeCursor.lastIndexOf("[");
                    if (iEmotStart != -1) {
                        CharSequence sDeleteEmot = beforeCursor.subSequence(iEmotStart,
                                iCursorEnd);
                        // A bracketed run that isn't a known emoji, such as "[abc]", is left for
                        // normal deletion.
                        boolean isEmot = mEmojiName.contains(sDeleteEmot.toString());
                        if (isEmot) {
                            content.getEditableText().delete(iEmotStart, iCursorEnd);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    /**
     * Builds and shows the bottom reply popup used below API 21. It assigns the content, emoji,
     * emojiRV and tvSend fields that the emoji, delete and post helpers use.
     */
    private void replytoPopWindow(final String replyto,final String bid,final String tid,final String pid) {
        LayoutInflater inflater = LayoutInflater.from(getApplication());
        View view = findViewById(R.id.ll_main);
        View popView = inflater.inflate(R.layout.pop_replyto, null, false);
        content = (EditText) popView.findViewById(R.id.et_text);
        emoji = (MaterialIconView) popView.findViewById(R.id.emoji);
        emojiRV = (RecyclerView) popView.findViewById(R.id.emojiRV);
        // For "层主" no prefix is added. Any other target is pre-filled as "回复 <name>：" with the
        // cursor at the end.
        if(!replyto.equals("层主")){
            String preS = "回复 "+replyto+"：";
            content.setText(preS);
            Editable etext = content.getEditableText();
            Selection.setSelection(etext, etext.length());
        }
        tvSend = (TextView) popView.findViewById(R.id.tv_send);
        TextView guifan = (TextView) popView.findViewById(R.id.guifan);
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionTool.hideSoftInput(v);
                String preS = "回复 "+replyto+"：";
                // The prefix is removed only to test whether anything is left. For example, text
                // that is just "回复 A：" counts as empty. The full text, prefix included, is what
                // gets posted.
                String cs = content.getText().toString().replace(preS,"");
                if(cs.isEmpty()){
                    new MaterialDialog.Builder(LeyuWebActivity.this)
                            .theme(myapp.theme)
                            .title("错误提示")
                            .canceledOnTouchOutside(false)
                            .content("回帖内容不能为空！")
                            .positiveText("确定")
                            .show();
                }else {
                    // A non-empty result from adwords is shown as a warning. Choosing "继续发表" still
                    // posts, while the positive button only closes the dialog.
                    String warning = ADFilterTool.adwords(content.getText().toString());
                    Log.e("leyuweb","r="+warning);
                    if(!warning.isEmpty()){
                        new MaterialDialog.Builder(LeyuWebActivity.this)
                                .theme(myapp.theme)
                                .title("温馨提示")
                                .content(warning)
                                .positiveText("好的，知道了")
                                .negativeText("继续发表")
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // The send button is disabled before each post.
                                        // post_infloor's onFinish turns it back on whether the
                                        // request succeeds or fails.
                                        tvSend.setEnabled(false);
                                        post_infloor(bid, tid, pid, content.getText().toString());
                                    }
                                })
                                .show();
                    }else {
                        tvSend.setEnabled(false);
                        post_infloor(bid, tid, pid, content.getText().toString());
                    }
                }
            }
        });
        int color = getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(),false));
        emoji.setColor(color);
        tvSend.setTextColor(color);
        guifan.setTextColor(color);
        guifan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guidelines link opens a fixed thread path on the app domain in
                // ThreadActivity.
                Intent intent = new Intent(LeyuWebActivity.this,ThreadActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url",myapp.appdomain+"/t/4783");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Must run after emojiRV and emoji are assigned above, because it sets the grid's adapter
        // and the emoji button's listener.
        initEmoji();
        content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the keyboard. Gaining focus, like the click handler below,
                // closes the emoji grid.
                if (!hasFocus) {
                    FunctionTool.hideSoftInput(content);
                } else {
                    if(emojiRV.isShown())
                        emojiRV.setVisibility(View.GONE);
                }

            }
        });
        content.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_DEL) {
                    return doDelete();
                }
                return false;
            }
        });
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(emojiRV.isShown())
                    emojiRV.setVisibility(View.GONE);
            }
        });

        //建立弹出窗
        pop = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable must be set for an outside touch to dismiss the PopupWindow. With
        // focusable and outside-touchable set, tapping outside closes it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);//可以获取焦点
        pop.setOutsideTouchable(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the whole activity window while the popup is open. onDismiss puts the alpha back to
        // 1.0 and hides the keyboard.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //恢复透明度
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
                FunctionTool.hideSoftInput(content);
            }
        });
        // The popup is anchored to the bottom of the ll_main view.
        pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        content.requestFocus();
        Timer timer = new Timer();
        // The keyboard is requested 100 ms later, after the popup is shown and the text box has
        // asked for focus.
        timer.schedule(new TimerTask() {
            public void run() {
                FunctionTool.showSoftInput(content);
            }
        }, 100);
    }
    /**
     * Posts a reply to the forum's appinfloor endpoint. On success it closes the popup and reloads
     * the page. On failure it shows the server's message. The content parameter hides the field
     * with the same name, so it means the text passed in.
     */
    private void post_infloor(final String bid,String tid,String pid,String content){
        // A ";" is added so the last pair in the cookie-style token string is also closed. For
        // example, "uid=5;lytoken=abc" becomes "uid=5;lytoken=abc;", and the text between
        // "lytoken=" and ";" is "abc".
        final String token=FunctionTool.search_string(myapp.bbstoken+";","lytoken=",";");
        String postUrl = myapp.bbsdomain+"/index/post/appinfloor?lytoken="+token;
        // The token goes in the query string. bid, tid, pid, content and the app version are sent
        // as form fields.
        OkGo.<String>post(postUrl)
                .params("bid", bid)
                .params("content", content)
                .params("pid", pid)
                .params("tid", tid)
                .params("v", Integer.toString(myapp.version))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("leyuwebpost",response.body());
                        Gson gson = new Gson();
                        ListMsg lm = gson.fromJson(response.body(), ListMsg.class);
                        // errno 0 means success. Any other value shows lm.msg in an error dialog,
                        // and the popup stays open so the text can be edited.
                        if(lm.errno == 0){
                            pop.dismiss();
                            Snackbar snackbar = Snackbar.make(thread_webview, lm.msg, Snackbar.LENGTH_SHORT)
                                    .setAction("Action", null);
                            View view = snackbar.getView();
                            view.setBackgroundColor(getResources().getColor(R.color.green));
                            snackbar.show();
                            // Reloading the WebView shows the new reply on the page.
                            thread_webview.reload();
                        }else {
                            new MaterialDialog.Builder(LeyuWebActivity.this)
                                    .theme(myapp.theme)
                                    .title("错误提示")
                                    .canceledOnTouchOutside(false)
                                    .content(lm.msg)
                                    .positiveText("确定")
                                    .show();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Runs after success or error and turns send back on after it was disabled
                        // in the click handler.
                        tvSend.setEnabled(true);
                        super.onFinish();
                    }
                });}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 0 is also RESULT_CANCELED, which carries no data
        if(resultCode==0 && data!=null){
            // This is the path for the reply screen started with request code 0. The request code
            // is not checked, so any result that matches shows its "msg" extra and reloads the
            // page.
            String msg = data.getStringExtra("msg");
            Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
            thread_webview.reload();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //ActionBar 上的返回按钮事件
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // True is returned for every item, so all menu selections are consumed here, and only home
        // closes the activity.
        return true;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first steps through the WebView's history. Only when there is no earlier page does
        // the activity handle Back itself.
        if (cangoback && keyCode == KeyEvent.KEYCODE_BACK && thread_webview.canGoBack()) {
            thread_webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView is resumed and paused along with the activity, and the analytics agent
        // records session time over the same span.
        thread_webview.onResume();
        MobclickAgent.onResume(this);     //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        thread_webview.onPause();
        MobclickAgent.onPause(this);     //统计时长
    }
}
