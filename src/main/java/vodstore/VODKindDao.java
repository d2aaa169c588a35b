/*
 * Maps VODKind objects to rows of the VODKIND table and back. DaoMaster calls createTable and
 * dropTable when the schema is built or rebuilt. The greenDAO runtime calls bindValues when
 * writing an entity, readEntity and readKey when reading a cursor, and updateKeyAfterInsert after
 * an insert so the object gets its new row id. Property ordinals, statement parameter numbers and
 * cursor offsets must stay in the same order: column i is bound as parameter i+1 and read at
 * offset+i.
 */
package vodstore;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.models.vod.datas.VODKind;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO of the VODKind table (written by hand on the greenDAO 3 runtime). */
public class VODKindDao extends AbstractDao<VODKind, Long> {

    public static final String TABLENAME = "VODKIND";

    /** Properties of entity VODKind; the ordinal is the column index. */
    public static class Properties {
        /**
         * Id is nullable. A null id is left unbound on insert, so SQLite assigns the next row id
         * to the AUTOINCREMENT key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Pid = new Property(1, int.class, "pid", false, "PID");
        public final static Property Kid = new Property(2, int.class, "kid", false, "KID");
        public final static Property UiPageTotalNum = new Property(3, int.class, "uiPageTotalNum", false, "UI_PAGE_TOTAL_NUM");
        public final static Property CachePageTotalNum = new Property(4, int.class, "cachePageTotalNum", false, "CACHE_PAGE_TOTAL_NUM");
        public final static Property UiPageIndex = new Property(5, int.class, "uiPageIndex", false, "UI_PAGE_INDEX");
        public final static Property CachePageIndex = new Property(6, int.class, "cachePageIndex", false, "CACHE_PAGE_INDEX");
        public final static Property TotalMovieNum = new Property(7, int.class, "totalMovieNum", false, "TOTAL_MOVIE_NUM");
        public final static Property CachePageMod = new Property(8, int.class, "cachePageMod", false, "CACHE_PAGE_MOD");
        public final static Property Sort = new Property(9, int.class, "sort", false, "SORT");
        public final static Property Name = new Property(10, String.class, "name", false, "NAME");
    }

    public VODKindDao(DaoConfig config) {
        super(config);
    }

    public VODKindDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"VODKIND\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"PID\" INTEGER NOT NULL ," +
                "\"KID\" INTEGER NOT NULL ," +
                "\"UI_PAGE_TOTAL_NUM\" INTEGER NOT NULL ," +
                "\"CACHE_PAGE_TOTAL_NUM\" INTEGER NOT NULL ," +
                "\"UI_PAGE_INDEX\" INTEGER NOT NULL ," +
                "\"CACHE_PAGE_INDEX\" INTEGER NOT NULL ," +
                "\"TOTAL_MOVIE_NUM\" INTEGER NOT NULL ," +
                "\"CACHE_PAGE_MOD\" INTEGER NOT NULL ," +
                "\"SORT\" INTEGER NOT NULL ," +
                "\"NAME\" TEXT);");
        // Indexes KID so that lookups filtered by KID need not scan the whole table. With
        // ifNotExists the index, like the table, is skipped when it already exists.
        db.execSQL("CREATE INDEX " + constraint + "IDX_VODKIND_KID ON \"VODKIND\" (\"KID\");");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VODKIND\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VODKind entity) {
        // The statement may be reused for several entities, so old bindings are cleared first.
        // Otherwise a null id or name would keep the previous entity's value instead of becoming
        // SQL NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Each int field goes into a NOT NULL column, so every one is bound unconditionally
        // through bindLong.
        stmt.bindLong(2, entity.getPid());
        stmt.bindLong(3, entity.getKid());
        stmt.bindLong(4, entity.getUiPageTotalNum());
        stmt.bindLong(5, entity.getCachePageTotalNum());
        stmt.bindLong(6, entity.getUiPageIndex());
        stmt.bindLong(7, entity.getCachePageIndex());
        stmt.bindLong(8, entity.getTotalMovieNum());
        stmt.bindLong(9, entity.getCachePageMod());
        stmt.bindLong(10, entity.getSort());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(11, name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VODKind entity) {
        // Wraps the raw Android statement so that both overloads share the single mapping above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at offset and gives null when it is NULL.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public VODKind readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order: offset holds _id, offset+1 PID through offset+9 SORT,
        // and offset+10 NAME, which may be NULL. For example, with offset 0 the name is read from
        // cursor column 10, the same column that bindValues fills as parameter 11.
        return new VODKind(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.getInt(offset + 1),
                cursor.getInt(offset + 2),
                cursor.getInt(offset + 3),
                cursor.getInt(offset + 4),
                cursor.getInt(offset + 5),
                cursor.getInt(offset + 6),
                cursor.getInt(offset + 7),
                cursor.getInt(offset + 8),
                cursor.getInt(offset + 9),
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    public void readEntity(Cursor cursor, VODKind entity, int offset) {
        // Refreshes an existing object in place from the row, using the same column order as the
        // constructor above.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setPid(cursor.getInt(offset + 1));
        entity.setKid(cursor.getInt(offset + 2));
        entity.setUiPageTotalNum(cursor.getInt(offset + 3));
        entity.setCachePageTotalNum(cursor.getInt(offset + 4));
        entity.setUiPageIndex(cursor.getInt(offset + 5));
        entity.setCachePageIndex(cursor.getInt(offset + 6));
        entity.setTotalMovieNum(cursor.getInt(offset + 7));
        entity.setCachePageMod(cursor.getInt(offset + 8));
        entity.setSort(cursor.getInt(offset + 9));
        entity.setName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(VODKind entity, long rowId) {
        // After an insert, the row id that SQLite chose is copied into the entity. A later update
        // or delete of the same object can then find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VODKind entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(VODKind entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets the runtime refresh existing entity objects through the in-place readEntity.
        return true;
    }
}
