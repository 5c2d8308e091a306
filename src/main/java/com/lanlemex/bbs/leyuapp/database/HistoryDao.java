/*
 * Static helpers over HistoryBeanDao. Each call fetches the DAO again through
 * LeyuApp.getDaoInstant(), which must be ready before use.
 */
package com.lanlemex.bbs.leyuapp.database;

import com.lanlemex.bbs.leyuapp.LeyuApp;

import java.util.List;

public class HistoryDao {
    // 插入一条记录：同一帖子（tid）再次插入时替换旧记录，更新浏览时间
    public static void insert(HistoryBean historyBean) {
        LeyuApp.getDaoInstant().getHistoryBeanDao().insertOrReplace(historyBean);
    }

    // 删除全部记录
    public static void deleteAll() {
        LeyuApp.getDaoInstant().getHistoryBeanDao().deleteAll();
    }

    // 查询全部记录，最近浏览的在前
    public static List<HistoryBean> queryAll() {
        // Rows with a NULL TIME come last in this descending order, because SQLite sorts NULL
        // below any number.
        return LeyuApp.getDaoInstant().getHistoryBeanDao().queryBuilder()
                .orderDesc(HistoryBeanDao.Properties.Time)
                .list();
    }
}
