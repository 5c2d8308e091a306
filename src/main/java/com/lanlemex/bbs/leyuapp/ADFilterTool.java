/*
 * Screens content for the app using static helpers that share no state and reread their lists on
 * every call. One builds a JavaScript URL that deletes page elements whose ids come from the
 * adBlockDiv string array. Another returns a notice when user text contains listed keywords. Two
 * substring matchers test a URL against either the adBlockUrl resource array or a '|'-separated
 * list stored in the "leyu" preferences. The last downloads a URL and decodes it into a Bitmap.
 */
package com.lanlemex.bbs.leyuapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ADFilterTool {

    // 过滤除某些广告div
    static public String getClearAdDivJs(Context context) {
        // The "javascript:" prefix lets the result be loaded as a URL; numbered variables adDiv0,
        // adDiv1… keep the statements from clashing, and the null check skips ids absent from the
        // page, so ids ["a","b"] yield two guarded removals.
        String jsStr = "javascript:";
        String[] adBlockDiv = context.getResources().getStringArray(R.array.adBlockDiv);
        for (int i = 0; i < adBlockDiv.length; i++)
            jsStr += "var adDiv" + i + "= document.getElementById('" + adBlockDiv[i] + "');" + "if(adDiv" + i + " != null)" +
                    "adDiv" + i + ".parentNode.removeChild(adDiv" + i + ");";
        return jsStr;
    }

    static public String adwords(String msg) {
        String clearTips = "";
        // Matching runs on a lowercased copy so Latin keywords such as "q群" or "加v" also catch
        // "Q群" or "加V"; msg must not be null.
        String lowerMsg = msg.toLowerCase();
        String misjudgeNote = "\n注意：系统可能会误判，若误判请选择继续发表！";
        // Only the first matching group chooses the notice, each notice gets misjudgeNote
        // appended, and no match returns an empty string.
        if (lowerMsg.contains("加微") || lowerMsg.contains("加我微")
                || lowerMsg.contains("群号码") || lowerMsg.contains("q群")
                || lowerMsg.contains("加v") || lowerMsg.contains("公众号")) {
            clearTips = "社区禁止私留QQ群、微信、公众号哦(๑`･ᴗ･´๑)";
            clearTips += misjudgeNote;
        } else if (lowerMsg.contains("强奸") || lowerMsg.contains("国产资源") || lowerMsg.contains("丝袜") ||
                lowerMsg.contains("a片") || lowerMsg.contains("老司机") || lowerMsg.contains("开车") || lowerMsg.contains("上车")) {
            clearTips = "社区禁止求取、分享色情资源、不雅视频，当然讨论可以，我们热烈欢迎有深度的讨论~";
            clearTips += misjudgeNote;
        } else if (lowerMsg.contains("?x=")) {
            clearTips = "社区禁止发布任何形式的推广贴!";
            clearTips += misjudgeNote;
        }
        return clearTips;
    }

    public static boolean isUrlAD(Context context, String url) {
        String[] adListOnline = context.getResources().getStringArray(R.array.adBlockUrl);
        for (int i = 0; i < adListOnline.length; i++) {
            // A plain substring test, so an entry matches anywhere in the URL, path and query
            // included; the first hit returns true.
            if (url.contains(adListOnline[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAd(Context context, String url) {
        // 过滤广告
        SharedPreferences sp = context.getSharedPreferences("leyu", Context.MODE_PRIVATE);
        // The default list is used only while no "myad" key is stored; a stored value replaces it
        // entirely.
        String adHosts = sp.getString("myad", "qxfly.com|fyjyhm.com|dtzysm.com|gznsyh.com|xdyszx.com" +
                "|023hysj.com|lqmohun.com|023hysj.com|8ox.cn|huiqituan.com|jsjpac.com|qiqipower.com|6dvip.com|qihucdn.com|qhres.com|jsjpac.com|banner.php|qiqivv.com" +
                "|adsbygoogle.js|cpro.baidustatic.com|qzzljx.com|hm.baidu.com|zywhjd.com|nthyn.com|zyiis.net|beifmu.com|s04ece.cn|dydab.com|lyztdz.com|hzxfmc.com|baosmx.com|hskj.net" +
                "|tanx.com|97kuaixiu.com|nvrentao8.com|zgbsny.com|mmhhjt.com" +
                "|ynjyhm.com|duoyi.com|srhuafeng.com|gwylm.com|lanhouhou.cn|kuaibaopay.com|lovezhishou.com|fate-xy.com|rhpeda.cn|dydyhg.com|pimst.cn|vipbaiwan.com|admddc.com" +
                "|/1763/|bttcc.com");
        // split takes a regex, hence the escaped '|'; an empty segment, as from "||", is kept and
        // matches every URL.
        String[] adNet = adHosts.split("\\|");
        for (int i = 0; i < adNet.length; i++) {
            if (url.contains(adNet[i]))
                return true;
        }
        return false;
    }

    public static Bitmap getBitmap(String url) {
        Log.e("inuni", "URL = " + url);
        URL fileUrl = null;
        try {
            fileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = null;
        try {
            // A blocking network call, which Android refuses on the main thread; any exception is
            // printed and null is returned.
            HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
            conn.setDoInput(true);
            Log.e("inuni", "Wi am i ");
            conn.connect();
            InputStream is = conn.getInputStream();
            Log.e("inuni", "Wi am iI");
            bitmap = BitmapFactory.decodeStream(is);
            // closed before the width is read: data that is no picture decodes to null
            is.close();
            Log.e("inuni", "Width = " + Integer.toString(bitmap.getWidth()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
