/*
 * Hosts the shop screen. Its bottom bar has four tabs. The first two switch a ViewPager between a
 * home fragment and a search fragment. The other two open a web page or a forum board, then put
 * the earlier tab back. Each time the window gains focus, it reads plain text from the clipboard
 * and looks for item links, short links or a share token. Matching text goes to
 * showSearchQuanDialog, which posts it to the convert endpoint under the base URL kept in
 * preferences. The answer is shown in one AlertDialog held in mDialog, which pausing, resuming and
 * the back key dismiss.
 */
package com.lanlemex.bbs.leyuapp.shop;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.ForumActivity;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.shop.adapter.MainAdapter;
import com.lanlemex.bbs.leyuapp.shop.beans.ConvertShopBean;
import com.lanlemex.bbs.leyuapp.shop.fragment.ShopHomeFragment;
import com.lanlemex.bbs.leyuapp.shop.fragment.ShopSearchFragment;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopActivity extends AppCompatActivity{
    BottomNavigationBar bottomNavigationBar;
    NoScrollViewPager viewPager;
    private List<Fragment> mList ;
    /**
     * Index of the last tab that is really a page (0 or 1). Tabs 2 and 3 open other screens, so
     * the bar is reset to this index afterwards.
     */
    int lastSelectedPosition = 0;
    ClipboardManager mClipboardManager;
    /**
     * The one coupon dialog at a time. It is dismissed before a new one is built and on pause,
     * resume and back.
     */
    AlertDialog mDialog;
    /**
     * Base URL for the convert request. It is read once in onCreate, so a later change to the
     * "dhurl" preference takes effect only when the activity is created again.
     */
    String mDhUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.ShopTheme);
        setContentView(R.layout.activity_shop);
        //获取系统剪贴板
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // If no "dhurl" value is stored, the default given here is used.
        mDhUrl = SharedPreferencesUtil.getData(getApplicationContext(), "dhurl", "http://hao.shop.example").toString();
        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        // The bar is set up before the pager, but the two only meet when a tab is selected.
        // Neither depends on the other during setup.
        initBottomNvBar();
        initViewPager();
    }
    // 初始化ViewPager
    private void initViewPager(){
        // The order matters: fragment index 0 and 1 must match tab positions 0 and 1, because
        // onTabSelected passes the tab position straight to setCurrentItem.
        mList = new ArrayList<>();
        mList.add(new ShopHomeFragment());
        mList.add(new ShopSearchFragment());
        MainAdapter mainAdapter = new MainAdapter(getSupportFragmentManager(), mList);
        viewPager.setAdapter(mainAdapter);
    }
    //初始化BottomNavigationBar
    private void initBottomNvBar(){
        // MODE_FIXED gives all four items a label and an equal share of the bar's width.
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomNavigationBar
                .addItem(new BottomNavigationItem(R.drawable.icon_shop_home, "首页"))
                .addItem(new BottomNavigationItem(R.drawable.icon_shop_search, "找券"))
                .addItem(new BottomNavigationItem(R.drawable.icon_shop_pinduoduo, "网页版"))
                .addItem(new BottomNavigationItem(R.drawable.icon_shop_xianbao, "线报"))
                .setFirstSelectedPosition(lastSelectedPosition)
                .initialise();
        bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                switch (position){
                    case 0:{
                        lastSelectedPosition = 0;
                        viewPager.setCurrentItem(0);
                        break;
                    }
                    case 1:{
                        lastSelectedPosition = 1;
                        viewPager.setCurrentItem(1);
                        break;
                    }
                    // The web tab shows no page of its own. It opens the URL from the "gouwuurl"
                    // preference (or the default) in the X5 web activity, then reselects the saved
                    // page tab so the bar matches the page still shown.
                    case 2:{
                        String url = SharedPreferencesUtil.getData(getApplicationContext(), "gouwuurl", "http://quan.shop.example").toString();
                        FunctionTool.startX5WebActivity(getApplicationContext(), url);
                        bottomNavigationBar.selectTab(lastSelectedPosition);
                    }break;
                    // The news tab opens ForumActivity for board "24" with a fixed nickname, then
                    // restores the previous tab in the same way as the web tab.
                    case 3:{
                        Intent intent = new Intent(getApplicationContext(), ForumActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("bid", "24");
                        bundle.putString("nickname", "福利线报");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        bottomNavigationBar.selectTab(lastSelectedPosition);
                    }break;
                    default:break;
                }
            }
            @Override
            public void onTabUnselected(int position) {

            }
            @Override
            public void onTabReselected(int position) {

            }
        });
    }
    /* 普通找券Dialog */
    public void showSearchQuanDialog(String shopId){
        PostRequest<String> postRequest = OkGo.<String>post(mDhUrl + "/index/shop/convert");
        postRequest.params("id", shopId);
        postRequest.params("qudao", "ttyunsou");
        postRequest.params("source", "auto");
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // Empties the clipboard on every successful reply. onWindowFocusChanged skips
                    // empty text, so the same clipboard content does not start another search when
                    // focus returns.
                    mClipboardManager.setPrimaryClip(ClipData.newPlainText("text", ""));
                    ConvertShopBean convertShopBean = new Gson().fromJson(response.body(), ConvertShopBean.class);
                    // errno above zero means the server refused the request. A message about a
                    // removed item gets a snack bar saying no coupon was found. Any other message
                    // is shown as a toast as it stands.
                    if(convertShopBean.getErrno()>0) {
                        if(convertShopBean.getMsg()!=null && convertShopBean.getMsg().contains("宝贝已下架")){
                            FunctionTool.showConfirmSnackBar(ShopActivity.this, "对不起，当前商品没有找到相关优惠券！", R.color.shop_primary);
                        }else {
                            Toast.makeText(ShopActivity.this, convertShopBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        // Closes any dialog still open, so mDialog always points to the dialog on
                        // screen.
                        if(mDialog!=null && mDialog.isShowing()){
                            mDialog.dismiss();
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(ShopActivity.this);
                        View dialogView = View.inflate(getApplication(), R.layout.quan_search_dialog, null);

                        ConvertShopBean.DataBean.DetailBean detail = convertShopBean.getData().getDetail();
                        // Stays "0" when the reply has no detail. The buy button then opens the
                        // plain item URL instead of the coupon link.
                        String coupon="0";
                        if(detail!=null){
                            Glide.with(ShopActivity.this)
                                    .load(detail.getPict_url())
                                    .centerCrop()
                                    .placeholder(R.drawable.image_shop_loading)
                                    .into((ImageView) dialogView.findViewById(R.id.image));
                            TextView titleText = (TextView) dialogView.findViewById(R.id.title);
                            titleText.setTextColor(getResources().getColor(R.color.black_white));
                            TextView origPriceText = (TextView) dialogView.findViewById(R.id.size);
                            TextView couponText = (TextView) dialogView.findViewById(R.id.coupon_info_money);
                            titleText.setText(detail.getTitle());
                            // The coupon amount is cut from the coupon info text between the two
                            // marker characters. When coupon info is missing, the fallback text
                            // carries a zero amount.
                            coupon = FunctionTool.search_string(convertShopBean.getData().getCoupon_info()!=null?convertShopBean.getData().getCoupon_info():"减0元", "减", "元");

                            try{
                                origPriceText.setText("原价 ¥ "+detail.getZk_final_price());
                                // The price line changes to the after-coupon price only for a
                                // positive numeric coupon. A non-numeric price or coupon throws,
                                // is caught, and leaves the original-price text in place.
                                if (!TextUtils.isEmpty(coupon) && Double.parseDouble(coupon)>0){
                                    origPriceText.setTextColor(getResources().getColor(R.color.shop_primary));
                                    // Rounds to two decimals. For example, price 29.9 minus coupon
                                    // 5 gives about 24.8999…, times 100 rounds to 2490, and 2490 /
                                    // 100.0 shows as 24.9.
                                    origPriceText.setText("券后 ¥ "+( Math.round((Double.parseDouble(detail.getZk_final_price())-Double.parseDouble(coupon))*100) / 100.0 ));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try{
                                couponText.setText(" "+coupon+"元券 ");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        builder.setView(dialogView);
                        mDialog = builder.create();
                        // Touching outside does not close the dialog. The cancel button, back
                        // handling and lifecycle dismissals close it.
                        mDialog.setCanceledOnTouchOutside(false);
                        mDialog.show();
                        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        });
                        TextView buyText = (TextView) dialogView.findViewById(R.id.buy);
                        TextView copyTpwd = (TextView) dialogView.findViewById(R.id.copyTpwd);
                        // With no coupon, the button label changes to "buy now" and the button
                        // opens the item URL. Otherwise it keeps its layout label and opens the
                        // coupon click URL.
                        if("0".equals(coupon)){
                            buyText.setText("立即购买");
                            buyText.setOnClickListener(view -> FunctionTool.startX5WebActivity(ShopActivity.this, convertShopBean.getData().getItem_url()));
                        }else {
                            buyText.setOnClickListener(view -> FunctionTool.startX5WebActivity(ShopActivity.this, convertShopBean.getData().getCoupon_click_url()));
                        }

                        copyTpwd.setOnClickListener(view -> {
                            // An empty share token gives a toast instead of a copy.
                            if (StringUtils.isEmpty(convertShopBean.getData().getTpwd())){
                                Toast.makeText(ShopActivity.this, "当前商品不支持淘口令！", Toast.LENGTH_SHORT).show();
                            }else {
                                String tkl = "复制这条信息，" + convertShopBean.getData().getTpwd() + "，到【手机淘宝】即可查看";
                                if(convertShopBean.getData().getCoupon_info()!=null){
                                    tkl = "【" + convertShopBean.getData().getCoupon_info() + "】"+ tkl;
                                }
                                // Builds the copied text in this order: the fixed bracketed tag,
                                // then the title and a dashed separator line when detail exists,
                                // then the bracketed coupon info if present, then the token
                                // sentence. The leading tag lets onWindowFocusChanged recognise
                                // this text and skip it.
                                tkl = "【精品购】" + (detail!=null ? detail.getTitle()+"\n-----------------\n": "") + tkl;
                                mClipboardManager.setPrimaryClip(ClipData.newPlainText("text", tkl));
                                Toast.makeText(ShopActivity.this, "淘口令复制成功，打开手机淘宝即可查看！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure while parsing or reading the reply, such as a missing data
                    // object, ends here with a generic "failed to parse" toast.
                    e.printStackTrace();
                    Toast.makeText(ShopActivity.this, "解析商品链接失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    // 解析领券码
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            ClipData clipData = null;
            String text = "";
            // 获取剪切板数据
            if(null != (clipData = mClipboardManager.getPrimaryClip())) {
                try {
                    //如果是文本信息
                    if (mClipboardManager.getPrimaryClipDescription().hasMimeType(
                            ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        text = clipData.getItemAt(0).getText().toString();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Skips empty text and text this activity copied itself, which starts with the
            // bracketed tag.
            if (!StringUtils.isEmpty(text) && !text.contains("【精品购】")){
                // Matches http or https links made of URL characters. A match ends at whitespace
                // or at any character outside the set, such as CJK text around the link.
                String patternUrl="https?://[-a-zA-Z0-9@:%_/+.~#?&;//=]+";
                Pattern pattern = Pattern.compile(patternUrl);
                Matcher matcher = pattern.matcher(text);
                // Stays true unless a case below takes the text. It decides whether the whole
                // clipboard text is sent to the search at the end.
                boolean findTkl = true;
                List<String> parsedUrls = new ArrayList(16);
                while (matcher.find()) {
                    String matchUrl = matcher.group();
                    parsedUrls.add(matchUrl);
                    // A full item link with an id= parameter is sent as it is, and the scan stops
                    // at the first such link.
                    if((matchUrl.contains("tmall.com") && matchUrl.contains("id="))
                            || (matchUrl.contains("taobao.com") && matchUrl.contains("id="))){
                        findTkl = false;
                        Toast.makeText(this, "正在拼命找券中...", Toast.LENGTH_SHORT).show();
                        showSearchQuanDialog(matchUrl);
                        break;
                    }else if(matchUrl.contains("m.tb.cn") || matchUrl.contains("https://s.click.")){
                        findTkl = false;
                        Toast.makeText(this, "正在拼命找券中...", Toast.LENGTH_SHORT).show();
                        final String copyText = text;
                        new Thread(() -> {
                            String refreshLink = matchUrl;
                            try {
                                if(refreshLink.contains("m.tb.cn")){
                                    // For a short link, the page body is fetched and the real link
                                    // is taken from between the "var url = '" marker and the next
                                    // quote.
                                    okhttp3.Response response = OkGo.<String>get(refreshLink).execute();
                                    String body = response.body().string();
                                    refreshLink = FunctionTool.search_string(body, "var url = '", "'");
                                }
                                //链接都获取不到 就直接找券吧
                                if(StringUtils.isEmpty(refreshLink)) {
                                    showSearchQuanDialog(copyText);
                                }else {
                                    // Links containing the uland host string are sent as they are.
                                    // Other links go through getItemIdBySClickUrl, and an empty
                                    // result falls back to the clipboard text.
                                    if (!refreshLink.contains("uland.taobao.com")) {
                                        refreshLink = FunctionTool.getItemIdBySClickUrl(refreshLink);
                                    }
                                    //ID都获取不到 然后就直接找券吧
                                    if (StringUtils.isEmpty(refreshLink)) {
                                        showSearchQuanDialog(copyText);
                                    } else {
                                        showSearchQuanDialog(refreshLink);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A network or parsing failure also falls back to searching the
                                // raw clipboard text.
                                showSearchQuanDialog(copyText);
                            }
                        }).start();
                        break;
                    }
                }
                // 单个链接只有是淘宝短链时才继续找券
                if(parsedUrls.size()==1 && (!parsedUrls.get(0).contains("t.cn") || !parsedUrls.get(0).contains("tao"))){
                    findTkl = false;
                }
                // With no links at all, the text is searched only if it holds a run of 9 to 11
                // letters or digits.
                if(findTkl && parsedUrls.size()==0){
                    //如果是淘口令
                    String patternTkl="[a-zA-Z0-9]{9,11}";
                    Pattern tklPattern = Pattern.compile(patternTkl);
                    Matcher tklMatcher = tklPattern.matcher(text);
                    if (tklMatcher.find()) {
                        findTkl = true;
                    } else {
                        findTkl = false;
                    }
                }
                if(findTkl) {
                    Toast.makeText(this, "正在拼命找券中...", Toast.LENGTH_SHORT).show();
                    // 显示找券Dialog
                    showSearchQuanDialog(text);
                }
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        Log.e("shoptag", "OnResume");
        // Dismisses the dialog on resume, and again on pause, so it never outlives a trip to
        // another screen.
        if(mDialog!=null && mDialog.isShowing()){
            mDialog.dismiss();
        }
        super.onResume();
        // The analytics agent calls are paired with super.onResume and super.onPause.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        Log.e("shoptag", "onPause");
        if(mDialog!=null && mDialog.isShowing()){
            mDialog.dismiss();
        }
        super.onPause();
        MobclickAgent.onPause(this);
    }
    // 监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            // Back first closes an open coupon dialog and consumes the key. Only a second press
            // reaches the default handling.
            if(mDialog!=null && mDialog.isShowing()){
                mDialog.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
