/*
 * Builds one DAO per entity from the DaoMaster's config map, each with its own cloned config and
 * an identity scope of the requested type. Each DAO is registered under its entity class so that
 * generic session calls can find it. BankuaiDao and HistoryDao reach their tables through the
 * getters here.
 */
package com.lanlemex.bbs.leyuapp.database;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity, all over the same database and identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final WebsiteBeanDao websiteBeanDao;
    private final HistoryBeanDao historyBeanDao;
    private final BankuaiBeanDao bankuaiBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config and identity cache, so separate sessions don't
        // share cached entities. If DaoMaster hadn't registered this DAO class, get() would return
        // null and clone() would throw.
        DaoConfig websiteBeanDaoConfig = daoConfigMap.get(WebsiteBeanDao.class).clone();
        websiteBeanDaoConfig.initIdentityScope(type);
        websiteBeanDao = new WebsiteBeanDao(websiteBeanDaoConfig, this);
        // Keying by entity class is how session-level calls that take only an entity find the
        // matching DAO.
        registerDao(WebsiteBean.class, websiteBeanDao);

        DaoConfig historyBeanDaoConfig = daoConfigMap.get(HistoryBeanDao.class).clone();
        historyBeanDaoConfig.initIdentityScope(type);
        historyBeanDao = new HistoryBeanDao(historyBeanDaoConfig, this);
        registerDao(HistoryBean.class, historyBeanDao);

        DaoConfig bankuaiBeanDaoConfig = daoConfigMap.get(BankuaiBeanDao.class).clone();
        bankuaiBeanDaoConfig.initIdentityScope(type);
        bankuaiBeanDao = new BankuaiBeanDao(bankuaiBeanDaoConfig, this);
        registerDao(BankuaiBean.class, bankuaiBeanDao);
    }

    public WebsiteBeanDao getWebsiteBeanDao() {
        return websiteBeanDao;
    }

    public HistoryBeanDao getHistoryBeanDao() {
        return historyBeanDao;
    }

    public BankuaiBeanDao getBankuaiBeanDao() {
        return bankuaiBeanDao;
    }
}
