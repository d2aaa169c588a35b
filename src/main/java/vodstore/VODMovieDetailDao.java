/*
 * Maps VODMovieDetail objects to rows of VODMOVIE_DETAIL and back. Most fields are plain nullable
 * text. The page titles become a JSON array string through fastjson, and the three subtitle lists
 * become text through a SubtitlesListConverter held by this DAO. On write, each value is converted
 * if needed and bound through bindText into parameters 2 to 15; on read, each column is taken as
 * text and parsed back into a list where needed. A null field or list is stored as SQL NULL and a
 * NULL column reads back as null, so for page titles a null list and an empty list stay distinct.
 */
package vodstore;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alibaba.fastjson.JSON;
import com.models.vod.datas.Subtitles;
import com.models.vod.datas.VODMovieDetail;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO of the VODMovieDetail table (written by hand on the greenDAO 3 runtime). The subtitle lists
 * are stored as JSON text through VODMovieDetail.SubtitlesListConverter, the page titles as a JSON
 * array.
 */
public class VODMovieDetailDao extends AbstractDao<VODMovieDetail, Long> {

    public static final String TABLENAME = "VODMOVIE_DETAIL";

    /** Properties of entity VODMovieDetail; the ordinal is the column index. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Area = new Property(2, String.class, "area", false, "AREA");
        public final static Property Language = new Property(3, String.class, "language", false, "LANGUAGE");
        public final static Property Year = new Property(4, String.class, "year", false, "YEAR");
        public final static Property Duration = new Property(5, String.class, "duration", false, "DURATION");
        public final static Property Director = new Property(6, String.class, "director", false, "DIRECTOR");
        public final static Property Actor = new Property(7, String.class, "actor", false, "ACTOR");
        public final static Property Content = new Property(8, String.class, "content", false, "CONTENT");
        public final static Property ImgUrl = new Property(9, String.class, "imgUrl", false, "IMG_URL");
        /**
         * Apart from the key, PLAY_URL_NUM is the only NOT NULL column; every other column may be
         * NULL.
         */
        public final static Property PlayUrlNum = new Property(10, int.class, "playUrlNum", false, "PLAY_URL_NUM");
        /**
         * PageTitles and the three subtitle properties are declared as String because their
         * columns hold serialized text, not the lists that the entity exposes.
         */
        public final static Property PageTitles = new Property(11, String.class, "pageTitles", false, "PAGE_TITLES");
        public final static Property Subtitles = new Property(12, String.class, "subtitles", false, "SUBTITLES");
        public final static Property SubtitlesEn = new Property(13, String.class, "subtitlesEn", false, "SUBTITLES_EN");
        public final static Property SubtitlesMs = new Property(14, String.class, "subtitlesMs", false, "SUBTITLES_MS");
    }

    /**
     * This one converter is reused for every subtitle column, both when writing and when reading.
     */
    private final VODMovieDetail.SubtitlesListConverter subtitlesConverter = new VODMovieDetail.SubtitlesListConverter();

    public VODMovieDetailDao(DaoConfig config) {
        super(config);
    }

    public VODMovieDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"VODMOVIE_DETAIL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"TITLE\" TEXT," +
                "\"AREA\" TEXT," +
                "\"LANGUAGE\" TEXT," +
                "\"YEAR\" TEXT," +
                "\"DURATION\" TEXT," +
                "\"DIRECTOR\" TEXT," +
                "\"ACTOR\" TEXT," +
                "\"CONTENT\" TEXT," +
                "\"IMG_URL\" TEXT," +
                "\"PLAY_URL_NUM\" INTEGER NOT NULL ," +
                "\"PAGE_TITLES\" TEXT," +
                "\"SUBTITLES\" TEXT," +
                "\"SUBTITLES_EN\" TEXT," +
                "\"SUBTITLES_MS\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VODMOVIE_DETAIL\"");
    }

    /**
     * Leaves the parameter unbound for null. After clearBindings, an unbound parameter means SQL
     * NULL.
     */
    private static void bindText(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    private static String toText(ArrayList<String> pageTitles) {
        // For example, a list holding "Ep1" and "Ep2" becomes the JSON text ["Ep1","Ep2"]; an
        // empty list becomes [] and a null list stays null.
        return pageTitles == null ? null : JSON.toJSONString(pageTitles);
    }

    private static ArrayList<String> toPageTitles(String text) {
        if (text == null) {
            return null;
        }
        // The parsed list is copied into an ArrayList because the entity takes that type. If
        // parsing yields null, an empty list is returned, so a non-null column never reads back as
        // a null list.
        List<String> list = JSON.parseArray(text, String.class);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    private String toText(List<Subtitles> list) {
        // A null list is stored as NULL without calling the converter.
        return list == null ? null : subtitlesConverter.convertToDatabaseValue(list);
    }

    private List<Subtitles> toSubtitles(Cursor cursor, int index) {
        // A NULL column gives a null list; only non-NULL text is handed to the converter.
        return cursor.isNull(index) ? null : subtitlesConverter.convertToEntityProperty(cursor.getString(index));
    }

    private static String text(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VODMovieDetail entity) {
        // The statement can be reused, and bindText skips nulls, so old bindings are cleared
        // first. Without this, a null field would keep the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindText(stmt, 2, entity.getTitle());
        bindText(stmt, 3, entity.getArea());
        bindText(stmt, 4, entity.getLanguage());
        bindText(stmt, 5, entity.getYear());
        bindText(stmt, 6, entity.getDuration());
        bindText(stmt, 7, entity.getDirector());
        bindText(stmt, 8, entity.getActor());
        bindText(stmt, 9, entity.getContent());
        bindText(stmt, 10, entity.getImgUrl());
        // Bound unconditionally, to match the NOT NULL column.
        stmt.bindLong(11, entity.getPlayUrlNum());
        // Parameters 12 to 15 take serialized text. Each list is converted first and then bound
        // like any other optional string.
        bindText(stmt, 12, toText(entity.getPageTitles()));
        bindText(stmt, 13, toText(entity.getSubtitlesList()));
        bindText(stmt, 14, toText(entity.getSubtitlesEnList()));
        bindText(stmt, 15, toText(entity.getSubtitlesMsList()));
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VODMovieDetail entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public VODMovieDetail readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order: offset is _id, offset+1 to +9 the nine text fields,
        // offset+10 PLAY_URL_NUM, offset+11 the page titles and offset+12 to +14 the three
        // subtitle lists. For example, offset+11 holding ["A","B"] yields a page title list with
        // two items.
        return new VODMovieDetail(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                text(cursor, offset + 1),
                text(cursor, offset + 2),
                text(cursor, offset + 3),
                text(cursor, offset + 4),
                text(cursor, offset + 5),
                text(cursor, offset + 6),
                text(cursor, offset + 7),
                text(cursor, offset + 8),
                text(cursor, offset + 9),
                cursor.getInt(offset + 10),
                toPageTitles(text(cursor, offset + 11)),
                toSubtitles(cursor, offset + 12),
                toSubtitles(cursor, offset + 13),
                toSubtitles(cursor, offset + 14));
    }

    @Override
    public void readEntity(Cursor cursor, VODMovieDetail entity, int offset) {
        // Refreshes an existing object in place, parsing the list columns the same way as the
        // constructor above.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setTitle(text(cursor, offset + 1));
        entity.setArea(text(cursor, offset + 2));
        entity.setLanguage(text(cursor, offset + 3));
        entity.setYear(text(cursor, offset + 4));
        entity.setDuration(text(cursor, offset + 5));
        entity.setDirector(text(cursor, offset + 6));
        entity.setActor(text(cursor, offset + 7));
        entity.setContent(text(cursor, offset + 8));
        entity.setImgUrl(text(cursor, offset + 9));
        entity.setPlayUrlNum(cursor.getInt(offset + 10));
        entity.setPageTitles(toPageTitles(text(cursor, offset + 11)));
        entity.setSubtitlesList(toSubtitles(cursor, offset + 12));
        entity.setSubtitlesEnList(toSubtitles(cursor, offset + 13));
        entity.setSubtitlesMsList(toSubtitles(cursor, offset + 14));
    }

    @Override
    protected final Long updateKeyAfterInsert(VODMovieDetail entity, long rowId) {
        // Gives the entity the row id that SQLite assigned, so later updates address the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VODMovieDetail entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(VODMovieDetail entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets the runtime refresh existing detail objects through the in-place readEntity.
        return true;
    }
}
