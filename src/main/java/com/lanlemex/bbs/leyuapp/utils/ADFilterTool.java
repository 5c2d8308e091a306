/*
 * Screens forum content and web traffic for ads and banned posts. getClearAdDivJs turns the
 * element ids in the adBlockDiv resource into a javascript: snippet that removes those elements
 * from a page. isUrlAD, isAd and isThreadAd test a URL against substring lists taken from a
 * resource or from the "leyu" preferences file, the same file SharedPreferencesUtil writes.
 * adwords maps post text to a warning message, and getBitmap downloads and decodes an image. All
 * methods are static and keep no state between calls.
 */
package com.lanlemex.bbs.leyuapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lanlemex.bbs.leyuapp.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ADFilterTool {

    //清除广告JS
    public static String getClearAdDivJs(Context context){
        String clearAdDivJs = "javascript:";
        String[] ids = context.getResources().getStringArray(R.array.adBlockDiv);
        for(int i = 0; i < ids.length; i++) {
            clearAdDivJs += "var adDiv" +i +"= document.getElementById('" +ids[i] +"');if(adDiv"+i+" != null)adDiv"+i+".parentNode.removeChild(adDiv"+i+");";
        }
        return clearAdDivJs;
    }

    /**
     * Returns the warning of the first rule that matches, so rule order decides which message a
     * post with several triggers gets. An empty string means nothing matched.
     */
    public static String adwords(String content){
        // Lowercasing first lets mixed-case text such as "A片", "VPN" or "Q群" hit the lowercase
        // keys below.
        content = content.toLowerCase();
        if(content.contains("jq.qq.com") || content.contains("要的私我") || content.contains("加微") || content.contains("加我微") || content.contains("群号码") || content.contains("q群") || content.contains("加v") || content.contains("公众号")) {
            return "社区禁止私留QQ群、微信、公众号哦，谢谢配合(๑`･ᴗ･´๑)" +
            "\n注意：系统可能会误判，若误判请选择继续发表！";}
        if(content.contains("强奸") || content.contains("破处的") || content.contains("国产资源") || content.contains("a片") || content.contains("老司机") || content.contains("上车") || content.contains("乱伦")) {
            return "社区禁止求取、分享色情资源、不雅视频等，谢谢配合(๑`･ᴗ･´๑)" +
            "\n注意：系统可能会误判，若误判请选择继续发表！";}
        if(content.contains("?x=")) {
            return "社区禁止发布任何形式的推广贴!" +
            "\n注意：系统可能会误判，若误判请选择继续发表！";}
        // Needs both "破解" and a request word: "求破解版" warns, while "破解教程" alone does not.
        if(content.contains("破解") && (content.contains("求") || content.contains("有没有") || content.contains("找"))) {
            return "如需某款软件请善用社区搜索或使用百度搜索相关关键字，请不要在社区求某某软件的破解版，谢谢配合！" +
            "\n注意：系统可能会误判，若误判请选择继续发表！";}
        if(content.contains("ctfile.com") || content.contains("pipipan.com") || content.contains("gueizu.com")) {
            return "社区禁止使用网赚网盘诱导用户点击下载，建议使用蓝奏云或百度网盘分享资源!" +
            "\n注意：系统可能会误判，若误判请选择继续发表！";}
        if((content.contains("科学上网") || content.contains("vpn") || content.contains("翻墙")) &&(content.contains("软件") || content.contains("工具"))) {
            return "为了社区的稳定发展，请不要在社区分享翻墙或者可以浏览境外网站的工具/方法，谢谢配合！" +
            "\n注意：系统可能会误判，若误判请选择继续发表！";}
        if(content.contains("操你") || content.contains("艹你") || content.contains("草你") || content.contains("傻逼") || content.contains("妈逼") || content.contains("煞笔") || content.contains("狗孙子") || content.contains("龟儿子") || content.contains("我操") || content.contains("我草") || content.contains("我艹") || content.contains("垃圾东西") || content.contains("狗日的") || content.contains("垃圾玩意") || content.contains("骂的你记住") || content.contains("骂你爸爸") || content.contains("妈了个逼") || content.contains("鸡巴")) {
            return "您发表的言论涉嫌人身攻击，请文明上网，理性发言；如不喜欢对方可以在用户主页-右上角里设置对方为黑名单即可屏蔽Ta的所有内容消息，如对方首先对您进行人身攻击请举报，凡在社区撕逼者双方均封号处理，谢谢配合！" +
            "\n注意：系统可能会误判，若误判请选择继续发表！";}
        return "";
    }

    /**
     * Plain substring test against the adBlockUrl resource; the first entry found anywhere in url
     * returns true.
     */
    public static boolean isUrlAD(Context context, String url) {
        String[] list = context.getResources().getStringArray(R.array.adBlockUrl);
        for(int i = 0; i < list.length; i++) {
            if (url.contains(list[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * matches() needs the whole string to fit the regex, not just a part of it. For example, regex
     * "ab" gives false for "xaby" but true for "ab". A malformed regex throws
     * PatternSyntaxException.
     */
    public static boolean judgeContainsStr(String str, String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    public static boolean isAd(Context context, String url) {
        String adurls = "qxfly.com|fyjyhm.com|dtzysm.com|gznsyh.com|xdyszx.com|023hysj.com|lqmohun.com|023hysj.com|8ox.cn|huiqituan.com|jsjpac.com|qiqipower.com|6dvip.com|qihucdn.com|qhres.com|jsjpac.com|banner.php|qiqivv.com|adsbygoogle.js|cpro.baidustatic.com|qzzljx.com|hm.baidu.com|zywhjd.com|nthyn.com|zyiis.net|beifmu.com|s04ece.cn|dydab.com|lyztdz.com|hzxfmc.com|baosmx.com|hskj.net|tanx.com|97kuaixiu.com|nvrentao8.com";
        adurls += "|zgbsny.com|mmhhjt.com|ynjyhm.com|duoyi.com|srhuafeng.com|gwylm.com|lanhouhou.cn|kuaibaopay.com|lovezhishou.com|fate-xy.com|rhpeda.cn|dydyhg.com|pimst.cn|vipbaiwan.com|admddc.com|/1763/|bttcc.com";
        SharedPreferences sp = context.getSharedPreferences("leyu", Context.MODE_PRIVATE);
        // A stored "myad" value replaces the built-in list entirely rather than adding to it.
        adurls = sp.getString("myad", adurls);
        String[] list = adurls.split("\\|");
        for(int i = 0; i < list.length; i++) {
            // Skipping empty entries matters because every string contains "". A stored
            // "a.com||b.com" splits into "a.com", "" and "b.com", and the empty piece would
            // otherwise flag every URL.
            if (!list[i].isEmpty() && url.contains(list[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean isThreadAd(Context context, String url) {
        String adurl = "livew.l.qq.com/livemsg?pf=H5&ad";
        SharedPreferences sp = context.getSharedPreferences("leyu", Context.MODE_PRIVATE);
        // Same scheme as isAd, keyed "threadAd", with a single built-in entry as the default.
        adurl = sp.getString("threadAd", adurl);
        String[] list = adurl.split("\\|");
        for(int i = 0; i < list.length; i++) {
            if (!list[i].isEmpty() && url.contains(list[i])) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns null whenever anything fails. A malformed URL leaves myFileUrl null, so
     * openConnection throws, and connection, read or decode errors are all caught below.
     */
    public static Bitmap getBitmap(String imageUri) {
        Bitmap bitmap = null;
        Log.e("inuni", "URL = " + imageUri);
        URL myFileUrl = null;
        try {
            myFileUrl = new URL(imageUri);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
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
