/*
 * Maps VODMovieUrl entities to rows of the VODMOVIE_URL table for greenDAO. Properties fixes the
 * column order, and that order is shared by createTable, the bind positions in bindValues and the
 * cursor offsets in readEntity, so the three must change together. The primary key is the nullable
 * Long id: an entity with a null id is inserted with NULL in "_id", SQLite assigns the row id, and
 * updateKeyAfterInsert writes it back into the entity. VodDatabase uses this DAO in both of its
 * databases, looking rows up by mid and urlIndex.
 */
package vodstore;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.models.vod.datas.VODMovieUrl;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO of the VODMovieUrl table (written by hand on the greenDAO 3 runtime). */
public class VODMovieUrlDao extends AbstractDao<VODMovieUrl, Long> {

    /**
     * Table name used unquoted here; createTable and dropTable spell it out quoted in their SQL.
     */
    public static final String TABLENAME = "VODMOVIE_URL";

    /** Properties of entity VODMovieUrl; the ordinal is the column index. */
    public static class Properties {
        /**
         * Ordinal n is the cursor column at offset + n and the bind position n + 1, so Id is read
         * at offset and bound at 1, and PlayTotalProgress is read at offset + 7 and bound at 8.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property UrlIndex = new Property(2, int.class, "urlIndex", false, "URL_INDEX");
        public final static Property Mid = new Property(3, int.class, "mid", false, "MID");
        public final static Property Kid = new Property(4, int.class, "kid", false, "KID");
        public final static Property Pid = new Property(5, int.class, "pid", false, "PID");
        public final static Property PlayProgress = new Property(6, int.class, "playProgress", false, "PLAY_PROGRESS");
        public final static Property PlayTotalProgress = new Property(7, int.class, "playTotalProgress", false, "PLAY_TOTAL_PROGRESS");
    }

    public VODMovieUrlDao(DaoConfig config) {
        super(config);
    }

    public VODMovieUrlDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists the same "IF NOT EXISTS " prefix guards both the table and the index, so
     * repeated calls on an existing schema do not fail.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"VODMOVIE_URL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"URL\" TEXT," +
                "\"URL_INDEX\" INTEGER NOT NULL ," +
                "\"MID\" INTEGER NOT NULL ," +
                "\"KID\" INTEGER NOT NULL ," +
                "\"PID\" INTEGER NOT NULL ," +
                "\"PLAY_PROGRESS\" INTEGER NOT NULL ," +
                "\"PLAY_TOTAL_PROGRESS\" INTEGER NOT NULL );");
        // The composite (MID, URL_INDEX) index matches the lookups in VodDatabase.getMovieUrl and
        // getUrlRecord, which filter on exactly these two columns.
        db.execSQL("CREATE INDEX " + constraint + "IDX_VODMOVIE_URL_MID_URL_INDEX ON \"VODMOVIE_URL\" (\"MID\",\"URL_INDEX\");");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VODMOVIE_URL\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VODMovieUrl entity) {
        // Statements are reused between rows, so clearing first makes a skipped bind (null id or
        // null url) go in as NULL instead of the previous row's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
        // The int fields are widened to long for bindLong; their columns are NOT NULL, so they are
        // bound unconditionally.
        stmt.bindLong(3, entity.getUrlIndex());
        stmt.bindLong(4, entity.getMid());
        stmt.bindLong(5, entity.getKid());
        stmt.bindLong(6, entity.getPid());
        stmt.bindLong(7, entity.getPlayProgress());
        stmt.bindLong(8, entity.getPlayTotalProgress());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VODMovieUrl entity) {
        // Adapts the Android statement so both overloads share the single binding routine above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL "_id", which greenDAO treats as an entity without a key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public VODMovieUrl readEntity(Cursor cursor, int offset) {
        // Builds a new entity from eight consecutive columns starting at offset; only id and url
        // can be null, and the int columns are read directly because the schema forbids NULL
        // there.
        return new VODMovieUrl(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.getInt(offset + 2),
                cursor.getInt(offset + 3),
                cursor.getInt(offset + 4),
                cursor.getInt(offset + 5),
                cursor.getInt(offset + 6),
                cursor.getInt(offset + 7));
    }

    @Override
    public void readEntity(Cursor cursor, VODMovieUrl entity, int offset) {
        // Same column mapping as the constructor form, but it overwrites the fields of an existing
        // object.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrlIndex(cursor.getInt(offset + 2));
        entity.setMid(cursor.getInt(offset + 3));
        entity.setKid(cursor.getInt(offset + 4));
        entity.setPid(cursor.getInt(offset + 5));
        entity.setPlayProgress(cursor.getInt(offset + 6));
        entity.setPlayTotalProgress(cursor.getInt(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(VODMovieUrl entity, long rowId) {
        // Stores the SQLite row id as the entity's key so a later update() or delete() on the same
        // object finds its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VODMovieUrl entity) {
        // Null-safe, returning null both for a null entity and for one not yet inserted.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(VODMovieUrl entity) {
        // Unlike getKey, expects a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Permits update() on these entities, which VodDatabase.saveMovieUrl relies on for
        // existing play records.
        return true;
    }
}
