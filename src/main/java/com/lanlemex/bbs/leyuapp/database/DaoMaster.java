/*
 * Ties three entity DAOs to one database at schema version 1. The constructor registers each DAO
 * class, so newSession can build a DaoSession from their configs. The static helpers create or
 * drop all three tables together. DevOpenHelper creates the tables on first open; on a version
 * change it drops and recreates them, losing every stored row.
 */
package com.lanlemex.bbs.leyuapp.database;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this runs DevOpenHelper.onUpgrade on existing databases, which empties all three
     * tables.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        WebsiteBeanDao.createTable(db, ifNotExists);
        HistoryBeanDao.createTable(db, ifNotExists);
        BankuaiBeanDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        WebsiteBeanDao.dropTable(db, ifExists);
        HistoryBeanDao.dropTable(db, ifExists);
        BankuaiBeanDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(WebsiteBeanDao.class);
        registerDaoClass(HistoryBeanDao.class);
        registerDaoClass(BankuaiBeanDao.class);
    }

    public DaoSession newSession() {
        // With the Session identity scope, entities loaded by key within one session are cached,
        // and the same key returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // A fresh database has no tables yet, so plain CREATE TABLE is used without IF NOT
            // EXISTS.
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so that a missing table doesn't make the drop fail. onCreate then
            // rebuilds all three tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
