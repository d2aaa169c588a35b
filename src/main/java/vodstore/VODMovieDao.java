/*
 * Maps VODMovie objects to rows of VODMOVIE and back. DaoMaster creates and drops the table. The
 * greenDAO runtime binds entities into statements, builds or refreshes objects from cursor rows,
 * and copies new row ids back after inserts. The two boolean flags are stored as INTEGER 1 or 0
 * and turned back into booleans on read. Column i in Properties is statement parameter i+1 and
 * cursor offset+i.
 */
package vodstore;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.models.vod.datas.VODMovie;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO of the VODMovie table (written by hand on the greenDAO 3 runtime). */
public class VODMovieDao extends AbstractDao<VODMovie, Long> {

    public static final String TABLENAME = "VODMOVIE";

    /** Properties of entity VODMovie; the ordinal is the column index. */
    public static class Properties {
        /**
         * id stays null until the row is inserted. SQLite then picks it, because the unbound key
         * stays NULL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mid = new Property(1, int.class, "mid", false, "MID");
        public final static Property Kid = new Property(2, int.class, "kid", false, "KID");
        public final static Property Pid = new Property(3, int.class, "pid", false, "PID");
        public final static Property PlayPos = new Property(4, int.class, "playPos", false, "PLAY_POS");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property Img = new Property(6, String.class, "img", false, "IMG");
        public final static Property SubVer = new Property(7, String.class, "subVer", false, "SUB_VER");
        public final static Property IsFav = new Property(8, boolean.class, "isFav", false, "IS_FAV");
        public final static Property IsHistory = new Property(9, boolean.class, "isHistory", false, "IS_HISTORY");
    }

    public VODMovieDao(DaoConfig config) {
        super(config);
    }

    public VODMovieDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"VODMOVIE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"MID\" INTEGER NOT NULL ," +
                "\"KID\" INTEGER NOT NULL ," +
                "\"PID\" INTEGER NOT NULL ," +
                "\"PLAY_POS\" INTEGER NOT NULL ," +
                "\"TITLE\" TEXT," +
                "\"IMG\" TEXT," +
                "\"SUB_VER\" TEXT," +
                "\"IS_FAV\" INTEGER NOT NULL ," +
                "\"IS_HISTORY\" INTEGER NOT NULL );");
        // KID and MID each get an index, so rows can be looked up by either number without a full
        // scan. Both index statements honour ifNotExists, like the table.
        db.execSQL("CREATE INDEX " + constraint + "IDX_VODMOVIE_KID ON \"VODMOVIE\" (\"KID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_VODMOVIE_MID ON \"VODMOVIE\" (\"MID\");");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VODMOVIE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VODMovie entity) {
        // A reused statement keeps its old bindings, so they are cleared first. Otherwise a null
        // title, img or subVer would carry over from the previous movie instead of becoming NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMid());
        stmt.bindLong(3, entity.getKid());
        stmt.bindLong(4, entity.getPid());
        stmt.bindLong(5, entity.getPlayPos());
        // Only the three text fields may be NULL, so each is bound only when set.
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(7, img);
        }
        String subVer = entity.getSubVer();
        if (subVer != null) {
            stmt.bindString(8, subVer);
        }
        // true is stored as 1 and false as 0 in the NOT NULL flag columns. On read, any non-zero
        // value counts as true.
        stmt.bindLong(9, entity.getIsFav() ? 1L : 0L);
        stmt.bindLong(10, entity.getIsHistory() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VODMovie entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public VODMovie readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order. offset is _id; offset+1 to +4 are the
        // MID, KID, PID and PLAY_POS ints; offset+5 to +7 are the nullable texts; offset+8 and +9
        // are the flags. For example, a stored IS_FAV of 1 at offset+8 gives isFav true.
        return new VODMovie(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.getInt(offset + 1),
                cursor.getInt(offset + 2),
                cursor.getInt(offset + 3),
                cursor.getInt(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.getShort(offset + 8) != 0,
                cursor.getShort(offset + 9) != 0);
    }

    @Override
    public void readEntity(Cursor cursor, VODMovie entity, int offset) {
        // Refreshes an existing object in place, in the same column order as the constructor
        // above.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setMid(cursor.getInt(offset + 1));
        entity.setKid(cursor.getInt(offset + 2));
        entity.setPid(cursor.getInt(offset + 3));
        entity.setPlayPos(cursor.getInt(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImg(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSubVer(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsFav(cursor.getShort(offset + 8) != 0);
        entity.setIsHistory(cursor.getShort(offset + 9) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(VODMovie entity, long rowId) {
        // Copies the new row id into the movie so that later updates and deletes address the right
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VODMovie entity) {
        // Returns null for a null entity instead of failing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(VODMovie entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
