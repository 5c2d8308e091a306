/*
 * Maps WebsiteBean entities to rows of the WEBSITE_BEAN SQLite table for greenDAO, with five
 * columns and an autoincrement primary key in "_id". Writes go through bindValues, which binds
 * each field to statement positions 1 to 5. Reads go through readKey and the two readEntity
 * methods, which read cursor columns offset+0 to offset+4. After an insert, updateKeyAfterInsert
 * copies the new row id into the entity, so later updates and deletes by key find the row. The
 * Properties ordinals, the CREATE TABLE column order, the bind positions and the cursor offsets
 * must all stay in the same order; reordering one without the others puts values into the wrong
 * fields.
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
 * DAO for table "WEBSITE_BEAN".
*/
public class WebsiteBeanDao extends AbstractDao<WebsiteBean, Long> {

    /**
     * Must match the quoted table name written out in createTable and dropTable.
     */
    public static final String TABLENAME = "WEBSITE_BEAN";

    /**
     * Properties of entity WebsiteBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position in the row, and true marks the primary key;
         * query builders use these to name the "_id" column and the others.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property WebName = new Property(2, String.class, "webName", false, "WEB_NAME");
        public final static Property Color = new Property(3, String.class, "color", false, "COLOR");
        public final static Property Category = new Property(4, String.class, "category", false, "CATEGORY");
    }


    public WebsiteBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Used when the DAO is created through a DaoSession, which it then belongs to.
     */
    public WebsiteBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement succeeds on a database that already has the table
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here defines the positions that bindValues and readEntity use; a NULL
        // "_id" on insert makes SQLite assign the next row id.
        db.execSQL("CREATE TABLE " + constraint + "\"WEBSITE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"WEB_NAME\" TEXT," + // 2: webName
                "\"COLOR\" TEXT," + // 3: color
                "\"CATEGORY\" TEXT);"); // 4: category
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WEBSITE_BEAN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, WebsiteBean entity) {
        // The statement is reused between entities and null fields are skipped, so without
        // clearing, a value from the previous entity would stay bound; cleared parameters are
        // bound as NULL, so a null id inserts NULL and lets SQLite pick the id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
 
        String webName = entity.getWebName();
        if (webName != null) {
            stmt.bindString(3, webName);
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(4, color);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(5, category);
        }
    }

    /**
     * Same bindings as the DatabaseStatement version, for the Android statement type; the two must
     * be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WebsiteBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
 
        String webName = entity.getWebName();
        if (webName != null) {
            stmt.bindString(3, webName);
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(4, color);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(5, category);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, and the key is the first
        // of them; a NULL column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WebsiteBean readEntity(Cursor cursor, int offset) {
        // Values are read by position, in column order from offset; each NULL column becomes a
        // null field.
        WebsiteBean entity = new WebsiteBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // webName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // color
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // category
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WebsiteBean entity, int offset) {
        // Refills an existing entity from the same columns instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWebName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setColor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCategory(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(WebsiteBean entity, long rowId) {
        // rowId is the id SQLite assigned on insert; storing it makes hasKey true afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(WebsiteBean entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(WebsiteBean entity) {
        // Unlike getKey, this dereferences entity, so the caller must pass a non-null entity.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update calls on this DAO.
        return true;
    }
    
}
