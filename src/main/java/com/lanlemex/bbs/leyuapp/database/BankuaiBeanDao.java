/*
 * Maps BankuaiBean objects to rows of BANKUAI_BEAN through the hooks that greenDAO's AbstractDao
 * calls when inserting, updating and loading. Properties fixes the column order as bid, nickname,
 * count, flag at indexes 0–3. bindValues (1-based) and both readEntity methods (offset-based)
 * follow that same order. BID is an SQLite INTEGER PRIMARY KEY, so a null bid lets the database
 * assign the row id, and updateKeyAfterInsert copies that id back into the entity.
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
 * DAO for table "BANKUAI_BEAN".
*/
public class BankuaiBeanDao extends AbstractDao<BankuaiBean, Long> {

    public static final String TABLENAME = "BANKUAI_BEAN";

    /**
     * Properties of entity BankuaiBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the pk flag true marks the key column. Queries such as BankuaiDao's
         * orderDesc(Count) refer to these constants instead of to column-name strings.
         */
        public final static Property Bid = new Property(0, Long.class, "bid", true, "BID");
        public final static Property Nickname = new Property(1, String.class, "nickname", false, "NICKNAME");
        public final static Property Count = new Property(2, Long.class, "count", false, "COUNT");
        /**
         * Declared as int.class, matching the primitive field and the NOT NULL column in
         * createTable.
         */
        public final static Property Flag = new Property(3, int.class, "flag", false, "FLAG");
    }


    public BankuaiBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table does nothing. DevOpenHelper.onCreate
        // passes false, so there an existing table makes the statement fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BANKUAI_BEAN\" (" + //
                "\"BID\" INTEGER PRIMARY KEY ," + // 0: bid
                "\"NICKNAME\" TEXT," + // 1: nickname
                "\"COUNT\" INTEGER," + // 2: count
                "\"FLAG\" INTEGER NOT NULL );"); // 3: flag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BANKUAI_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BankuaiBean entity) {
        // The statement is reused across entities, and a null field is simply left unbound.
        // Without clearing, a value bound for the previous entity would be written in place of
        // NULL.
        stmt.clearBindings();
 
        Long bid = entity.getBid();
        if (bid != null) {
            stmt.bindLong(1, bid);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(2, nickname);
        }
 
        Long count = entity.getCount();
        if (count != null) {
            stmt.bindLong(3, count);
        }
        // Bound without a null check because flag is a primitive int.
        stmt.bindLong(4, entity.getFlag());
    }

    /**
     * Same binding as the DatabaseStatement variant, for SQLiteStatement. The two must change
     * together or the two paths would write different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BankuaiBean entity) {
        stmt.clearBindings();
 
        Long bid = entity.getBid();
        if (bid != null) {
            stmt.bindLong(1, bid);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(2, nickname);
        }
 
        Long count = entity.getCount();
        if (count != null) {
            stmt.bindLong(3, count);
        }
        stmt.bindLong(4, entity.getFlag());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read from a cursor whose BankuaiBean columns start later than
        // index 0. Within those columns the key comes first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BankuaiBean readEntity(Cursor cursor, int offset) {
        BankuaiBean entity = new BankuaiBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // bid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // nickname
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // count
            cursor.getInt(offset + 3) // flag
        );
        return entity;
    }
     
    /**
     * Refills an existing object in place instead of building a new one. The setter order must
     * track the same column indexes as the constructor version above.
     */
    @Override
    public void readEntity(Cursor cursor, BankuaiBean entity, int offset) {
        entity.setBid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNickname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCount(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setFlag(cursor.getInt(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(BankuaiBean entity, long rowId) {
        // For an INTEGER PRIMARY KEY column, SQLite's row id is the key itself. Example: inserting
        // with a null bid that gets rowId 5 leaves the entity with bid 5.
        entity.setBid(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(BankuaiBean entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getBid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BankuaiBean entity) {
        return entity.getBid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true allows update and refresh on these entities, which BankuaiDao.update uses.
        return true;
    }
    
}
