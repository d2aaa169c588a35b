/*
 * Maps TranslationEntry objects to rows of TRANSLATION_ENTRY for greenDAO. createTable and
 * dropTable manage the table, bindValues writes an entity's fields into a prepared statement,
 * readEntity and readKey read a cursor row back, and updateKeyAfterInsert stores the new row id.
 * Column positions agree everywhere: property ordinal n is cursor column offset + n and statement
 * parameter n + 1.
 */
package com.garnonix.db.gens;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garnonix.db.datas.TranslationEntry;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TRANSLATION_ENTRY" (written by hand in the form the greenDAO 3 generator gives).
 * SRC_TEXT and DST_LANG together are unique, so insertOrReplace keeps one entry per pair.
 */
public class TranslationEntryDao extends AbstractDao<TranslationEntry, Long> {

    public static final String TABLENAME = "TRANSLATION_ENTRY";

    /** Properties of entity TranslationEntry. */
    public static class Properties {
        /**
         * Ordinals 0 to 4 follow the column order of createTable, and _id is the primary key
         * column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SrcText = new Property(1, String.class, "srcText", false, "SRC_TEXT");
        public final static Property SrcLang = new Property(2, String.class, "srcLang", false, "SRC_LANG");
        public final static Property DstLang = new Property(3, String.class, "dstLang", false, "DST_LANG");
        public final static Property TranslationText = new Property(4, String.class, "translationText", false, "TRANSLATION_TEXT");
    }

    public TranslationEntryDao(DaoConfig config) {
        super(config);
    }

    public TranslationEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table and its unique index. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, both the table and the index statement are skipped when their
        // object already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TRANSLATION_ENTRY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SRC_TEXT\" TEXT," + // 1: srcText
                "\"SRC_LANG\" TEXT," + // 2: srcLang
                "\"DST_LANG\" TEXT," + // 3: dstLang
                "\"TRANSLATION_TEXT\" TEXT);"); // 4: translationText
        // Because of this index, inserting a second row for the same source text and target
        // language makes an insert-or-replace delete the older row, so each pair keeps one row.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_TRANSLATION_ENTRY_SRC_TEXT_DST_LANG ON \"TRANSLATION_ENTRY\"" +
                " (\"SRC_TEXT\" ASC,\"DST_LANG\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRANSLATION_ENTRY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TranslationEntry entity) {
        // Statements are reused, so clearing first makes a null field bind as NULL instead of
        // keeping the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Statement parameters count from 1, one above the property ordinal; with no id, _id
            // stays NULL and SQLite assigns the next key.
            stmt.bindLong(1, id);
        }
        if (entity.getSrcText() != null) {
            stmt.bindString(2, entity.getSrcText());
        }
        if (entity.getSrcLang() != null) {
            stmt.bindString(3, entity.getSrcLang());
        }
        if (entity.getDstLang() != null) {
            stmt.bindString(4, entity.getDstLang());
        }
        if (entity.getTranslationText() != null) {
            stmt.bindString(5, entity.getTranslationText());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TranslationEntry entity) {
        // Wraps the Android statement so both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The column at offset holds _id; the offset lets the row start after other columns of a
        // wider cursor.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public TranslationEntry readEntity(Cursor cursor, int offset) {
        return new TranslationEntry(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    public void readEntity(Cursor cursor, TranslationEntry entity, int offset) {
        // Fills an existing object in place, with the same column mapping as the constructing form
        // above.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setSrcText(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSrcLang(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDstLang(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTranslationText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(TranslationEntry entity, long rowId) {
        // Gives the entity its new key, so later update or delete calls can find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TranslationEntry entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TranslationEntry entity) {
        // An entity without an id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows stored entities to be updated and refreshed.
        return true;
    }
}
