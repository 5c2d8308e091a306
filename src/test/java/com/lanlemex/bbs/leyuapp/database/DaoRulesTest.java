/*
 * Works on the database only through the static DAO methods, with Robolectric supplying the
 * Android context. Each test inserts a repeated id to show that the later insert's values win.
 */
package com.lanlemex.bbs.leyuapp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** History and board visits: one row per thread / board, newest / most visited first. */
@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {

    @Test
    public void historyKeepsOneRowPerThreadNewestFirst() {
        HistoryDao.insert(new HistoryBean(1L, 100L, "first", "b", "a"));
        HistoryDao.insert(new HistoryBean(2L, 200L, "second", "b", "a"));
        // tid 1 again with time 300: its row is replaced, not added, and moves to the top.
        HistoryDao.insert(new HistoryBean(1L, 300L, "first again", "b", "a"));
        List<HistoryBean> all = HistoryDao.queryAll();
        assertEquals(2, all.size());
        assertEquals(Long.valueOf(1), all.get(0).getTid());
        assertEquals(Long.valueOf(300), all.get(0).getTime());
        assertEquals(Long.valueOf(2), all.get(1).getTid());
        HistoryDao.deleteAll();
        assertEquals(0, HistoryDao.queryAll().size());
    }

    @Test
    public void boardsKeepOneRowPerBoardMostVisitedFirst() {
        BankuaiDao.insert(new BankuaiBean(5L, "five", 1L, 0));
        BankuaiDao.insert(new BankuaiBean(7L, "seven", 3L, 0));
        // Board 5 again with count 4 replaces count 1 instead of adding to it.
        BankuaiDao.insert(new BankuaiBean(5L, "five", 4L, 0));
        BankuaiBean seven = BankuaiDao.query(7);
        seven.setCount(seven.getCount() + 2);
        // update writes seven's count 3 + 2 = 5, which puts it ahead of five at 4.
        BankuaiDao.update(seven);
        List<BankuaiBean> all = BankuaiDao.queryAll();
        assertEquals(2, all.size());
        assertEquals(Long.valueOf(7), all.get(0).getBid());
        assertEquals(Long.valueOf(5), all.get(0).getCount());
        assertEquals(Long.valueOf(4), all.get(1).getCount());
        // An id never inserted gives null.
        assertNull(BankuaiDao.query(9));
    }
}
