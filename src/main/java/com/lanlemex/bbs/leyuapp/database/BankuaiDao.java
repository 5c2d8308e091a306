/*
 * Static helpers over the session's BankuaiBeanDao. Each call fetches it again through
 * LeyuApp.getDaoInstant(), so that session must exist before any helper runs.
 */
package com.lanlemex.bbs.leyuapp.database;

import com.lanlemex.bbs.leyuapp.LeyuApp;

import java.util.List;

public class BankuaiDao {
    // 插入一条记录：同一版块（bid）再次插入时替换旧记录
    public static void insert(BankuaiBean bankuaiBean) {
        LeyuApp.getDaoInstant().getBankuaiBeanDao().insertOrReplace(bankuaiBean);
    }

    // 更新一条记录
    public static void update(BankuaiBean bankuaiBean) {
        // Issues an UPDATE keyed on the bean's bid. Unlike insert, it never adds a row.
        LeyuApp.getDaoInstant().getBankuaiBeanDao().update(bankuaiBean);
    }

    // 按版块 id 查询，没有时返回 null
    public static BankuaiBean query(long bid) {
        return LeyuApp.getDaoInstant().getBankuaiBeanDao().load(bid);
    }

    // 删除全部记录
    public static void deleteAll() {
        LeyuApp.getDaoInstant().getBankuaiBeanDao().deleteAll();
    }

    // 查询全部记录，访问次数多的在前
    public static List<BankuaiBean> queryAll() {
        // With a descending order, rows whose COUNT is NULL come last, because SQLite sorts NULL
        // below any number.
        return LeyuApp.getDaoInstant().getBankuaiBeanDao().queryBuilder()
                .orderDesc(BankuaiBeanDao.Properties.Count)
                .list();
    }
}
