/*
 * Drives the coupon shop screens under Robolectric and checks where each tap leads by reading the
 * next started activity or service. The clipboard coupon finder is exercised by putting text on
 * the clipboard, reporting window focus to ShopActivity, and waiting for the coupon dialog with a
 * known title. List rows are read through row, which scrolls a RecyclerView and runs the main
 * looper before taking a laid-out row. whileNotJson makes a path answer with HTML for the length
 * of an action. ShopSearchActivityTest shares row and whileNotJson.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.lanlemex.bbs.leyuapp.shop.ShopActivity;
import com.lanlemex.bbs.leyuapp.shop.ShopListActivity;
import com.lanlemex.bbs.leyuapp.shop.ShopSearchActivity;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;


/** The coupon shop: its two pages, the clipboard coupon finder, the home page and the category lists. */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
    private LeyuApp app;
    private ClipboardManager clipboard;

    @Before
    public void setUp() {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        // Waits until appdomain holds the expected host, so URLs built from it and compared in
        // later asserts have their expected value.
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
        clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private ShopActivity shop() {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // Lets the screen's start-up loading finish before a test reads lists or taps.
        Screens.settle();
        return shop;
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call reads the next start
        // in order and a test reads once per expected start.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, String url, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // A null url skips the url check, for screens told apart by other extras such as bid or
        // type.
        if (url != null) assertEquals(url, intent.getStringExtra("url"));
    }

    /** The coupon dialog once it shows the item of that title. */
    private static Dialog quanDialog(String title) {
        // Waiting for a matching title, not just any showing dialog, keeps a dialog from an
        // earlier copy from ending the wait.
        Screens.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && title.equals(((TextView) d.findViewById(R.id.title)).getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The row of the list at that adapter position, laid out. */
    static View row(RecyclerView list, int position) {
        // Scrolling and then running the looper for 100 ms lays the row out; a position that is
        // still not bound gives a null holder and this line throws.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void copy(ShopActivity shop, String text) {
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        // Reporting window focus is how the test makes the shop read the clipboard, as if the user
        // had come back to the app.
        shop.onWindowFocusChanged(true);
    }

    @Test
    public void toolGridAndCouponLinkOpenTheShopWithItsTwoPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        GridView grid = main.findViewById(R.id.gridview);
        // Position 0 of the main tool grid opens the shop; that intent is kept to build the shop
        // screen further down.
        grid.performItemClick(null, 0, 0);
        Intent intent = started();
        assertOpens(ShopActivity.class, null, intent);
        Bundle link = new Bundle();
        link.putString("url", app.appdomain + "/app_shop_coupon");
        // A MainActivity started with a url ending in /app_shop_coupon also forwards to
        // ShopActivity.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtras(link)).setup();
        assertOpens(ShopActivity.class, null, started());

        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        ViewPager pager = shop.findViewById(R.id.viewPager);
        BottomNavigationBar bar = shop.findViewById(R.id.bottom_navigation_bar);
        // Two pager pages, switched by bottom tabs 0 and 1.
        assertEquals(2, pager.getAdapter().getCount());
        bar.selectTab(1);
        assertEquals(1, pager.getCurrentItem());
        bar.selectTab(0);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void bottomTabsOpenTheWebShopAndTheDealsForum() {
        ShopActivity shop = shop();
        BottomNavigationBar bar = shop.findViewById(R.id.bottom_navigation_bar);
        // Tabs 2 and 3 start other screens instead of paging, and the last assert checks that the
        // pager stayed on page 0.
        bar.selectTab(2);
        assertOpens(X5WebActivity.class, "http://nav.standin/shop.html", started());
        bar.selectTab(3);
        Intent forum = started();
        assertOpens(ForumActivity.class, null, forum);
        // bid 24 with this nickname selects the deals forum.
        assertEquals("24", forum.getStringExtra("bid"));
        assertEquals("福利线报", forum.getStringExtra("nickname"));
        assertEquals(0, ((ViewPager) shop.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void copiedItemLinkOffersItsCouponToBuyOrCopy() {
        ShopActivity shop = shop();
        copy(shop, "好物推荐 https://item.taobao.com/item.htm?id=60001002 快来");
        // The searching toast shows at once, before the answer arrives.
        assertEquals("正在拼命找券中...", ShadowToast.getTextOfLatestToast());
        Dialog dialog = quanDialog("手机壳 磨砂防摔 多型号");
        assertEquals("券后 ¥ 9.9", text(dialog, R.id.size));
        assertEquals(" 10元券 ", text(dialog, R.id.coupon_info_money));
        // Once the link has been taken, the clipboard holds empty text.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        dialog.findViewById(R.id.buy).performClick();
        // Buy opens the web shop with the copied link's id 60001002 appended as ?id.
        assertOpens(X5WebActivity.class, "http://nav.standin/shop.html?id=60001002", started());
        dialog.findViewById(R.id.copyTpwd).performClick();
        // The token text is made from the title, the coupon condition and the token between ￥
        // signs.
        assertEquals("【精品购】手机壳 磨砂防摔 多型号\n-----------------\n【满20元减10元】复制这条信息，￥Gh56Ij78Kl￥，到【手机淘宝】即可查看",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // After another focus change and settle, the latest toast is still the token-copied
        // message and not a new search's toast.
        shop.onWindowFocusChanged(true);
        Screens.settle();
        assertEquals("淘口令复制成功，打开手机淘宝即可查看！", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void copiedShortLinkAndTokenTextAreFoundToo() {
        ShopActivity shop = shop();
        // Short m.tb.cn links and texts with a token between ￥ signs are recognised as well as
        // item.htm links, and each leads to its own item.
        copy(shop, "【淘宝】https://m.tb.cn/h.eUYzkMP 点击链接");
        Dialog dialog = quanDialog("数据线 快充 1米装 三条");
        assertEquals("券后 ¥ 7.9", text(dialog, R.id.size));
        copy(shop, "复制这条信息￥Ab12Cd34Ef￥后打开手机淘宝");
        dialog = quanDialog("便携式蓝牙耳机 降噪长续航");
        dialog.findViewById(R.id.copyTpwd).performClick();
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("￥Ab12Cd34Ef￥"));
    }

    @Test
    public void failedConvertIsToldAndTextWithoutItemIsLeft() {
        ShopActivity shop = shop();
        // An id with no coupon shows its message among the screen's own views.
        copy(shop, "https://item.taobao.com/item.htm?id=99999999");
        Screens.waitUntil(() -> Screens.texts(shop.getWindow().getDecorView()).contains("对不起，当前商品没有找到相关优惠券！"));
        copy(shop, "看看 http://nav.standin/movie.html 电话 13812345678");
        copy(shop, "");
        Screens.settle();
        // Null here also means the failed lookup, the link-less text and the empty text opened no
        // dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // With the convert path answering HTML, a valid item link ends in the parse-failed toast.
        whileNotJson("/index/shop/convert", () -> {
            copy(shop, "https://item.taobao.com/item.htm?id=60001002");
            Screens.waitUntil(() -> "解析商品链接失败！".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    @Test
    public void homeShowsContentNavAndKeepsItsHotWords() {
        ShopActivity shop = shop();
        View header = row(shop.findViewById(R.id.recyclerView), 0);
        // The banner's first child is its ViewPager, with two slides.
        ViewPager banner = (ViewPager) ((ViewGroup) header.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        assertOpens(X5WebActivity.class, "http://nav.standin/shop.html?id=60001001", started());
        banner.getChildAt(1).performClick();
        // A slide can point at a forum thread, which opens ThreadActivity and not the web view.
        assertOpens(ThreadActivity.class, "http://app.forum.standin/t/116841", started());
        header.findViewById(R.id.indexImgNav).performClick();
        assertOpens(X5WebActivity.class, "http://nav.standin/shop.html", started());
        // Loading the home page also stores the hot words under hotsearch, where the search screen
        // later reads them.
        assertTrue(FunctionTool.getKeyWord(app, "hotsearch").containsAll(Arrays.asList("蓝牙耳机", "手机壳", "零食")));
    }

    @Test
    public void homeHotListItemOpensItsCouponAndItsPage() {
        ShopActivity shop = shop();
        RecyclerView list = shop.findViewById(R.id.recyclerView);
        // One header row plus six hot items, so item rows start at adapter position 1.
        assertEquals(1 + 6, list.getAdapter().getItemCount());
        View item = row(list, 1);
        // The row puts the shop name before the title, and the dialog shows the bare title.
        assertEquals("天猫 便携式蓝牙耳机 降噪长续航", ((TextView) item.findViewById(R.id.title)).getText().toString());
        assertEquals("券后 ¥ 59.9", ((TextView) item.findViewById(R.id.quanhou_jiage)).getText().toString());
        item.performClick();
        Dialog dialog = quanDialog("便携式蓝牙耳机 降噪长续航");
        assertEquals(" 30元券 ", text(dialog, R.id.coupon_info_money));
        dialog.findViewById(R.id.buy).performClick();
        assertOpens(X5WebActivity.class, "http://nav.standin/shop.html?id=60001001", started());
    }

    @Test
    public void homeGridOpensCategoryListsAndShopPages() {
        ShopActivity shop = shop();
        GridView grid = row(shop.findViewById(R.id.recyclerView), 0).findViewById(R.id.gridView);
        // The three arrays follow grid order: entry i must open screens[i] with urls[i] and a type
        // extra of types[i]; a null url is not checked, and a null type means the extra is absent.
        Class<?>[] screens = {VideoActivity.class, X5WebActivity.class, ShopListActivity.class, ShopListActivity.class,
                ShopListActivity.class, ShopListActivity.class, VideoActivity.class, VideoActivity.class, X5WebActivity.class, ForumActivity.class};
        String[] urls = {"http://nav.standin/shop.html", "http://nav.standin/shop.html", null, null, null, null,
                "https://m.tb.cn/h.eUYzkMP", "https://m.tb.cn/h.eU1dTfe", "http://nav.standin/shop.html", null};
        String[] types = {null, null, "baoYou99", "nowTop", "juHuaSuan", "ddq", null, null, null, null};
        assertEquals(10, grid.getAdapter().getCount());
        for (int i = 0; i < 10; i++) {
            // Each click starts one activity, which is read at once so the next step reads its own
            // intent.
            grid.performItemClick(null, i, i);
            Intent intent = started();
            assertOpens(screens[i], urls[i], intent);
            assertEquals(types[i], intent.getStringExtra("type"));
        }
    }

    @Test
    public void homeDownloadEntryDownloadsOrOpensTheShopApp() {
        ShopActivity shop = shop();
        // With the storage permission already granted, the click goes straight to the download.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shop.findViewById(R.id.showBar).performClick();
        assertEquals("正在下载中，请稍后...", ShadowToast.getTextOfLatestToast());
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getStringExtra("downloadurl").startsWith("https://ffquan.com/app/"));

        // Once this package and its launcher activity are registered with the package manager, the
        // same entry launches that app instead of downloading.
        String pkg = "com.dataoke.shoppingguide.app458474";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
        shop.findViewById(R.id.showBar).performClick();
        assertEquals(pkg + ".Main", started().getComponent().getClassName());
    }

    @Test
    public void searchBoxesOpenTheSearchAndTheGuideOpensItsThread() {
        ShopActivity shop = shop();
        shop.findViewById(R.id.searchLayout).performClick();
        assertOpens(ShopSearchActivity.class, null, started());
        ((BottomNavigationBar) shop.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
        shop.findViewById(R.id.search_layout).performClick();
        assertOpens(ShopSearchActivity.class, null, started());
        shop.findViewById(R.id.jiaocheng).performClick();
        assertOpens(ThreadActivity.class, "http://app.forum.standin/t/116841", started());
        shop.findViewById(R.id.goBack).performClick();
        assertTrue(shop.isFinishing());
    }

    @Test
    public void categoryListLoadsMoreUntilItsEndAndWithoutExtrasTheDefaultListOpens() {
        Bundle type = new Bundle();
        type.putString("type", "nowTop");
        ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class, new Intent(app, ShopListActivity.class).putExtras(type)).setup().get();
        Screens.settle();
        assertEquals("实时人气榜", ((Toolbar) list.findViewById(R.id.shopBar)).getTitle().toString());
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // Scrolling to positions 10 and then 20 loads more each time; the wait needs the count to
        // pass size + 1, the loaded rows plus the footer.
        for (int size : new int[]{10, 20}) {
            row(rv, size);
            Screens.waitUntil(() -> rv.getAdapter().getItemCount() > size + 1);
        }
        Screens.waitUntil(() -> row(rv, 22).findViewById(R.id.load_more_end).isShown());
        // 22 goods plus the end footer.
        assertEquals(22 + 1, rv.getAdapter().getItemCount());
        View first = row(rv, 0);
        assertEquals("淘宝 家用保鲜袋 三盒", ((TextView) first.findViewById(R.id.title)).getText().toString());
        first.performClick();
        quanDialog("家用保鲜袋 三盒");

        // Without extras, the list still loads more than its footer row.
        RecyclerView plain = Robolectric.buildActivity(ShopListActivity.class).setup().get().findViewById(R.id.recyclerView);
        Screens.waitUntil(() -> plain.getAdapter().getItemCount() > 1);
    }

    /** Runs the action while the stand-in's answers to paths holding {@code path} are a page that is no JSON. */
    static void whileNotJson(String path, Runnable action) {
        Screens.Watch watch = Screens.watch(path);
        watch.body = "<html>busy</html>";
        try {
            action.run();
        } finally {
            // Cleared in finally, so a failing assertion inside the action does not leave later
            // steps with HTML answers.
            watch.body = null;
        }
    }
}
