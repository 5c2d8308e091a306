/*
 * Builds the shop home screen. It is a two-column RecyclerView of hot items, with a header that
 * holds a grid of ten shortcut entries and a remotely configured banner. Every request URL starts
 * from mDhUrl, which is read from SharedPreferences in onCreateView. That read must therefore come
 * before getShopHeaderView and getDTKShopListData, because both of them start requests. Replies
 * arrive in OkGo StringCallbacks, which parse JSON with Gson and then either fill the adapter or
 * show the shared errorView, whose click retries the hot-list load. Two buttons either finish the
 * host activity or launch another app by package name, downloading it first if it is missing.
 */
package com.lanlemex.bbs.leyuapp.shop.fragment;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.DownLoadService;
import com.lanlemex.bbs.leyuapp.ForumActivity;
import com.lanlemex.bbs.leyuapp.LeyuApp;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.shop.ShopListActivity;
import com.lanlemex.bbs.leyuapp.shop.ShopSearchActivity;
import com.lanlemex.bbs.leyuapp.shop.adapter.QuickDTKShopListAdapter;
import com.lanlemex.bbs.leyuapp.shop.adapter.QuickShopListAdapter;
import com.lanlemex.bbs.leyuapp.shop.beans.ContentNavBean;
import com.lanlemex.bbs.leyuapp.shop.beans.DaTaoKeShopListBean;
import com.lanlemex.bbs.leyuapp.shop.beans.ZheTaoKeShopList;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopHomeFragment extends Fragment {

    LinearLayout searchLayout;
    RecyclerView recyclerView;
    /**
     * Application object cast once in onCreateView. Its version is sent with the banner request,
     * and its appdomain decides whether a link opens in the thread screen or in the web view.
     */
    LeyuApp myapp;
    QuickDTKShopListAdapter mDTKShopListAdapter;
    QuickShopListAdapter mShopListAdapter;
    /**
     * Base address for every request in this fragment. It is taken from the "dhurl" preference, or
     * from a built-in default when that key is unset.
     */
    String mDhUrl;
    /**
     * One retry view shared by every failed load. Its click reruns getDTKShopListData, which first
     * swaps it back out for the loading view.
     */
    View errorView;
    /**
     * Page counter for getShopListData. A value of 1 or less means a first load, and it only
     * advances after a successful reply that carries data.
     */
    int page;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_shop_home, container, false);
        // SharedPreferencesUtil.getData returns an Object, so toString() turns the stored or
        // default value into the base URL string.
        mDhUrl = SharedPreferencesUtil.getData(getContext(), "dhurl", "http://hao.shop-nav.example").toString();
        // The cast requires the host Application to be LeyuApp; a different Application class
        // fails here with ClassCastException.
        myapp = (LeyuApp)getActivity().getApplication();
        searchLayout = (LinearLayout)rootView.findViewById(R.id.searchLayout);
        searchLayout.setBackgroundColor(getResources().getColor(R.color.shop_primary));
        searchLayout.setOnClickListener((v)->{
            startActivity(new Intent(getActivity(), ShopSearchActivity.class));
        });
        // Inflated without a parent because the adapter attaches it later as its empty view.
        errorView=getLayoutInflater().inflate(R.layout.error_retry_view,null);
        errorView.setOnClickListener(v -> getDTKShopListData());

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(manager);

        recyclerView.setHasFixedSize(true);
        // The adapter starts with no data, so the empty view shows until the hot list arrives.
        mDTKShopListAdapter = new QuickDTKShopListAdapter(null);
        mDTKShopListAdapter.setOnItemClickListener((adapter, view, position) -> {

            // The item's link is read back from the TextView with id itemUrl in the clicked row,
            // not from the adapter's data list.
            TextView itemUrl = (TextView) view.findViewById(R.id.itemUrl);
            FunctionTool.showSearchQuanDialog(getActivity(), itemUrl.getText().toString());

        });

        // The header is attached before setAdapter so the first layout already includes it.
        // Building it also fires the banner request.
        mDTKShopListAdapter.setHeaderView(getShopHeaderView());
        recyclerView.setAdapter(mDTKShopListAdapter);
        page=1;
        // First load of the hot list. Its result or failure decides whether rows or errorView fill
        // the empty state.
        getDTKShopListData();
        rootView.findViewById(R.id.goBack).setOnClickListener(v -> {

            getActivity().finish();
        });
        rootView.findViewById(R.id.showBar).setOnClickListener(v -> {
            installOrOpenApp();
        });
        return rootView;
    }

    private void installOrOpenApp() {

        // The same fixed package name is used both for the installed check and for the launch, so
        // the two must stay in step.
        if (FunctionTool.isAppInstalled(getContext(), "com.dataoke.shoppingguide.app458474")) {

            doStartApplicationWithPackageName("com.dataoke.shoppingguide.app458474");
        } else {
            // Downloading needs write access to external storage. The Consumer receives true only
            // when the user grants it, and only then does the download service start.
            RxPermissions rxPermissions = new RxPermissions(getActivity());
            rxPermissions
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                Toast.makeText(getContext(), "正在下载中，请稍后...", Toast.LENGTH_SHORT).show();
                                // DownLoadService receives the address under the "downloadurl"
                                // extra.
                                Intent downloadservice = new Intent(getActivity(), DownLoadService.class);
                                downloadservice.putExtra("downloadurl", "https://ffquan.com/app/YOUR_APP_ID");
                                getActivity().startService(downloadservice);
                            } else {
                                Toast.makeText(getContext(), "SD卡下载权限被拒绝，无法下载该APP", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }



    private void doStartApplicationWithPackageName(String packagename) {

        // 通过包名获取此APP詳細資訊，包含一些權限、Activity...等等資訊
        PackageInfo packageinfo = null;
        try {
            packageinfo = getActivity().getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged. packageinfo stays null, and the null check below
            // ends the method silently.
            e.printStackTrace();
        }
        if (packageinfo == null) {
            return;
        }

        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = getActivity().getPackageManager()
                .queryIntentActivities(resolveIntent, 0);

        // Only the first launcher activity found is used. If the package exposes none, nothing
        // starts and no message is shown.
        ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.get(0);
        if (resolveinfo != null) {
            String packageName = resolveinfo.activityInfo.packageName;
            String className = resolveinfo.activityInfo.name;
            // A fresh explicit intent is built from the resolved package and class, so the chosen
            // launcher activity is what opens.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            startActivity(intent);
        }
    }

    private View getShopHeaderView() {
        // The grid is built synchronously. The banner only fills in once its request returns, so
        // the header can first appear with an empty banner.
        View header = getLayoutInflater().inflate(R.layout.header_shop, null);
        initGridView(header);
        initBanner(header);
        return header;
    }

    private void getDTKShopListData() {
        // A loading view stands in as the empty view while the request runs. setNewData or
        // errorView then replaces it.
        mDTKShopListAdapter.setEmptyView(FunctionTool.getLoadingView(getActivity(), null, getResources().getColor(R.color.shop_primary), ""));
        OkGo.<String>get(mDhUrl+"/index/shop/getHotList")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // A Gson parse failure, or any exception from the bean or the adapter
                            // update, falls into the catch and shows the retry view.
                            DaTaoKeShopListBean bean = new Gson().fromJson(response.body(), DaTaoKeShopListBean.class);
                            mDTKShopListAdapter.setNewData(bean.getData());

                        } catch (Exception e) {
                            e.printStackTrace();
                            mDTKShopListAdapter.setEmptyView(errorView);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        mDTKShopListAdapter.setEmptyView(errorView);
                    }
                });
    }

    private void getShopListData() {
        // Only the first page shows the full loading view. Later pages rely on the adapter's
        // load-more footer.
        if (page <= 1) {

            mShopListAdapter.setEmptyView(FunctionTool.getLoadingView(getActivity(), null, getResources().getColor(R.color.shop_primary), ""));
        }
        OkGo.<String>get(mDhUrl+"/index/shop/todayTop?page=" + page)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            ZheTaoKeShopList data = new Gson().fromJson(response.body(), ZheTaoKeShopList.class);
                            // Example: with page 1, a successful reply calls setNewData and page
                            // becomes 2, so the next call requests page=2. A non-empty reply there
                            // appends rows and moves page to 3.
                            if (page <= 1) {
                                page++;
                                mShopListAdapter.setNewData(data.getData());
                            } else {
                                // A later page ends paging when errno is positive and msg contains
                                // "301", or when the data list is empty; page is not advanced in
                                // either case.
                                if (data.getErrno() > 0 && data.getMsg().contains("301")) {
                                    mShopListAdapter.loadMoreEnd();
                                } else {
                                    if (data.getData().size() > 0) {
                                        page++;
                                        mShopListAdapter.addData(data.getData());
                                        mShopListAdapter.loadMoreComplete();
                                    } else {
                                        mShopListAdapter.loadMoreEnd();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failure on the first page replaces the list with the retry view. A
                            // later failure only marks the footer as failed, and page is
                            // unchanged, so a retry requests the same page again.
                            if (page <= 1) {
                                mShopListAdapter.setEmptyView(errorView);
                            } else {
                                mShopListAdapter.loadMoreFail();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (page <= 1) {
                            mShopListAdapter.setEmptyView(errorView);
                        } else {
                            mShopListAdapter.loadMoreFail();
                        }
                    }
                });
    }

    private void initBanner(View view) {
        Banner banner = view.findViewById(R.id.banner);
        // The banner starts in title style. A parsed success switches it to indicator-only,
        // because no titles are given there. Both fallback paths keep the title style and supply
        // one title.
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR_TITLE);
        OkGo.<String>get(mDhUrl+"/index/shop/contentNav")
                .params("v", myapp.version)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // If the body does not contain "errno", or errno is nonzero, the
                            // method returns before the banner gets images or is started.
                            if (!response.body().contains("errno")) {
                                return;
                            }
                            ContentNavBean contentNavBean = new Gson().fromJson(response.body(), ContentNavBean.class);
                            List list = new ArrayList();
                            List myurls = new ArrayList();
                            if (contentNavBean.getErrno() != 0) {
                                return;
                            }

                            banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
                            // The two lists are filled in parallel, so index i of list (image) and
                            // of myurls (jump URL) describe the same slide. The click position can
                            // therefore index myurls directly.
                            for (int i = 0; i < contentNavBean.getData().getIndexBannerNav().size(); i++) {
                                list.add(Uri.parse(contentNavBean.getData().getIndexBannerNav().get(i).getImg()));
                                myurls.add(contentNavBean.getData().getIndexBannerNav().get(i).getJump_url());
                            }

                            banner.setImageLoader(new GlideImageLoader());
                            banner.setImages(list);
                            // Each slide stays up for 4000 ms.
                            banner.setDelayTime(4000);
                            banner.setOnBannerListener(new OnBannerListener() {
                                @Override
                                public void OnBannerClick(int position) {
                                    String url = (String) myurls.get(position);
                                    // An empty link leaves the slide inert. Links containing
                                    // appdomain open in the thread screen; all others open in the
                                    // web view activity.
                                    if (url.isEmpty())
                                        return;
                                    if (url.contains(myapp.appdomain))
                                        FunctionTool.startThreadActivity(getContext(), url);
                                    else
                                        FunctionTool.startX5WebActivity(getContext(), url);
                                }
                            });

                            banner.start();
                            // Optional extra image under the banner. Its view is only made visible
                            // once Glide delivers the image.
                            ContentNavBean.DataBean.IndexImgNavBean indexImgNavBean = contentNavBean.getData().getIndexImgNav();
                            if (indexImgNavBean != null) {
                                String bg_img = indexImgNavBean.getImg();
                                String jumpUrl = indexImgNavBean.getJump_url();
                                ImageView indexImgNav = view.findViewById(R.id.indexImgNav);
                                if (!TextUtils.isEmpty(bg_img)) {
                                    // A custom target controls visibility: setResource and
                                    // onResourceReady show the view, and onLoadFailed sets it to
                                    // GONE.
                                    Glide.with(getContext()).load(bg_img).into(new ImageViewTarget<Drawable>(indexImgNav) {
                                        @Override
                                        protected void setResource(@Nullable Drawable resource) {
                                            indexImgNav.setVisibility(View.VISIBLE);
                                            indexImgNav.setImageDrawable(resource);
                                        }

                                        @Override
                                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                            indexImgNav.setVisibility(View.VISIBLE);
                                            super.onResourceReady(resource, transition);
                                        }

                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            indexImgNav.setVisibility(View.GONE);
                                            super.onLoadFailed(errorDrawable);
                                        }
                                    });
                                }

                                // The click is only wired when a jump URL is present. It uses the
                                // same appdomain rule as the banner slides.
                                if (!TextUtils.isEmpty(jumpUrl)) {
                                    indexImgNav.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if (jumpUrl.contains(myapp.appdomain))
                                                FunctionTool.startThreadActivity(getContext(), jumpUrl);
                                            else
                                                FunctionTool.startX5WebActivity(getContext(), jumpUrl);
                                        }
                                    });
                                }
                            }

                            // Each hot word is stored through FunctionTool.saveKeyWord under the
                            // "hotsearch" key.
                            if (contentNavBean.getData() != null &&  contentNavBean.getData().getWords() != null) {
                                for (String text : contentNavBean.getData().getWords())
                                    FunctionTool.saveKeyWord(getContext(), "hotsearch", text);
                            }

                        } catch (Exception e) {
                            // Any exception in the success path ends here, including one thrown
                            // after banner.start(). The banner is then reloaded with one built-in
                            // slide and title.
                            e.printStackTrace();
                            List<String> titles = new ArrayList();
                            List list = new ArrayList();
                            titles.add("先领券再购物，省钱才是硬道理！");
                            list.add(Uri.parse("http://wx2.sinaimg.cn/mw690/ae13467dgy1fidusscwgyj20sg0gdjs2.jpg"));
                            banner.setBannerTitles(titles);
                            banner.setImageLoader(new GlideImageLoader());
                            banner.setImages(list);
                            banner.setDelayTime(4000);
                            banner.start();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A network failure shows the same single fallback slide and title as the
                        // parse-failure path.
                        super.onError(response);
                        List<String> titles = new ArrayList();
                        List list = new ArrayList();
                        titles.add("先领券再购物，省钱才是硬道理！");
                        list.add(Uri.parse("http://wx2.sinaimg.cn/mw690/ae13467dgy1fidusscwgyj20sg0gdjs2.jpg"));
                        banner.setBannerTitles(titles);
                        banner.setImageLoader(new GlideImageLoader());
                        banner.setImages(list);
                        banner.setDelayTime(4000);
                        banner.start();
                    }
                });

    }

    class GlideImageLoader extends com.youth.banner.loader.ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load(path.toString()).centerCrop().placeholder(R.drawable.image_shop_loading).into(imageView);
        }
    }

    private void initGridView(View header) {
        GridView gridView = (GridView) header.findViewById(R.id.gridView);
        int icon[];
        String text[];
        List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
        // The "vipUrl" preference, empty by default, decides what the tenth grid entry is.
        String vipurl = SharedPreferencesUtil.getData(getContext(), "vipUrl", "").toString();
        // Both branches build exactly ten entries, and only the last icon and label differ. This
        // keeps positions 0–9 aligned with the click switch below.
        if (TextUtils.isEmpty(vipurl)) {
            icon = new int[]{R.drawable.icon_shop_jdq, R.drawable.icon_shop_pdd, R.drawable.icon_shop_99by, R.drawable.icon_shop_rqb, R.drawable.icon_shop_jhs, R.drawable.icon_shop_ddq, R.drawable.icon_shop_chaoshi, R.drawable.icon_shop_baokuan, R.drawable.icon_shop_web, R.drawable.icon_shop_fuli};
            text = new String[]{"京东特卖", "拼多多", "9.9包邮", "人气榜", "聚划算", "咚咚抢", "天猫超市", "每日爆款", "网页领券", "福利线报"};
            for (int i = 0; i < icon.length; i++) {
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("image", icon[i]);
                item.put("text", text[i]);
                data_list.add(item);
            }
        } else {

            icon = new int[]{R.drawable.icon_shop_jdq, R.drawable.icon_shop_pdd, R.drawable.icon_shop_99by, R.drawable.icon_shop_rqb, R.drawable.icon_shop_jhs, R.drawable.icon_shop_ddq, R.drawable.icon_shop_chaoshi, R.drawable.icon_shop_baokuan, R.drawable.icon_shop_web, R.drawable.icon_shop_vip};
            text = new String[]{"京东特卖", "拼多多", "9.9包邮", "人气榜", "聚划算", "咚咚抢", "天猫超市", "每日爆款", "网页领券", "影视会员"};
            for (int i = 0; i < icon.length; i++) {
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("image", icon[i]);
                item.put("text", text[i]);
                data_list.add(item);
            }
        }

        // SimpleAdapter binds map key "image" to R.id.image and "text" to R.id.text, so these keys
        // must match the ones put into each item.
        String[] from = {"image", "text"};
        int[] to = {R.id.image, R.id.text};
        SimpleAdapter sim_adapter = new SimpleAdapter(getActivity(), data_list, R.layout.gridview_item_shouye, from, to);
        gridView.setAdapter(sim_adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the index into data_list. Cases 0, 6 and 7 open a preference URL via
                // startVideoActivity, cases 1 and 8 open one in the web view, and cases 2–5 open
                // ShopListActivity. Each preference read has a built-in fallback.
                switch (position) {
                    case 0:
                        FunctionTool.startVideoActivity(getContext(), SharedPreferencesUtil.getData(getContext(), "jdtm", "http://jd.shop-nav.example").toString());
                        break;
                    case 1:
                        String  pinduoduo = SharedPreferencesUtil.getData(getContext(), "pinduoduo", "https://mobile.yangkeduo.com/duo_cms_mall.html?pid=YOUR_PID&cpsSign=YOUR_CPS_SIGN&duoduo_type=2").toString();
                        FunctionTool.startX5WebActivity(getActivity(), pinduoduo);
                        break;
                    case 2:
                        startShopListActivity("baoYou99");
                        break;
                    case 3:
                        startShopListActivity("nowTop");
                        break;
                    case 4:
                        startShopListActivity("juHuaSuan");
                        break;
                    case 5:
                        startShopListActivity("ddq");
                        break;
                    case 6:
                        FunctionTool.startVideoActivity(getContext(), SharedPreferencesUtil.getData(getContext(), "tmcs", "https://m.tb.cn/h.eUYzkMP").toString());
                        break;
                    case 7:
                        FunctionTool.startVideoActivity(getContext(),SharedPreferencesUtil.getData(getContext(),"mrbk","https://m.tb.cn/h.eU1dTfe").toString());
                        break;
                    case 8:
                        String gouwuurl = SharedPreferencesUtil.getData(getContext(), "gouwuurl", "http://quan.shop-nav.example").toString();
                        FunctionTool.startX5WebActivity(getActivity(), gouwuurl);
                        break;
                    case 9:

                        // This uses the vipurl captured when the grid was built, so the action
                        // matches the icon and label shown even if the preference changes later.
                        if (TextUtils.isEmpty(vipurl)) {
                            Intent intent = new Intent(getActivity(), ForumActivity.class);
                            Bundle bundle = new Bundle();
                            // Opens ForumActivity on board id "24", passing the display title
                            // under "nickname".
                            bundle.putString("bid", "24");
                            bundle.putString("nickname", "福利线报");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {

                            FunctionTool.startX5WebActivity(getActivity(), vipurl);
                        }
                        break;
                    default:
                        break;
                }
            }
        });


    }

    /**
     * ShopListActivity receives the list kind under the "type" key. This fragment passes
     * "baoYou99", "nowTop", "juHuaSuan" or "ddq".
     */
    private void startShopListActivity(String type) {
        Intent intent = new Intent(getContext(), ShopListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        intent.putExtras(bundle);
        startActivity(intent);
    }


}
