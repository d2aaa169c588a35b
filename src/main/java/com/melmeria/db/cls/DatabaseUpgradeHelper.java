/*
 * Migrates the TitleData table on a schema upgrade by moving the old table aside, creating the
 * current table and copying a fixed set of columns back. Rows keep their Id, ChsText, SrcText,
 * Letter and PinYin values, and any other column in the new table takes its default for copied
 * rows. If any step throws, all tables are dropped and recreated empty, and removal of the
 * temporary copy is attempted either way.
 */
package com.melmeria.db.cls;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.melmeria.db.gens.DaoMaster;
import com.melmeria.db.gens.TitleDataDao;

import org.greenrobot.greendao.database.Database;

public class DatabaseUpgradeHelper extends DaoMaster.OpenHelper {
    private static final String TAG = DatabaseUpgradeHelper.class.getSimpleName();


    public DatabaseUpgradeHelper(Context context, String name) {
        this(context, name, null);
    }


    public DatabaseUpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        StringBuilder builder = new StringBuilder();
        // Each name listed here must have a matching entry in tableMap, because that column list
        // drives the copy.
        final String[] tableNames = new String[]{TitleDataDao.TABLENAME};
        try {
            SimpleArrayMap<String, String> tableMap = new ArrayMap<String, String>();
            builder.append(TitleDataDao.Properties.Id.columnName).append(",") ;
            builder.append(TitleDataDao.Properties.ChsText.columnName).append(",") ;
            builder.append(TitleDataDao.Properties.SrcText.columnName).append(",") ;
            builder.append(TitleDataDao.Properties.Letter.columnName).append(",") ;
            builder.append(TitleDataDao.Properties.PinYin.columnName);
            tableMap.put(TitleDataDao.TABLENAME, builder.toString()) ;
            for (int index = 0; index < tableNames.length; ++index) {
                final String tableName = tableNames[index];
                // Any _old table left from an earlier upgrade is dropped first, otherwise the
                // rename would fail on the name clash.
                builder.setLength(0);
                builder.append("DROP TABLE IF EXISTS ").append(tableName).append("_old").append(";");
                String sql = builder.toString();
                db.execSQL(sql);
                Log.d(TAG, "sql=" + sql);
                builder.setLength(0);
                builder.append("ALTER TABLE ").append(tableName) ;
                builder.append(" RENAME TO ").append(tableName).append("_old").append(";");
                db.execSQL(builder.toString());
            }
            // Runs after the rename so the current schema can take the original name; the true
            // flag adds IF NOT EXISTS.
            TitleDataDao.createTable(db, true);
            for (int index = 0; index < tableNames.length; ++index) {
                final String tableName = tableNames[index];
                String field = tableMap.get(tableName);
                builder.setLength(0);
                builder.append("INSERT INTO ").append(tableName)
                        .append(" (").append(field).append(")");
                // Builds INSERT INTO the table (Id,...,PinYin) SELECT Id,...,PinYin FROM the _old
                // table; the same list on both sides keeps values in their columns, and a column
                // missing from the old table makes this statement throw.
                builder.append(" SELECT ").append(field).append(" FROM ").append(tableName).append("_old").append(";");
                db.execSQL(builder.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This fallback discards all data so the database still opens with a valid current
            // schema.
            DaoMaster.dropAllTables(db, true);
            onCreate(db);
        } finally {
            for (int index = 0; index < tableNames.length; ++index) {
                try {
                    final String tableName = tableNames[index];
                    builder.setLength(0);
                    builder.append("DROP TABLE IF EXISTS ").append(tableName).append("_old").append(";");
                    db.execSQL(builder.toString());
                } catch (Exception e) {
                    break;
                }
            }
        }
    }

}
