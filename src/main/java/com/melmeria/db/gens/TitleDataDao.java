/*
 * Maps TitleData objects to rows of the TITLE_DATA table and back. createTable lays out the
 * columns in the order of the Properties ordinals. bindValues writes an entity into a statement at
 * 1-based indexes equal to ordinal plus one, and both readEntity methods read a cursor row at the
 * offset plus the ordinal. These three orders must stay in step, so adding or moving a column
 * means changing Properties, the CREATE statement, the bind path and both read paths together. The
 * key is the nullable id, which is filled from SQLite's row id after an insert.
 */
package com.melmeria.db.gens;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melmeria.db.datas.TitleData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TITLE_DATA" (written by hand in the form the greenDAO 3 generator gives).
 * The column names in Properties are also the field names of the speech Lucene index documents.
 */
public class TitleDataDao extends AbstractDao<TitleData, Long> {

    /**
     * createTable and dropTable write the quoted table name out in full and do not read this
     * constant, so a rename must change all three.
     */
    public static final String TABLENAME = "TITLE_DATA";

    /** Properties of entity TitleData; used for query conditions and as column and index field names. */
    public static class Properties {
        /**
         * The first argument is the ordinal, which is the column position the cursor reads use. Id
         * maps to _id, declared INTEGER PRIMARY KEY and so the row id of SQLite.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mid = new Property(1, int.class, "mid", false, "MID");
        public final static Property SrcText = new Property(2, String.class, "srcText", false, "SRC_TEXT");
        public final static Property ChsText = new Property(3, String.class, "chsText", false, "CHS_TEXT");
        public final static Property PinYin = new Property(4, String.class, "pinYin", false, "PIN_YIN");
        public final static Property PinYinNoSpace = new Property(5, String.class, "pinYinNoSpace", false, "PIN_YIN_NO_SPACE");
        public final static Property PinYinNum = new Property(6, int.class, "pinYinNum", false, "PIN_YIN_NUM");
        public final static Property Letter = new Property(7, String.class, "letter", false, "LETTER");
        public final static Property TextType = new Property(8, String.class, "textType", false, "TEXT_TYPE");
        public final static Property Img = new Property(9, String.class, "img", false, "IMG");
        public final static Property Cid = new Property(10, String.class, "cid", false, "CID");
        public final static Property Pid = new Property(11, String.class, "pid", false, "PID");
        public final static Property Actor = new Property(12, String.class, "actor", false, "ACTOR");
        public final static Property Director = new Property(13, String.class, "director", false, "DIRECTOR");
        public final static Property Language = new Property(14, String.class, "language", false, "LANGUAGE");
        public final static Property Area = new Property(15, String.class, "area", false, "AREA");
        /**
         * Stored as INTEGER 0 or 1, because SQLite has no boolean type.
         */
        public final static Property IsCategory = new Property(16, boolean.class, "isCategory", false, "IS_CATEGORY");
        public final static Property Timestamp = new Property(17, String.class, "timestamp", false, "TIMESTAMP");
        /**
         * The name is kept as spelled. It is a float field stored in a REAL column.
         */
        public final static Property Secore = new Property(18, float.class, "secore", false, "SECORE");
    }

    public TitleDataDao(DaoConfig config) {
        super(config);
    }

    public TitleDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, the statement does nothing on an existing table. When it is
        // false, the statement fails there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // NOT NULL marks the columns of primitive fields (int, boolean and float), which never
        // hold null. The TEXT columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"TITLE_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MID\" INTEGER NOT NULL ," + // 1: mid
                "\"SRC_TEXT\" TEXT," + // 2: srcText
                "\"CHS_TEXT\" TEXT," + // 3: chsText
                "\"PIN_YIN\" TEXT," + // 4: pinYin
                "\"PIN_YIN_NO_SPACE\" TEXT," + // 5: pinYinNoSpace
                "\"PIN_YIN_NUM\" INTEGER NOT NULL ," + // 6: pinYinNum
                "\"LETTER\" TEXT," + // 7: letter
                "\"TEXT_TYPE\" TEXT," + // 8: textType
                "\"IMG\" TEXT," + // 9: img
                "\"CID\" TEXT," + // 10: cid
                "\"PID\" TEXT," + // 11: pid
                "\"ACTOR\" TEXT," + // 12: actor
                "\"DIRECTOR\" TEXT," + // 13: director
                "\"LANGUAGE\" TEXT," + // 14: language
                "\"AREA\" TEXT," + // 15: area
                "\"IS_CATEGORY\" INTEGER NOT NULL ," + // 16: isCategory
                "\"TIMESTAMP\" TEXT," + // 17: timestamp
                "\"SECORE\" REAL NOT NULL );"); // 18: secore
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is missing makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TITLE_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TitleData entity) {
        // Statements are reused, so clearing comes first. A null id or a null string is left
        // unbound and goes in as NULL, not as the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id lets the INTEGER PRIMARY KEY pick the row id on insert. A set id writes that
        // exact key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMid());
        bindString(stmt, 3, entity.getSrcText());
        bindString(stmt, 4, entity.getChsText());
        bindString(stmt, 5, entity.getPinYin());
        bindString(stmt, 6, entity.getPinYinNoSpace());
        stmt.bindLong(7, entity.getPinYinNum());
        bindString(stmt, 8, entity.getLetter());
        bindString(stmt, 9, entity.getTextType());
        bindString(stmt, 10, entity.getImg());
        bindString(stmt, 11, entity.getCid());
        bindString(stmt, 12, entity.getPid());
        bindString(stmt, 13, entity.getActor());
        bindString(stmt, 14, entity.getDirector());
        bindString(stmt, 15, entity.getLanguage());
        bindString(stmt, 16, entity.getArea());
        // true becomes 1 and false becomes 0. readEntity turns any non-zero value back into true.
        stmt.bindLong(17, entity.getIsCategory() ? 1L : 0L);
        bindString(stmt, 18, entity.getTimestamp());
        // The bind index is the ordinal plus one: Secore has ordinal 18 and goes to index 19. The
        // float is widened to double for the bind.
        stmt.bindDouble(19, entity.getSecore());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TitleData entity) {
        // Wraps the platform statement so that both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    private static void bindString(DatabaseStatement stmt, int index, String value) {
        // Skipping null leaves the index cleared by clearBindings, so the column gets NULL.
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the column index of _id in this cursor. A NULL there gives null.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public TitleData readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal. With offset 0, MID is column 1 and SECORE is
        // column 18. A query that puts other columns first passes a larger offset, so the same
        // layout still lines up.
        return new TitleData(
                cursor.isNull(offset) ? null : cursor.getLong(offset), // id
                cursor.getInt(offset + 1), // mid
                readString(cursor, offset + 2), // srcText
                readString(cursor, offset + 3), // chsText
                readString(cursor, offset + 4), // pinYin
                readString(cursor, offset + 5), // pinYinNoSpace
                cursor.getInt(offset + 6), // pinYinNum
                readString(cursor, offset + 7), // letter
                readString(cursor, offset + 8), // textType
                readString(cursor, offset + 9), // img
                readString(cursor, offset + 10), // cid
                readString(cursor, offset + 11), // pid
                readString(cursor, offset + 12), // actor
                readString(cursor, offset + 13), // director
                readString(cursor, offset + 14), // language
                readString(cursor, offset + 15), // area
                cursor.getShort(offset + 16) != 0, // isCategory
                readString(cursor, offset + 17), // timestamp
                cursor.getFloat(offset + 18) // secore
        );
    }

    @Override
    public void readEntity(Cursor cursor, TitleData entity, int offset) {
        // Same reads as the method above, but into an existing object, so an entity already held
        // in the identity scope can be refreshed in place.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setMid(cursor.getInt(offset + 1));
        entity.setSrcText(readString(cursor, offset + 2));
        entity.setChsText(readString(cursor, offset + 3));
        entity.setPinYin(readString(cursor, offset + 4));
        entity.setPinYinNoSpace(readString(cursor, offset + 5));
        entity.setPinYinNum(cursor.getInt(offset + 6));
        entity.setLetter(readString(cursor, offset + 7));
        entity.setTextType(readString(cursor, offset + 8));
        entity.setImg(readString(cursor, offset + 9));
        entity.setCid(readString(cursor, offset + 10));
        entity.setPid(readString(cursor, offset + 11));
        entity.setActor(readString(cursor, offset + 12));
        entity.setDirector(readString(cursor, offset + 13));
        entity.setLanguage(readString(cursor, offset + 14));
        entity.setArea(readString(cursor, offset + 15));
        entity.setIsCategory(cursor.getShort(offset + 16) != 0);
        entity.setTimestamp(readString(cursor, offset + 17));
        entity.setSecore(cursor.getFloat(offset + 18));
    }

    private static String readString(Cursor cursor, int index) {
        // Keeps NULL text columns as null in the entity, which matches bindString leaving null
        // fields unbound.
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    protected final Long updateKeyAfterInsert(TitleData entity, long rowId) {
        // Writes the row id that SQLite chose back into the entity, so a later update or delete of
        // the same object finds its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TitleData entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TitleData entity) {
        // Unlike getKey, this throws a NullPointerException on a null entity. An entity whose id
        // is null counts as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets update calls be used on these entities.
        return true;
    }
}
