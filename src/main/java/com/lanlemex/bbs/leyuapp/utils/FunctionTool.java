/*
 * Static helpers for the screens. They cover: starting the web screens with an address extra; a
 * coupon lookup that posts an item to the shop convert endpoint and shows the reply in a dialog;
 * keyword lists stored as one preference string; network work on the OkHttp client held by OkGo;
 * and small text, time and bitmap conversions. No mutable state lives here: besides constants,
 * calls share only what they read and write through SharedPreferencesUtil and the system services.
 * showSearchQuanDialog leads to showQuanDialog, which uses search_string to cut out the coupon
 * amount and startX5WebActivity to open the buy link. getItemIdBySClickUrl blocks the calling
 * thread, while saveImage queues its request and returns at once.
 */
package com.lanlemex.bbs.leyuapp.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.LeyuApp;
import com.lanlemex.bbs.leyuapp.ThreadActivity;
import com.lanlemex.bbs.leyuapp.VideoActivity;
import com.lanlemex.bbs.leyuapp.X5WebActivity;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.shop.beans.ConvertShopBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;

/**
 * Helpers shared by the screens.
 */
public class FunctionTool {
    public static final String BIND_MOBILE_CONTENT = "根据国家相关法律法规的要求，发帖前需要先绑定手机号。请到个人中心验证手机号后再发帖！";

    // Kept keywords per list (search history, hot words).
    private static final int MAX_KEYWORDS = 20;

    /**
     * The text between the first start and the next end after it; "" when either is missing.
     */
    public static String search_string(String src, String start, String end) {
        // A null src counts as a missing start. Example: src "满20元减5元", start "减", end "元": from
        // lands just after 减, and the search for 元 starts there, so the earlier 元 is skipped and
        // the result is "5".
        int from = src == null ? -1 : src.indexOf(start);
        if (from < 0) {
            return "";
        }
        from += start.length();
        int to = src.indexOf(end, from);
        return to < 0 ? "" : src.substring(from, to);
    }

    public static View getLoadingView(Context context, ViewGroup root) {
        // attachToRoot is false, so root only supplies the layout parameters, and the caller adds
        // the returned view itself.
        return LayoutInflater.from(context).inflate(R.layout.view_loading, root, false);
    }

    /** The loading view with the spinner in color and the given text; "" shows no text. */
    public static View getLoadingView(Context context, ViewGroup root, int color, String text) {
        View view = getLoadingView(context, root);
        ((ProgressBar) view.findViewById(R.id.loading_progress)).setIndeterminateTintList(ColorStateList.valueOf(color));
        TextView textView = view.findViewById(R.id.loading_text);
        textView.setText(text);
        // TextUtils.isEmpty is true for null as well as "", so both hide the label.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return view;
    }

    /** The loading view at a fixed height of 200dp instead of filling the list. */
    public static View getFixedLoadingView(Context context, ViewGroup root) {
        View view = getLoadingView(context, root);
        // The height converts 200dp to pixels with the display density; for example, density 3.0
        // gives 600px. These params replace the ones taken from root.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (200 * context.getResources().getDisplayMetrics().density)));
        return view;
    }

    /**
     * Puts url into the extras under the key "url"; the three start methods below differ only in
     * the activity class they pass.
     */
    private static void startUrlActivity(Context context, Class<?> activity, String url) {
        Intent intent = new Intent(context, activity);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        // Many callers pass the application context, which can start an activity only in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startX5WebActivity(Context context, String url) {
        startUrlActivity(context, X5WebActivity.class, url);
    }

    public static void startThreadActivity(Context context, String url) {
        startUrlActivity(context, ThreadActivity.class, url);
    }

    public static void startVideoActivity(Context context, String url) {
        startUrlActivity(context, VideoActivity.class, url);
    }

    /** Opens the page in the plain web view screen (VideoActivity, layout activity_web). */
    public static void startWeb(Activity activity, String url) {
        startVideoActivity(activity, url);
    }

    /**
     * Asks {dhurl}/index/shop/convert for the coupon of an item (link, id or copied text) and shows
     * it in the quan_search_dialog, as ShopActivity does for the clipboard.
     */
    public static void showSearchQuanDialog(Activity activity, String shopId) {
        // The base address comes from the "dhurl" preference, with a fixed default when it is
        // unset. The request is queued, so this method returns before any reply arrives.
        String dhurl = SharedPreferencesUtil.getData(activity, "dhurl", "http://hao.shop.example").toString();
        OkGo.<String>post(dhurl + "/index/shop/convert")
                .params("id", shopId)
                .params("qudao", "ttyunsou")
                .params("source", "auto")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The try also covers showQuanDialog, so a failure while building the
                        // dialog ends in the same parse-failure toast.
                        try {
                            ConvertShopBean bean = new Gson().fromJson(response.body(), ConvertShopBean.class);
                            // Any errno above 0 stops here. Only a msg containing 宝贝已下架 gets the
                            // snackbar, which stays until it is confirmed; any other msg shows as
                            // a short toast.
                            if (bean.getErrno() > 0) {
                                if (bean.getMsg() != null && bean.getMsg().contains("宝贝已下架")) {
                                    showConfirmSnackBar(activity, "对不起，当前商品没有找到相关优惠券！", R.color.shop_primary);
                                } else {
                                    Toast.makeText(activity, bean.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                                return;
                            }
                            // An errno of 0 or below continues to the dialog with the data part of
                            // the reply.
                            showQuanDialog(activity, bean.getData());
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "解析商品链接失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private static void showQuanDialog(Activity activity, ConvertShopBean.DataBean data) {
        View view = View.inflate(activity, R.layout.quan_search_dialog, null);
        // detail may be null; the dialog then keeps its layout's own image, title and price text,
        // and coupon stays "0".
        ConvertShopBean.DataBean.DetailBean detail = data.getDetail();
        // "0" means no coupon: the buy button then opens the plain item page.
        String coupon = "0";
        if (detail != null) {
            Glide.with(activity).load(detail.getPict_url()).centerCrop()
                    .placeholder(R.drawable.image_shop_loading)
                    .into((ImageView) view.findViewById(R.id.image));
            ((TextView) view.findViewById(R.id.title)).setText(detail.getTitle());
            // A missing coupon_info becomes "减0元", which yields "0". An info like "满30元减5元" yields
            // "5". Text without 减…元 yields "", which is not "0", so the buy button below still
            // takes the coupon link.
            coupon = search_string(data.getCoupon_info() != null ? data.getCoupon_info() : "减0元", "减", "元");
            TextView price = view.findViewById(R.id.size);
            price.setText("原价 ¥ " + detail.getZk_final_price());
            // Only a positive amount switches the label to the after-coupon price; a coupon that
            // is not a number leaves the original-price label.
            try {
                if (!coupon.isEmpty() && Double.parseDouble(coupon) > 0) {
                    price.setTextColor(activity.getResources().getColor(R.color.shop_primary));
                    // Rounding to cents keeps binary noise out of the label; for example, 29.9 − 5
                    // becomes Math.round(2490.0) / 100.0 = 24.9.
                    price.setText("券后 ¥ " + Math.round((Double.parseDouble(detail.getZk_final_price()) - Double.parseDouble(coupon)) * 100) / 100.0);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            ((TextView) view.findViewById(R.id.coupon_info_money)).setText(" " + coupon + "元券 ");
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        // A tap outside does nothing, so the dialog closes through the cancel button or back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Listeners are attached after show(), on the view inflated above, which the dialog now
        // holds.
        view.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        TextView buy = view.findViewById(R.id.buy);
        // With no coupon, the button reads 立即购买 and opens item_url; otherwise it keeps the
        // layout's text and opens coupon_click_url.
        boolean noCoupon = "0".equals(coupon);
        if (noCoupon) {
            buy.setText("立即购买");
        }
        buy.setOnClickListener(v -> startX5WebActivity(activity, noCoupon ? data.getItem_url() : data.getCoupon_click_url()));
        view.findViewById(R.id.copyTpwd).setOnClickListener(v -> {
            // A null or empty tpwd stops here with a toast, before the clipboard is touched.
            if (TextUtils.isEmpty(data.getTpwd())) {
                Toast.makeText(activity, "当前商品不支持淘口令！", Toast.LENGTH_SHORT).show();
                return;
            }
            String tkl = "复制这条信息，" + data.getTpwd() + "，到【手机淘宝】即可查看";
            // The copied text is built from the inside out: the tpwd sentence, then coupon_info in
            // brackets when present, then the marker and title at the very front.
            if (data.getCoupon_info() != null) {
                tkl = "【" + data.getCoupon_info() + "】" + tkl;
            }
            // The marker keeps ShopActivity from searching this text again when it reads the clipboard.
            tkl = "【精品购】" + (detail != null ? detail.getTitle() + "\n-----------------\n" : "") + tkl;
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("text", tkl));
            Toast.makeText(activity, "淘口令复制成功，打开手机淘宝即可查看！", Toast.LENGTH_SHORT).show();
        });
    }

    public static void showConfirmSnackBar(Activity activity, String msg, int colorRes) {
        // LENGTH_INDEFINITE keeps the snackbar on the activity's content view until the 确定 action
        // dismisses it.
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("确定", v -> snackbar.dismiss()).setActionTextColor(Color.WHITE);
        // colorRes is a color resource id that is resolved here, not a color value.
        snackbar.getView().setBackgroundColor(activity.getResources().getColor(colorRes));
        snackbar.show();
    }

    /**
     * Follows a promotion link (s.click or the like) and returns the item id found in the address
     * it ends at or in its page; "" when there is none. Blocks: call it off the main thread.
     */
    public static String getItemIdBySClickUrl(String url) {
        // execute() runs synchronously on the calling thread; try-with-resources closes the
        // response and its body on every path.
        try (okhttp3.Response response = OkGo.getInstance().getOkHttpClient()
                .newCall(new Request.Builder().url(url).build()).execute()) {
            // response.request() is the last request made, after any redirects the client
            // followed. Its address is decoded, so an encoded parameter such as %3Fid%3D123
            // becomes ?id=123 and matches. The page body comes after it, so an id in the address
            // wins over one in the page.
            String text = URLDecoder.decode(response.request().url().toString(), "UTF-8") + response.body().string();
            Matcher matcher = Pattern.compile("[?&]id=(\\d+)").matcher(text);
            // Example: "…item.htm?spm=x&id=6012345" gives "6012345"; only the digits after id= are
            // taken, and any exception gives "".
            return matcher.find() ? matcher.group(1) : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when no package has that name, which is
            // the only path to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A keyword list kept as one "|"-joined preference, newest first; "" is an empty list. */
    public static List<String> getKeyWord(Context context, String key) {
        List<String> words = new ArrayList<>();
        // Splitting "" gives one empty piece, and "a||b" gives an empty middle piece; both are
        // dropped, so an unset preference reads as an empty list.
        for (String word : SharedPreferencesUtil.getData(context, key, "").toString().split("\\|")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    public static void saveKeyWord(Context context, String key, String word) {
        List<String> words = getKeyWord(context, key);
        // Removing first moves a repeated word to the front instead of listing it twice. Example:
        // saving a into [b, a, c] gives [a, b, c]; a 21st distinct word pushes the oldest off the
        // end.
        words.remove(word);
        words.add(0, word);
        while (words.size() > MAX_KEYWORDS) {
            words.remove(words.size() - 1);
        }
        // The whole list is rewritten as one string each time, replacing the previous value under
        // key.
        SharedPreferencesUtil.saveData(context, key, TextUtils.join("|", words));
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token comes from the view, so any view in the window works; flag 0 puts no condition
        // on how the keyboard was opened.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput(View view) {
        // Focus comes first, because the input method shows only for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Posted, so a view in a window that is just being shown has its window focus first.
        view.post(() -> imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT));
    }

    /** Puts the login cookies into the web views' cookie store, for the API and the forum host. */
    public static void syncCookie(Context context, LeyuApp myapp) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // bbstoken is split at each ";". Each piece is trimmed and set on both hosts, and empty
        // pieces, such as the one after a trailing ";", are skipped.
        for (String cookie : myapp.bbstoken.split(";")) {
            if (!cookie.trim().isEmpty()) {
                cookieManager.setCookie(myapp.appdomain, cookie.trim());
                cookieManager.setCookie(myapp.bbsdomain, cookie.trim());
            }
        }
        // flush writes the cookies to persistent storage now rather than at the store's own
        // timing.
        cookieManager.flush();
    }

    /** No-image mode: the "noimage" setting is on and the network is not Wi-Fi. */
    public static boolean noimage(Context context) {
        // The cast expects the stored value to be a Boolean. When the setting is off, && skips the
        // network check entirely.
        return (Boolean) SharedPreferencesUtil.getData(context, "noimage", false)
                && !"WIFI".equals(IntenetUtil.getNetwork(context));
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every service the system reports, and className must be the
        // full class name to match.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // The system can return null here when no processes are reported.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named exactly like the package counts, so a secondary process with
            // a ":suffix" name never makes this true.
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /** An id made from the device's build properties, stable across reinstalls; no permission needed. */
    public static String getUniquePsuedoID() {
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        // The two int hash codes widen to the long halves of the UUID, so the same properties
        // always give the same string.
        return new UUID(device.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }

    public static String getRandomString(int length) {
        // Each character is drawn on its own from these 62 letters and digits; a length of 0 or
        // less gives "".
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * User agents of the UA menu: 2 iPhone, 3 Symbian, 4 desktop; 1 (去广告) a plain Android browser
     * without the X5 browser's name. 0 (the web view's own) is handled by the callers.
     */
    public static String getUserAgentByMode(int mode) {
        // Any mode other than 2, 3 or 4 gets the default, which is built from this device's
        // Android release and model.
        switch (mode) {
            case 2:
                return "Mozilla/5.0 (iPhone; CPU iPhone OS 13_2_3 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.0.3 Mobile/15E148 Safari/604.1";
            case 3:
                return "Mozilla/5.0 (SymbianOS/9.4; Series60/5.0 NokiaN97-1/12.0.024; Profile/MIDP-2.1 Configuration/CLDC-1.1; en-us) AppleWebKit/525 (KHTML, like Gecko) BrowserNG/7.1.18124";
            case 4:
                return "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.108 Safari/537.36";
            default:
                return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                        + ") AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Mobile Safari/537.36";
        }
    }

    /** A drawable from the assets, e.g. "tieba/12.png"; null when it cannot be read. */
    public static Drawable loadImageFromAsserts(Context context, String path) {
        // The stream closes when the try ends, after createFromStream has read it; path also
        // serves as the drawable's source name.
        try (InputStream in = context.getAssets().open(path)) {
            return Drawable.createFromStream(in, path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Opens WeChat, or says it is not installed. */
    public static void getWechatApi(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The explicit component targets the launcher screen directly; if that component is
            // absent, startActivity throws ActivityNotFoundException, which leads to the toast.
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
            // NEW_TASK opens the app in its own task instead of on this activity's stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_LONG).show();
        }
    }

    public static void keepBitmap(Activity activity, String url) {
        saveImage(activity, url);
    }

    /** Downloads the image into Pictures/leyu, adds it to the gallery and says where it went. */
    public static void saveImage(Activity activity, String url) {
        // enqueue returns at once, and both callbacks run on OkHttp's worker thread, hence
        // runOnUiThread for every toast.
        OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(() -> Toast.makeText(activity, "图片保存失败！", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                String message;
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status becomes an IOException, so it ends in the same failure
                        // message as a network error.
                        throw new IOException("HTTP " + response.code());
                    }
                    // The extension comes from the Content-Type header; a missing header or a type
                    // the map doesn't know gives null, and the file then ends in .jpg.
                    String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(response.header("Content-Type", ""));
                    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "leyu");
                    // The result is ignored; if the folder still doesn't exist, FileOutputStream
                    // throws, which ends in the failure message.
                    dir.mkdirs();
                    File file = new File(dir, System.currentTimeMillis() + "." + (ext == null ? "jpg" : ext));
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // The whole body is read into memory and written in one call.
                        out.write(response.body().bytes());
                    }
                    // The scan adds the new file to the media index so it shows in the gallery.
                    MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null, null);
                    message = "图片已保存至" + file.getPath();
                } catch (IOException e) {
                    e.printStackTrace();
                    message = "图片保存失败！";
                } finally {
                    // Closing in finally releases the connection whether or not the write worked.
                    response.close();
                }
                // message is copied into a local that is never reassigned, because the lambda
                // needs an effectively final variable.
                String text = message;
                activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
            }
        });
    }

    /** Scales to the width and keeps at most the given height from the top (long images). */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // This is integer math, and Math.max keeps the height at least 1, since a zero height is
        // rejected. Example: a 1000×3000 bitmap with width 500 and height 800 scales to 500×1500,
        // and the top 500×800 is kept.
        int scaledHeight = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, scaledHeight, true);
        return Bitmap.createBitmap(scaled, 0, 0, width, Math.min(height, scaledHeight));
    }

    /** A time in epoch seconds as "刚刚", "N分钟前", "N小时前", "N天前" or, after 30 days, the date. */
    public static String friendTime(long time) {
        // diff is in seconds, and a future time gives a negative diff and so "刚刚". Example: 7200
        // seconds ago gives 2小时前, and 3599 gives 59分钟前.
        long diff = System.currentTimeMillis() / 1000 - time;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 3600) {
            return diff / 60 + "分钟前";
        } else if (diff < 86400) {
            return diff / 3600 + "小时前";
        } else if (diff < 86400 * 30) {
            return diff / 86400 + "天前";
        }
        // time is in seconds, hence ×1000 for Date; the date is formatted in the device's default
        // time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time * 1000));
    }

    public static String listToString(List<String> list, char separator) {
        // An empty list gives "".
        return TextUtils.join(String.valueOf(separator), list);
    }

    public static List<String> getMatchers(String regex, String text) {
        List<String> matches = new ArrayList<>();
        // The pattern is compiled on each call. Each whole match is added in order, and no match
        // gives an empty list.
        Matcher matcher = Pattern.compile(regex).matcher(text);
        while (matcher.find()) {
            matches.add(matcher.group());
        }
        return matches;
    }

    public static String delHtmlTag(String html) {
        // Removes each span from < to the next >; entities such as &amp; stay as they are, and a
        // lone < without a > is kept.
        return html.replaceAll("<[^>]*>", "");
    }

    /** A number without trailing zeros or dot: "5.00" → "5", "5.50" → "5.5". */
    public static String rvZeroAndDot(String number) {
        // A dot at index 0, as in ".50", or no dot at all leaves the text unchanged, so "100"
        // keeps its zeros. For "5.00", the zeros go first, then the dot; null comes back as null.
        if (number != null && number.indexOf('.') > 0) {
            number = number.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return number;
    }
}
