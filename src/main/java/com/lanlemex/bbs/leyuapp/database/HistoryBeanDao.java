/*
 * Maps HistoryBean objects to rows of HISTORY_BEAN through greenDAO's AbstractDao hooks for
 * insert, update and load. Properties fixes five columns, tid, time, subject, bankuai and author,
 * at indexes 0–4. bindValues (1-based) and both readEntity methods (offset-based) must keep that
 * order. Every column may be null. TID is an SQLite INTEGER PRIMARY KEY, so HistoryDao's
 * insertOrReplace overwrites the earlier row for the same thread.
 */
package com.lanlemex.bbs.leyuapp.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "HISTORY_BEAN".
*/
public class HistoryBeanDao extends AbstractDao<HistoryBean, Long> {

    public static final String TABLENAME = "HISTORY_BEAN";

    /**
     * Properties of entity HistoryBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the pk flag true marks the key column that load, update and replace match
         * on.
         */
        public final static Property Tid = new Property(0, Long.class, "tid", true, "TID");
        /**
         * HistoryDao.queryAll sorts by this property.
         */
        public final static Property Time = new Property(1, Long.class, "time", false, "TIME");
        public final static Property Subject = new Property(2, String.class, "subject", false, "SUBJECT");
        public final static Property Bankuai = new Property(3, String.class, "bankuai", false, "BANKUAI");
        public final static Property Author = new Property(4, String.class, "author", false, "AUTHOR");
    }


    public HistoryBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left alone. DevOpenHelper.onCreate passes
        // false.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column carries NOT NULL, so rows with a missing time or subject are accepted.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY_BEAN\" (" + //
                "\"TID\" INTEGER PRIMARY KEY ," + // 0: tid
                "\"TIME\" INTEGER," + // 1: time
                "\"SUBJECT\" TEXT," + // 2: subject
                "\"BANKUAI\" TEXT," + // 3: bankuai
                "\"AUTHOR\" TEXT);"); // 4: author
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HistoryBean entity) {
        // The statement is reused, and null fields are left unbound. Clearing first keeps the
        // previous entity's values from standing in for NULL.
        stmt.clearBindings();
 
        Long tid = entity.getTid();
        if (tid != null) {
            // When tid is null the key is left unbound, so SQLite assigns a row id that
            // updateKeyAfterInsert then stores.
            stmt.bindLong(1, tid);
        }
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(2, time);
        }
 
        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(3, subject);
        }
 
        String bankuai = entity.getBankuai();
        if (bankuai != null) {
            stmt.bindString(4, bankuai);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(5, author);
        }
    }

    /**
     * Twin of the DatabaseStatement variant. The indexes 1–5 must stay identical in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HistoryBean entity) {
        stmt.clearBindings();
 
        Long tid = entity.getTid();
        if (tid != null) {
            stmt.bindLong(1, tid);
        }
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(2, time);
        }
 
        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(3, subject);
        }
 
        String bankuai = entity.getBankuai();
        if (bankuai != null) {
            stmt.bindString(4, bankuai);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(5, author);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, counted from offset, so it can also be
        // read from a cursor where those columns start later.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public HistoryBean readEntity(Cursor cursor, int offset) {
        // Argument order must match columns 0–4. Swapping subject, bankuai and author would
        // compile, since all three are Strings, but would put values in the wrong fields.
        HistoryBean entity = new HistoryBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // tid
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // time
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // subject
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bankuai
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // author
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, HistoryBean entity, int offset) {
        // Refills an existing object in place, using the same column indexes as the constructor
        // version above.
        entity.setTid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSubject(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBankuai(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAuthor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(HistoryBean entity, long rowId) {
        // For an INTEGER PRIMARY KEY, the row id is the key. Example: rowId 42 leaves tid 42 on
        // the entity.
        entity.setTid(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(HistoryBean entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getTid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HistoryBean entity) {
        // Expects a non-null entity. A null tid means the entity has no key yet, which greenDAO's
        // save treats as needing an insert.
        return entity.getTid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets update and refresh write back into these entities.
        return true;
    }
    
}
