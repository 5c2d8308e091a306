/*
 * Collects device and app details into one text block, shows it, and copies it to the clipboard
 * when the button is tapped. getInfo builds infoText from the app version, SDK level, model,
 * network type, CPU lines from /proc/cpuinfo, screen size in pixels and dp, X5 support and the
 * WebView user agent. It also adds three true/false flags comparing the lytoken value in the app's
 * token string with the one in the WebView cookie for appdomain. getInfo must run after mWebview
 * is found, since it reads the WebView's settings and extension.
 */
package com.lanlemex.bbs.leyuapp;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.IntenetUtil;
import com.lanlemex.bbs.leyuapp.utils.ScreenUtils;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.tencent.smtt.sdk.WebView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class InfoActivity extends AppCompatActivity {

    LeyuApp myapp;
    Toolbar toolbar;
    TextView info;
    Button copy;
    /**
     * Holds the text built by getInfo; the copy button puts exactly this string on the clipboard.
     */
    String infoText;
    WebView mWebview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_info);
        myapp = (LeyuApp)getApplication();
        initToolBar();
        info = findViewById(R.id.info);
        copy = findViewById(R.id.copy);
        mWebview = findViewById(R.id.webview);
        // Called only after mWebview is assigned, because getInfo reads its user agent and X5
        // extension.
        getInfo();

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", infoText);
                clipboardManager.setPrimaryClip(clip);
                Toast.makeText(InfoActivity.this,"复制成功！",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getInfo(){
        infoText = "";
        infoText += "当前应用版本："+myapp.versionName;
        infoText += "\n系统版本号："+Integer.toString(Build.VERSION.SDK_INT);
        infoText += "\n手机型号："+Build.MODEL;
        infoText += "\n网络类型："+ IntenetUtil.getNetwork(InfoActivity.this);
        infoText += "\nCPU processor："+getCpuName();
        infoText += "\nCPU Hardware："+getCpuHardware();
        infoText += "\n"+getScreenSize();
        infoText += "\nX5内核："+x5();
        infoText += "\nUserAgent："+mWebview.getSettings().getUserAgentString();
        String webViewCookie = getWebViewCookie();
        // A ";" is appended so that a lytoken entry at the end of the string has the same end
        // marker as one in the middle.
        String appToken = FunctionTool.search_string(myapp.bbstoken +";", "lytoken=", ";");
        String webViewToken = FunctionTool.search_string(webViewCookie+";", "lytoken=", ";");
        // Only the presence and equality of the tokens are written, never their values.
        if (appToken.isEmpty()){
            infoText += "\nbst:false";
        }else{
            infoText += "\nbst:true";
        }
        if (webViewToken.isEmpty()){
            infoText += "\nwc:false";
        }else{
            infoText += "\nwc:true";
        }
        // Two empty tokens also count as equal, giving wc=bst:true.
        if (appToken.equals(webViewToken)){
            infoText += "\nwc=bst:true";
        }else{
            infoText += "\nwc=bst:false";
        }
        info.setText(infoText);

    }
    public String getWebViewCookie(){
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(myapp.appdomain);
    }
    public String x5(){
        // A non-null X5 extension is reported as "支持", otherwise "不支持".
        if (mWebview.getX5WebViewExtension() != null){
            return "支持";
        }else {
            return "不支持";
        }
    }

    public String getScreenSize(){
        int screenwidth = ScreenUtils.getScreenWidth(getApplicationContext());
        int screenheight = ScreenUtils.getScreenHeight(getApplicationContext());
        String out = "";
        out += "屏幕宽高(px)："+Integer.toString(screenwidth) + " X " + Integer.toString(screenheight);
        // Registers the application with utilcode, which SizeUtils relies on for its conversions.
        // For example, 1080 px at density 3.0 gives 360 dp.
        Utils.init(getApplication());
        int screenwidthdp = SizeUtils.px2dp(screenwidth);
        int screenheightdp = SizeUtils.px2dp(screenheight);
        out += "\n屏幕宽高(dp)："+Integer.toString(screenwidthdp) + " X " + Integer.toString(screenheightdp);
        return out;
    }

    public void getTotalMemory() {
        FileReader fr = null;
        try {
            fr = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(fr, 8192);
            String line;
            while ((line=reader.readLine()) != null) {
                Log.e("sunzn", "---" + line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only the first line of /proc/cpuinfo and returns what follows the first colon and its
     * whitespace. For example, "Processor\t: ARMv7 rev 1" gives "ARMv7 rev 1". A read error gives
     * an empty string.
     */
    public static String getCpuName() {
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String text = br.readLine();
            String[] array = text.split(":\\s+", 2);
            return array[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns what follows the first colon on the first line containing "Hardware", leading space
     * kept, so "Hardware\t: XYZ" gives " XYZ". With no such line, or on a read error, it returns
     * null, which getInfo prints as "null".
     */
    public String getCpuHardware() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line = "";
            while ((line = reader.readLine()) != null)
                if (line.contains("Hardware"))
                    return line.split(":")[1];
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Sets up the toolbar with the theme colour, a white title and a back arrow that closes the
     * screen.
     */
    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.bar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(),true)));
        toolbar.setTitle("本机信息查看");
        toolbar.setNavigationIcon(R.drawable.icon_left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
