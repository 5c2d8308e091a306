/*
 * Builds the home screen of the forum app: a search entry, an image banner, a grid of shortcuts,
 * chips for saved boards, week-hot and digest thread lists, a user ranking grid, a scrolling
 * marquee and an HTML notice. onCreateView inflates the layout, wires the search click, then calls
 * the init and fetch methods in turn. The fetch methods load JSON through OkGo with a cache per
 * key and later render into the already inflated mView, so mView must be set before any of them
 * run. The week-hot and digest lists live on the shared LeyuApp object, and the notice and marquee
 * entries are read from it too. Banner, marquee and notice links go through openUrl or
 * startX5WebActivity, which pick a target activity from the text of the URL.
 */
package com.lanlemex.bbs.leyuapp.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.DaohangActivity;
import com.lanlemex.bbs.leyuapp.ForumActivity;
import com.lanlemex.bbs.leyuapp.JuheSearchActivity;
import com.lanlemex.bbs.leyuapp.LeyuApp;
import com.lanlemex.bbs.leyuapp.LoginActivity;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.ThreadActivity;
import com.lanlemex.bbs.leyuapp.UserActivity;
import com.lanlemex.bbs.leyuapp.VideoActivity;
import com.lanlemex.bbs.leyuapp.WeixinActivity;
import com.lanlemex.bbs.leyuapp.X5WebActivity;
import com.lanlemex.bbs.leyuapp.XiaohuaActivity;
import com.lanlemex.bbs.leyuapp.adapter.QuickUserRankListAdapter;
import com.lanlemex.bbs.leyuapp.database.BankuaiBean;
import com.lanlemex.bbs.leyuapp.database.BankuaiDao;
import com.lanlemex.bbs.leyuapp.meiriyiwen.ArticleActivity;
import com.lanlemex.bbs.leyuapp.movie.MovieActivity;
import com.lanlemex.bbs.leyuapp.myclass.BannerListMsg;
import com.lanlemex.bbs.leyuapp.myclass.LeyuVersion;
import com.lanlemex.bbs.leyuapp.myclass.ListMsg;
import com.lanlemex.bbs.leyuapp.myclass.MyList;
import com.lanlemex.bbs.leyuapp.myclass.UserRankListMsg;
import com.lanlemex.bbs.leyuapp.shop.ShopActivity;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nex3z.flowlayout.FlowLayout;
import com.squareup.picasso.Picasso;
import com.sunfusheng.marqueeview.MarqueeView;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.zzhoujay.richtext.RichText;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragment extends Fragment {

    /**
     * Application object shared with other screens; it supplies the domain, theme, user id, notice
     * and marquee entries, and stores the week-hot and digest lists written here.
     */
    private LeyuApp myapp;
    private LinearLayout search;
    private Banner banner;
    LinearLayout noticeLayout,searchLayout;
    /**
     * Root view returned by onCreateView; every later lookup by id goes through it, including the
     * lookups in network callbacks that return after creation.
     */
    View mView;
    TextView noticeView;
    private GridView gridview;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_main, container, false);
        search = (LinearLayout) mView.findViewById(R.id.search_layout);
        noticeLayout = (LinearLayout) mView.findViewById(R.id.noticeLayout);
        searchLayout = (LinearLayout) mView.findViewById(R.id.searchLayout);
        // ThemeUtil gives a color resource id, which is resolved here for the search bar;
        // initMarquee makes the same call so the two bars match.
        int color = getResources().getColor(ThemeUtil.getThemeColor(getContext(),true));
        searchLayout.setBackgroundColor(color);
        noticeView = (TextView) mView.findViewById(R.id.notice);
        // Stays hidden until a non-empty notice is rendered, either right below or after the
        // delayed check.
        noticeLayout.setVisibility(View.GONE);
        gridview = (GridView) mView.findViewById(R.id.gridview);
        myapp = (LeyuApp) getActivity().getApplication();

        // getData returns an Object, hence the toString calls; a saved non-empty search word is
        // written into the search bar's text view, otherwise the layout's own text stays.
        Object searchword = SharedPreferencesUtil.getData(getActivity(),"searchWord", "");
        if (!TextUtils.isEmpty(searchword.toString())){
            TextView searchWordView = (TextView) mView.findViewById(R.id.searchWord);
            searchWordView.setText(searchword.toString());
        }
        // The status is read at click time, so a value saved elsewhere takes effect on the next
        // tap. "forbidden" blocks search for everyone, "user" blocks it only while userid is 0,
        // and any other value, including the empty default, opens JuheSearchActivity.
        search.setOnClickListener(v -> {
            Object searchStatus = SharedPreferencesUtil.getData(getActivity(),"searchStatus", "");
            final String status = searchStatus.toString();
            if ("forbidden".equals(status)){
                new MaterialDialog.Builder(getActivity())
                        .theme(myapp.theme)
                        .canceledOnTouchOutside(false)
                        .content("非常抱歉，由于某些原因，该功能暂时下线！")
                        .positiveText("确认")
                        .show();
            }else if ("user".equals(status) && myapp.userid == 0){
                new MaterialDialog.Builder(getActivity())
                        .theme(myapp.theme)
                        .canceledOnTouchOutside(false)
                        .content("对不起，该功能目前仅供注册用户使用！")
                        .positiveText("确认")
                        .negativeText("立即注册")
                        .onNegative((dialog1, which) -> {
                            // The negative button leads to LoginActivity with the sign-in page
                            // built from the app domain under the "url" key.
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url",myapp.appdomain+"/signin");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        })
                        .show();
            }else {
                startActivity(new Intent(getActivity(), JuheSearchActivity.class));
            }
        });

        banner = (Banner) mView.findViewById(R.id.banner);
        // The style is set before initBanner so that the titles passed later are shown with the
        // circle indicator.
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR_TITLE);

        // These calls only start work: the banner and the three list fetches fill their sections
        // when their responses arrive, while the grid, board chips and marquee are built at once.
        initBanner();
        initGridView();
        initBankuaiView();
        getWeekHotList();
        getDigestList();
        getUserTopList();
        initMarquee();

        // Notice already loaded when the view is created: render it as clickable HTML.
        if (myapp.notice != null && !myapp.notice.isEmpty()) {
            // Any link containing "app_shop_coupon" opens the shop and any other link opens the
            // web activity; returning true marks the click as handled by this callback.
            RichText.fromHtml(myapp.notice).clickable(true).urlClick(s -> {
                if (s.contains("app_shop_coupon")) {
                    startActivity(new Intent(getActivity(), ShopActivity.class));
                }else {
                    startX5WebActivity(s);
                }
                return true;
            }).imageClick((imageUrls, position) -> {
                // An image can carry a target after "?jump_url="; the text after the first marker
                // is opened, e.g. "a.png?jump_url=x" yields "x". Images without the marker do
                // nothing when clicked.
                String url = imageUrls.get(position);
                if (url.contains("?jump_url=")){
                    String jumpUrl = url.split("\\?jump_url=")[1];
                    if (jumpUrl.contains("app_shop_coupon")) {
                        startActivity(new Intent(getActivity(), ShopActivity.class));
                    }else {
                        startX5WebActivity(jumpUrl);
                    }
                }
            }).into(noticeView);
            noticeLayout.setVisibility(View.VISIBLE);
        }else {
            /**
             * 延时1.5秒，若此时myapp.notice已不为空，则显示公告
             */
            Handler handler = new Handler();
            // This later path opens every link in the web activity and ignores image clicks,
            // unlike the branch above. If the notice is still empty after the delay the section
            // stays hidden and nothing retries.
            handler.postDelayed(() -> {
                if (myapp.notice != null && !myapp.notice.isEmpty()) {
                    RichText.fromHtml(myapp.notice).clickable(true).urlClick(s -> {
                        startX5WebActivity(s);
                        return true;
                    }).imageClick((imageUrls, position) -> {
                    }).into(noticeView);
                    noticeLayout.setVisibility(View.VISIBLE);
                }
            }, 1500);
        }
        // Copies the notice's displayed text rather than its HTML; returning false leaves the long
        // click unconsumed.
        noticeView.setOnLongClickListener(v -> {
            //获取剪贴板管理器：
            ClipboardManager cm = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            //将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可
            cm.setText(noticeView.getText());
            Toast.makeText(getContext(), "该内容已成功复制到剪切板", Toast.LENGTH_LONG).show();
            return false;
        });

        return mView;
    }

    /**
     * Adds one clickable chip per saved board that has a nickname, read through BankuaiDao. Boards
     * with an empty nickname are skipped, and the section is hidden when the query returns null or
     * no rows or throws.
     */
    private void initBankuaiView() {
        LinearLayout bkLayout = (LinearLayout) mView.findViewById(R.id.bkLayout);
        LinearLayout delLinearLayout = (LinearLayout) mView.findViewById(R.id.deleteAll);
        FlowLayout flowLayout =  mView.findViewById(R.id.tuijian);
        List<BankuaiBean> list;
        try {
            list = BankuaiDao.queryAll();
            if (list != null && list.size()>0){
                bkLayout.setVisibility(View.VISIBLE);
                for (BankuaiBean bankuaiBean:list){
                    if (!TextUtils.isEmpty(bankuaiBean.getNickname())){
                        TextView chip = new TextView(getContext());
                        chip.setText(bankuaiBean.getNickname());
                        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        chip.setPadding(10, 6, 10, 6);
                        chip.setBackgroundColor(getResources().getColor(R.color.frag_bg));
                        chip.setTextColor(getResources().getColor(R.color.textColorAuto));
                        chip.setOnClickListener(v -> {
                            // Each tap raises the board's count by one and saves it before opening
                            // the forum; bid is passed as a string, e.g. bid 7 becomes "7".
                            bankuaiBean.setCount(bankuaiBean.getCount()+1);
                            BankuaiDao.update(bankuaiBean);
                            Intent intent = new Intent(getActivity(), ForumActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("bid", Long.toString(bankuaiBean.getBid()));
                            bundle.putString("nickname", bankuaiBean.getNickname());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        });
                        flowLayout.addView(chip);
                    }
                }
            }else {
                bkLayout.setVisibility(View.GONE);
            }
            // Clearing hides the section and deletes every row through the DAO; the chips already
            // added stay in the hidden FlowLayout until the view is built again.
            delLinearLayout.setOnClickListener(v -> {
                bkLayout.setVisibility(View.GONE);
                BankuaiDao.deleteAll();
                Toast.makeText(getContext(), "数据已清空", Toast.LENGTH_SHORT).show();
            });
        } catch (Exception e) {
            e.printStackTrace();
            bkLayout.setVisibility(View.GONE);
        }
    }

    private void getWeekHotList() {
        // With IF_NONE_CACHE_REQUEST, a cached body under the key is delivered to onCacheSuccess,
        // and the network is asked only when no cache exists. cacheTime is in milliseconds, so
        // 1000 * 3600 keeps the entry for one hour.
        OkGo.<String>get(myapp.appdomain+"/index/api/appweekhotlist")//
                .tag(this)//
                .cacheKey("appweekhotlist")
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .cacheTime(1000 * 3600)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("MainFragment", "appweekhotlist get");
                        // The shared list is cleared before parsing, so a body that fails to parse
                        // leaves it empty rather than holding the previous items.
                        myapp.weekHotList.clear();
                        Gson gson = new Gson();
                        ListMsg listMsg;
                        try {
                            listMsg = gson.fromJson(response.body(), ListMsg.class);
                            myapp.weekHotList.addAll(listMsg.data);

                            // getWeekHot renders from myapp.weekHotList, not from listMsg, so the
                            // shared list must be filled first.
                            getWeekHot(mView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        Log.e("MainFragment", "appweekhotlist cached");
                        // Same handling as onSuccess, for a body served from the cache.
                        myapp.weekHotList.clear();
                        Gson gson = new Gson();
                        ListMsg listMsg;
                        try {
                            listMsg = gson.fromJson(response.body(), ListMsg.class);
                            myapp.weekHotList.addAll(listMsg.data);

                            getWeekHot(mView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        super.onCacheSuccess(response);
                    }
                });
    }

    private void getDigestList() {
        // Same cache scheme as the week-hot list, kept for 1000 * 1800 ms, that is 30 minutes.
        OkGo.<String>get(myapp.appdomain+"/index/api/appdigestlist")//
                .tag(this)//
                .cacheKey("appdigestlist")
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .cacheTime(1000 * 1800)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("MainFragment", "appdigestlist get");
                        // Cleared before parsing so that getDigest renders only the items of this
                        // body.
                        myapp.digestList.clear();
                        Gson gson = new Gson();
                        ListMsg listMsg;
                        try {
                            listMsg = gson.fromJson(response.body(), ListMsg.class);
                            myapp.digestList.addAll(listMsg.data);

                            getDigest(mView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        Log.e("MainFragment", "appdigestlist cached");
                        // Same handling as onSuccess, for a body served from the cache.
                        myapp.digestList.clear();
                        Gson gson = new Gson();
                        ListMsg listMsg;
                        try {
                            listMsg = gson.fromJson(response.body(), ListMsg.class);
                            myapp.digestList.addAll(listMsg.data);

                            getDigest(mView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        super.onCacheSuccess(response);
                    }
                });
    }

    private void getUserTopList() {
        // Same cache scheme, kept for 30 minutes; the raw body goes to getUserTop, which parses it
        // and handles its own errors.
        OkGo.<String>get(myapp.appdomain+"/index/api/appusertop")//
                .tag(this)//
                .cacheKey("appusertop")
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .cacheTime(1000 * 1800)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("MainFragment", "appusertop get");
                        getUserTop(response.body());
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        Log.e("MainFragment", "appusertop cached");
                        getUserTop(response.body());
                        super.onCacheSuccess(response);
                    }
                });
    }

    /**
     * Inflates one row per item in the shared week-hot list and appends it to the section. Picasso
     * shows the default avatar while loading and when loading fails.
     */
    private void getWeekHot(View v){
        LinearLayout weekhotLayout = (LinearLayout) v.findViewById(R.id.layoutWeekHot);
        for (final MyList item:myapp.weekHotList){
            // Inflated without a parent; addView below gives the row its layout parameters.
            View view = getActivity().getLayoutInflater().inflate(R.layout.layout_list_weekhot, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            CircleImageView avatar = view.findViewById(R.id.avatar);

            title.setText(item.subject);
            Picasso.get().load(item.avatar).error(R.drawable.icon_avatar_default).placeholder(R.drawable.icon_avatar_default).into(avatar);

            // Opens the thread page built from the domain and the thread id, e.g. tid 42 gives the
            // domain followed by "/t/42".
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ThreadActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", myapp.appdomain+"/t/"+Integer.toString(item.tid));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            weekhotLayout.addView(view);
        }
    }

    /**
     * Parses the ranking body and shows it as a two-column grid titled with its name. The section
     * is hidden first and shown only when errno is 0; a parse failure is caught and logged before
     * the visibility is touched.
     */
    private void getUserTop(String body){
        Log.e("MainFragment", "getUserTop: body = "+body );
        try {
            UserRankListMsg userRankListMsg = new Gson().fromJson(body, UserRankListMsg.class);
            LinearLayout userTopLayout = (LinearLayout) mView.findViewById(R.id.layoutUserTop);
            userTopLayout.setVisibility(View.GONE);
            if (userRankListMsg.errno == 0) {
                userTopLayout.setVisibility(View.VISIBLE);
                RecyclerView userrankRecyclerview = mView.findViewById(R.id.rankRecyclerview);
                userrankRecyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                TextView rankname = mView.findViewById(R.id.rankName);
                rankname.setText(userRankListMsg.name);
                QuickUserRankListAdapter quickUserRankListAdapter = new QuickUserRankListAdapter(userRankListMsg.data);
                userrankRecyclerview.setAdapter(quickUserRankListAdapter);
                quickUserRankListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The username is read from the clicked row's text view rather than from
                        // the adapter data, so it is whatever the row displays.
                        final TextView username = (TextView) view.findViewById(R.id.username);
                        Intent intent = new Intent(getContext(), UserActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("username",username.getText().toString());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same rows and click handling as getWeekHot, built from myapp.digestList into the digest
     * section.
     */
    private void getDigest(View v){
        LinearLayout digestLayout = (LinearLayout) v.findViewById(R.id.layoutDigest);
        for (final MyList item:myapp.digestList){
            View view = getActivity().getLayoutInflater().inflate(R.layout.layout_list_weekhot, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            CircleImageView avatar = view.findViewById(R.id.avatar);

            title.setText(item.subject);
            Picasso.get().load(item.avatar).error(R.drawable.icon_avatar_default).placeholder(R.drawable.icon_avatar_default).into(avatar);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ThreadActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", myapp.appdomain+"/t/"+Integer.toString(item.tid));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            digestLayout.addView(view);
        }
    }

    /**
     * Routes a banner or marquee link by substring, tested in this order: the shop coupon marker,
     * thread URLs on the app domain, the WeChat marker, then anything else goes to the web
     * activity. Null or empty URLs are ignored.
     */
    private void openUrl(String url) {
        if (TextUtils.isEmpty(url)){
            return;
        }
        if (url.contains("app_shop_coupon")){
            startActivity(new Intent(getActivity(), ShopActivity.class));
        }else if (url.contains(myapp.appdomain+"/t/")){
            Intent intent = new Intent(getActivity(), ThreadActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url",url);
            intent.putExtras(bundle);
            startActivity(intent);
        }else if (url.contains("app_jump_weixin")){
            // The "name" query parameter is copied to the clipboard and "nickname" is shown in the
            // dialog; getQueryParameter returns null for a missing key.
            Uri uri = Uri.parse(url);
            String weixin = uri.getQueryParameter("name");
            String nickname = uri.getQueryParameter("nickname");

            //获取剪贴板管理器：
            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // 创建普通字符型ClipData
            ClipData mClipData = ClipData.newPlainText("text", weixin);
            //将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可
            cm.setPrimaryClip(mClipData);
            new MaterialDialog.Builder(getActivity())
                    .theme(myapp.theme)
                    .canceledOnTouchOutside(false)
                    .content("微信号已成功复制到剪切板，请前往微信搜索并关注【"+nickname+"】")
                    .positiveText("去关注")
                    .negativeText("以后再说")
                    .onPositive((dialog, which) -> FunctionTool.getWechatApi(getActivity()))
                    .show();
        }else {
            Intent intent = new Intent(getActivity(), X5WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url",url);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Lets the banner load each image through Glide, center-cropped, with a placeholder while
     * loading.
     */
    class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // 图片路径为Object类型，转成字符串后交给Glide加载
            Glide.with(context).load(path.toString()).centerCrop().placeholder(R.drawable.image_loading).into(imageView);
        }
    }

    /**
     * Fetches the banner list without caching. A body lacking "errno" is ignored and the banner
     * stays empty; for errno 0, titles, images and URLs are filled in step, so a click at position
     * i opens the URL of item i.
     */
    private void initBanner(){
        OkGo.<String>get("https://app.portal.example/banner2.html").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Bodies without the "errno" key are taken as not being the expected JSON and are
                // dropped before Gson sees them.
                if (!response.body().contains("errno")){
                    return;
                }
               BannerListMsg bannerListMsg = new Gson().fromJson(response.body(), BannerListMsg.class);
                List<String> titles = new ArrayList<>();
                List<Uri> images = new ArrayList<>();
                List<String> myurls = new ArrayList<>();
                if (bannerListMsg.errno == 0){
                    for (int i=0;i<bannerListMsg.data.size();i++){
                        titles.add(bannerListMsg.data.get(i).title);
                        images.add(Uri.parse(bannerListMsg.data.get(i).image));
                        myurls.add(bannerListMsg.data.get(i).url);
                    }
                    banner.setBannerTitles(titles);
                    banner.setImageLoader(new GlideImageLoader());
                    banner.setImages(images);
                    // Each slide stays for 4000 ms before the banner moves on.
                    banner.setDelayTime(4000);
                    banner.setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            openUrl(myurls.get(position));
                        }
                    });
                    banner.start();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                List<String> titles = new ArrayList<>();
                List<Uri> images = new ArrayList<>();
                titles.add("天天云搜-找资源必备APP-免费无广告");
                images.add(Uri.parse("http://wx2.sinaimg.cn/mw690/ae13467dgy1fidusscwgyj20sg0gdjs2.jpg"));
                banner.setBannerTitles(titles);
                banner.setImageLoader(new GlideImageLoader());
                banner.setImages(images);
                banner.setDelayTime(4000);
                banner.start();
            }
        });
    }

    /**
     * Runs only when the app object holds marquee entries. Entries that are null or whose visable
     * flag is false are skipped, while a null flag counts as visible.
     */
    private void initMarquee(){
        if (myapp.marquees != null &&myapp.marquees.size() > 0){
            MarqueeView marqueeView = mView.findViewById(R.id.marqueeView);
            LinearLayout marqueeLayout = mView.findViewById(R.id.marqueeLayout);
            try {
                marqueeLayout.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(getContext(),true)));
                List<String> mlist = new ArrayList<>();
                final List<String> urllist = new ArrayList<>();
                // Text and URL are added in pairs, so the click position indexes both lists for
                // the same entry.
                for (LeyuVersion.MarqueeBean marqueeBean:myapp.marquees){
                    if (marqueeBean != null && (marqueeBean.visable == null || marqueeBean.visable)){
                        mlist.add(marqueeBean.text);
                        urllist.add(marqueeBean.url);
                    }
                }
                marqueeView.startWithList(mlist);
                marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, TextView textView) {
                        openUrl(urllist.get(position));
                    }
                });
                // The layout is shown only when at least one entry was kept.
                if (mlist.size() > 0)
                    marqueeLayout.setVisibility(View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the web activity with the address under the "url" key, the same key used by every
     * launch in this class.
     */
    private void startX5WebActivity(String url) {
        Intent intent = new Intent(getActivity(), X5WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Same as startX5WebActivity, but opens the video activity.
     */
    private void startVideoActivity(String url) {
        Intent intent = new Intent(getActivity(), VideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Builds the shortcut grid from parallel arrays of icons and labels, paired by index.
     * SimpleAdapter binds each map's "image" and "text" values to the view ids at the same
     * positions in from and to.
     */
    private void initGridView() {
        final int[] images = {R.drawable.icon_quan,R.drawable.icon_soft,
                R.drawable.icon_haokan, R.drawable.icon_wechat,
                R.drawable.icon_funny, R.drawable.icon_daohang, R.drawable.icon_douban,
                R.drawable.icon_book};
        final String[] texts = {"淘宝优惠券","软件分享","好看视频", "微信精选"
                ,"轻松一刻","小众导航","豆瓣电影","每日一文"};
        List<Map<String, Object>> data = new ArrayList<>();
        for(int i = 0;i < images.length; i++){
            Map<String, Object> map = new HashMap<>();
            map.put("image", images[i]);
            map.put("text", texts[i]);
            data.add(map);
        }
        String[] from = {"image", "text"};
        int[] to = { R.id.image, R.id.text};

        SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), data, R.layout.gridview_item_shouye, from, to);

        gridview.setAdapter(simpleAdapter);

        // Positions follow the order of the two arrays, so position 0 is the first icon and label.
        gridview.setOnItemClickListener((parent, view, position, id) -> {
            switch (position){
                case 0:
                    startActivity(new Intent(getActivity(), ShopActivity.class));
                    break;
                case 1:
                case 9:
                    Intent intent = new Intent(getActivity(), ForumActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("bid", "7");
                    bundle.putString("nickname", "精品软件");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case 2:
                    // The site address comes from the "leyu" preferences with a default. With the
                    // x5core flag off the video activity is used; with it on, night mode also
                    // sends it there after a warning, and otherwise the web activity opens it.
                    String url = getActivity().getSharedPreferences("leyu", Context.MODE_PRIVATE).getString("movieurl", "http://m.aaqqy.com");
                    boolean moon = getActivity().getSharedPreferences("leyu", Context.MODE_PRIVATE).getBoolean("moon", false);
                    if (!getActivity().getSharedPreferences("leyu", Context.MODE_PRIVATE).getBoolean("x5core", true)) {
                        startVideoActivity(url);
                    }else {
                        if (moon){
                            Toast.makeText(getActivity(),"该网站在夜间模式浏览效果较差，建议切换到日间模式浏览！",Toast.LENGTH_LONG).show();
                            startVideoActivity(url);
                        }else {
                            startX5WebActivity(url);
                        }
                    }
                    break;
                case 3:
                    startActivity(new Intent(getActivity(), WeixinActivity.class));
                    break;
                case 4:
                   startActivity(new Intent(getActivity(), XiaohuaActivity.class));
                    break;
                case 5:
                    startActivity(new Intent(getActivity(), DaohangActivity.class));
                    break;
                case 6:
                    startActivity(new Intent(getActivity(), MovieActivity.class));
                    break;
                case 7:
                    startActivity(new Intent(getActivity(), ArticleActivity.class));
                    break;
                case 8:
                    // Same choice between the video and web activities as position 2, but with a
                    // fixed address.
                    boolean moon2 = getActivity().getSharedPreferences("leyu", Context.MODE_PRIVATE).getBoolean("moon", false);
                    if (!getActivity().getSharedPreferences("leyu", Context.MODE_PRIVATE).getBoolean("x5core", true)) {
                        startVideoActivity("http://m.jspoo.com");
                    }else {
                        if (moon2){
                            Toast.makeText(getActivity(),"该网站在夜间模式浏览效果较差，建议切换到日间模式浏览！",Toast.LENGTH_LONG).show();
                            startVideoActivity("http://m.jspoo.com");
                        }else {
                            startX5WebActivity("http://m.jspoo.com");
                        }
                    }
                    break;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases what RichText holds for the rendered notice before the fragment itself is
        // destroyed.
        RichText.recycle();
        super.onDestroy();
    }
}
