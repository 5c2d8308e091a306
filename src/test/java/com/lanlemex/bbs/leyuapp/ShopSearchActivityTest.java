/*
 * Drives ShopSearchActivity under Robolectric. open builds the screen from an intent, or from
 * none, and keeps its box and result list; find types a keyword and sends it, and found and first
 * wait for the adapter to hold data before reading it. The tests cover hot words and history read
 * from saved keyword lists, suggestions while typing, the sort buttons on both searches (the
 * second one while /items/search.json answers HTML), loading more, and the coupon-only filter
 * saved under hasQuan.
 */
package com.lanlemex.bbs.leyuapp;

import static com.lanlemex.bbs.leyuapp.ShopActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanlemex.bbs.leyuapp.shop.ShopActivity;
import com.lanlemex.bbs.leyuapp.shop.ShopSearchActivity;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The goods search: suggestions, history and hot words, both searches with their sort orders, the coupon filter. */
@RunWith(RobolectricTestRunner.class)
public class ShopSearchActivityTest {
    private LeyuApp app;
    private ShopSearchActivity search;
    private EditText box;
    private RecyclerView results;

    @Before
    public void setUp() {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        // The same domain wait as in the shop tests, so URLs in the asserts hold.
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
    }

    private void open(Intent intent) {
        search = Robolectric.buildActivity(ShopSearchActivity.class, intent).setup().get();
        box = search.findViewById(R.id.shop_search);
        results = search.findViewById(R.id.recyclerView);
    }

    private void find(String keyword) {
        box.setText(keyword);
        // onEditorAction with IME_ACTION_SEND runs the box's editor-action handling, as the
        // keyboard's send key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    private BaseQuickAdapter<?, ?> adapter() {
        return (BaseQuickAdapter<?, ?>) results.getAdapter();
    }

    /** The number of goods found once the answer is on screen. */
    private int found() {
        Screens.waitUntil(() -> !adapter().getData().isEmpty());
        // BaseQuickAdapter's getData lists goods only, so header and footer rows are not counted.
        return adapter().getData().size();
    }

    /** The title of the first goods found, once the answer is on screen. */
    private String first() {
        found();
        return ((TextView) row(results, 0).findViewById(R.id.title)).getText().toString();
    }

    private void tap(int id) {
        search.findViewById(id).performClick();
    }

    @Test
    public void searchBoxShowsHotWordsAndHistory() {
        // Seeds the history with one keyword before any screen opens.
        SharedPreferencesUtil.saveData(app, "quanSearch", "保温杯");
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // The search screen reads the hot words when it opens, so the shop home must have stored
        // them first.
        Screens.waitUntil(() -> FunctionTool.getKeyWord(app, "hotsearch").contains("零食"));
        ((BottomNavigationBar) shop.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
        shop.findViewById(R.id.search_layout).performClick();
        open(shadowOf(app).getNextStartedActivity());
        assertEquals(Arrays.asList("零食", "手机壳", "蓝牙耳机"), Screens.texts(search.findViewById(R.id.tuijian)));
        ViewGroup history = search.findViewById(R.id.historyFlow);
        assertEquals(Arrays.asList("保温杯"), Screens.texts(history));
        history.getChildAt(0).performClick();
        assertEquals("淘宝 保温杯 不锈钢 500ml", first());
        ((ViewGroup) search.findViewById(R.id.tuijian)).getChildAt(0).performClick();
        assertEquals("天猫 零食大礼包 网红小吃", first());
        // Each search puts its keyword first in quanSearch, so 零食 comes before 保温杯.
        assertEquals(Arrays.asList("零食", "保温杯"), FunctionTool.getKeyWord(app, "quanSearch"));
        tap(R.id.delete);
        assertEquals("搜索记录已清空", ShadowToast.getTextOfLatestToast());
        // Clearing hides the history layout as well as emptying the saved list.
        assertFalse(search.findViewById(R.id.historyLayout).isShown());
        assertTrue(FunctionTool.getKeyWord(app, "quanSearch").isEmpty());
    }

    @Test
    public void suggestionsSearchAndBackReturnsToTheResults() {
        open(null);
        box.setText("保鲜");
        RecyclerView suggestions = search.findViewById(R.id.searchList);
        Screens.waitUntil(() -> suggestions.getAdapter().getItemCount() > 1);
        View suggestion = row(suggestions, 0);
        assertEquals("家用保鲜袋 三盒", ((TextView) suggestion.findViewById(R.id.title)).getText().toString());
        suggestion.performClick();
        assertEquals("淘宝 家用保鲜袋 三盒", first());
        assertEquals(1, found());
        // Editing the box hides the results; the first back shows them again and the second
        // finishes the screen.
        box.setText("家用保鲜");
        assertFalse(results.isShown());
        tap(R.id.goBack);
        assertTrue(results.isShown());
        tap(R.id.goBack);
        assertTrue(search.isFinishing());
    }

    @Test
    public void bothSearchesFollowTheSortOrdersAndTheSecondLoadsMore() {
        open(null);
        // sorts and firsts pair up: after tapping sorts[i], the first result contains firsts[i],
        // and the two taps on jiage give different first goods.
        int[] sorts = {R.id.renqi, R.id.xiaoliang, R.id.jiage, R.id.jiage, R.id.zonghe};
        String[] firsts = {"保鲜袋", "保鲜袋", "剪刀", "工具箱", "抽纸"};
        find("家用");
        assertTrue(first().contains("抽纸"));
        for (int i = 0; i < sorts.length; i++) {
            tap(sorts[i]);
            assertTrue(firsts[i], first().contains(firsts[i]));
        }
        ShopActivityTest.whileNotJson("/items/search.json", () -> {
            find("家用");
            assertTrue(first().contains("抽纸"));
            // This search gives 10 goods on its first page; reaching row 9 loads one more, making
            // 11, and row 11 is then the end footer.
            assertEquals(10, found());
            for (int i = 0; i < sorts.length; i++) {
                tap(sorts[i]);
                assertTrue(firsts[i], first().contains(firsts[i]));
            }
            row(results, 9);
            Screens.waitUntil(() -> adapter().getData().size() == 11);
            Screens.waitUntil(() -> row(results, 11).findViewById(R.id.load_more_end).isShown());
        });
    }

    @Test
    public void couponFilterKeepsGoodsWithCouponsAndAnItemOpensItsPage() {
        open(null);
        find("家用");
        // 11 goods become 10 once the filter is on, and the filter is saved as hasQuan true.
        assertEquals(11, found());
        tap(R.id.youquan);
        assertEquals(10, found());
        assertEquals(true, SharedPreferencesUtil.getData(app, "hasQuan", false));
        find("洗衣凝珠");
        Screens.waitUntil(() -> Screens.texts(results).contains("抱歉，暂时没有搜到相关商品"));
        // The empty view fills the list's width minus its padding.
        assertEquals(results.getWidth() - results.getPaddingLeft() - results.getPaddingRight(), results.getChildAt(0).getWidth());
        tap(R.id.youquan);
        // With the filter tapped off, the same keyword finds one goods.
        assertEquals(1, found());
        row(results, 0).performClick();
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView buy = dialog.findViewById(R.id.buy);
        assertEquals("立即购买", buy.getText().toString());
        buy.performClick();
        assertEquals("https://detail.tmall.com/item.htm?id=60001010", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void emptyKeywordSearchesNothing() {
        open(null);
        tap(R.id.showBar);
        find("   ");
        // A blank keyword leaves the list with no adapter and saves nothing to the history.
        assertNull(results.getAdapter());
        assertTrue(FunctionTool.getKeyWord(app, "quanSearch").isEmpty());
    }
}
