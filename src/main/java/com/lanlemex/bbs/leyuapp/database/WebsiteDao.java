/*
 * Static helpers that each fetch the WebsiteBeanDao from LeyuApp.getDaoInstant() on every call and
 * run a single insert, delete, update or query. The two queries sort by id descending, so with
 * autoincrement ids the most recently inserted rows come first.
 */
package com.lanlemex.bbs.leyuapp.database;

import com.lanlemex.bbs.leyuapp.LeyuApp;

import java.util.List;

public class WebsiteDao {
    // 插入一条数据
    public static void insertWebsite(WebsiteBean websiteBean) {
        // insertOrReplace overwrites the row that already has the entity's id instead of adding a
        // second row; a null id inserts a new row.
        LeyuApp.getDaoInstant().getWebsiteBeanDao().insertOrReplace(websiteBean);
    }

    // 批量插入数据
    public static void batchInsertWebsite(List<WebsiteBean> websiteBeans) {
        // A null or empty list returns before any transaction is started.
        if (websiteBeans == null || websiteBeans.size() == 0) {
            return;
        }
        LeyuApp.getDaoInstant().getWebsiteBeanDao().insertOrReplaceInTx(websiteBeans);
    }

    // 删除一条数据
    public static void deleteWebsite(long id) {
        // Deleting an id that has no row does nothing.
        LeyuApp.getDaoInstant().getWebsiteBeanDao().deleteByKey(id);
    }

    // 删除全部数据
    public static void deleteAll() {
        LeyuApp.getDaoInstant().getWebsiteBeanDao().deleteAll();
    }

    // 更新一条数据
    public static void updateWebsite(WebsiteBean websiteBean) {
        LeyuApp.getDaoInstant().getWebsiteBeanDao().update(websiteBean);
    }

    // 查询全部数据
    public static List<WebsiteBean> queryAll() {
        return LeyuApp.getDaoInstant().getWebsiteBeanDao().queryBuilder()
                .orderDesc(WebsiteBeanDao.Properties.Id)
                .list();
    }

    // 查询最新数据
    public static WebsiteBean queryLastWeb() {
        try {
            List<WebsiteBean> webList = LeyuApp.getDaoInstant().getWebsiteBeanDao().queryBuilder()
                    .orderDesc(WebsiteBeanDao.Properties.Id)
                    .limit(1)
                    .list();
            // On an empty table get(0) throws; the catch turns that, and any query failure, into a
            // null result.
            return webList.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
