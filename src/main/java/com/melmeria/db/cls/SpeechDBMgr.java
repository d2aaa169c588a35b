/*
 * Central access point for TitleData storage: a process-wide instance owns one GreenDaoDB per
 * DB_TYPE plus an extra database, and turns a DBQueryHelper into greenDAO operations. Queries flow
 * through genQueryBuilder, which picks the database by the helper's DB_TYPE and then adds LIKE
 * conditions, equality conditions, ordering and paging. initDBs must run before any query, insert
 * or delete, because each of those indexes dbArr by the DB_TYPE ordinal. Most operations catch
 * their own exceptions, log them, and return null, 0 or an empty list instead of throwing.
 */
package com.melmeria.db.cls;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.melmeria.db.datas.TitleData;
import com.melmeria.db.gens.TitleDataDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

public class SpeechDBMgr {
    private GreenDBContext dbContext;
    private GreenDaoDBOps extraDB;
    /**
     * One database per DB_TYPE, indexed by ordinal; adding an enum constant adds a database file
     * named after it on the next initDBs.
     */
    private GreenDaoDBOps[] dbArr;
    private static volatile SpeechDBMgr ins;
    private static final String TAG = SpeechDBMgr.class.getSimpleName();

    /**
     * Double-checked lazy init on the volatile field.
     */
    public static SpeechDBMgr Ins() {
        if (ins == null) {
            synchronized (SpeechDBMgr.class) {
                if (ins == null) {
                    ins = new SpeechDBMgr();
                }
            }
        }
        return ins;
    }

    private SpeechDBMgr() {

    }

    /**
     * Each constant's name is also its database file name, so SEARCH_DB opens a database called
     * SEARCH_DB.
     */
    public enum DB_TYPE {
        SEARCH_DB,
        RESULT_DB,
    }

    /**
     * Turns each entry of the equality map into column = value, using the map key as the value. In
     * the AND branch, the first condition and an array of the rest go to qb.where, which joins
     * them with AND; for three entries the array holds two. In the OR branch, the first two
     * entries become the two required arguments of qb.or and any others fill its varargs array.
     */
    private void appendEqConQueryBuilder(DBQueryHelper con, QueryBuilder qb) {
        ArrayMap<String, Property> eqMap = con.getEqMap();
        int eqSz = eqMap == null ? 0 : eqMap.size();
        if (eqSz
                == 0) {
            return;
        }
        boolean isconOr = con.isConOr();
        WhereCondition conFirst = null, conSe = null;
        int othOffset = 0;
        WhereCondition[] othCon = null;
        if (isconOr) {
            // Two conditions are taken as fixed arguments, so the array holds the size minus 2:
            // with four entries it holds two, and with one or two entries it is not created.
            eqSz -= 2;
            eqSz = eqSz <= 0 ? 0 : eqSz;
            if (eqSz > 0) {
                othCon = new WhereCondition[eqSz];
            }
            for (String propertyVal : eqMap.keySet
                    ()) {
                if (conFirst == null) {
                    conFirst = eqMap.get(propertyVal).eq(propertyVal);
                } else if (conSe == null) {
                    conSe = eqMap.get(propertyVal).eq(propertyVal);
                } else {
                    if (othCon != null) {
                        othCon[othOffset] = eqMap.get(propertyVal).eq(propertyVal);
                        ++othOffset;
                        continue;
                    }
                }
            }
            //eq处理
            if (conFirst != null) {
                if (conSe != null) {
                    if (othCon != null) {
                        qb.or(conFirst, conSe, othCon);
                    } else {
                        qb.or(conFirst, conSe);
                    }
                } else {
                    // A single entry cannot form an OR, so it is added as a plain where condition.
                    qb.where(conFirst);
                }
            }
        } else {
            // One condition is the fixed argument, so the array holds the rest; a one-entry map
            // leaves othCon null and uses the single-argument where.
            eqSz -= 1;
            Log.d(TAG, String.format("appendEqConQueryBuilder freeNum=%d", eqSz));
            eqSz = eqSz <= 0 ? 0 : eqSz;
            if (eqSz > 0) {
                othCon = new WhereCondition[eqSz];
            }
            for (String propertyVal : eqMap.keySet
                    ()) {
                Log.d(TAG, String.format("appendEqConQueryBuilder propertyVal=%s", propertyVal));
                if (conFirst == null) {
                    conFirst = eqMap.get(propertyVal).eq(propertyVal);

                } else {
                    if (othCon != null) {
                        othCon[othOffset] = eqMap.get(propertyVal).eq(propertyVal);

                        ++othOffset;
                    }
                }
            }
            if (conFirst != null) {
                if (othCon != null) {
                    qb.where(conFirst, othCon);
                } else {
                    qb.where(conFirst);
                }
            }
        }
    }

    /**
     * Same layout as the equality builder but with LIKE; the key is passed as the pattern as
     * given, so any % or _ wildcards must already be in it.
     */
    private void appendLikeConQueryBuilder(DBQueryHelper con, QueryBuilder qb) {
        ArrayMap<String, Property> likeMap = con.getLikeMap();
        int likeSz = likeMap == null ? 0 : likeMap.size();
        if (likeSz
                == 0) {
            return;
        }
        boolean isconOr = con.isConOr();
        WhereCondition conLFirst = null, conLSe = null;
        int othLOffset = 0;
        WhereCondition[] othLCon = null;
        if (isconOr) {
            likeSz -= 2;
            likeSz = likeSz <= 0 ? 0 : likeSz;
            if (likeSz > 0) {
                othLCon = new WhereCondition[likeSz];
            }
            for (String key : likeMap.keySet
                    ()) {
                if (conLFirst == null) {
                    conLFirst = likeMap.get(key).like(key);
                } else if (conLSe == null) {
                    conLSe = likeMap.get(key).like(key);
                } else {
                    if (othLCon != null) {
                        othLCon[othLOffset] = likeMap.get(key).like(key);
                        ++othLOffset;
                        continue;
                    }
                }
            }
            if (conLFirst != null) {
                if (conLSe != null) {
                    if (othLCon != null) {
                        qb.or(conLFirst, conLSe, othLCon);
                    } else {
                        qb.or(conLFirst, conLSe);
                    }
                } else {
                    qb.where(conLFirst);
                }
            }
        } else {
            likeSz -= 1;
            likeSz = likeSz <= 0 ? 0 : likeSz;
            if (likeSz > 0) {
                othLCon = new WhereCondition[likeSz];
            }
            for (String key : likeMap.keySet
                    ()) {
                if (conLFirst == null) {
                    conLFirst = likeMap.get(key).like(key);

                } else {
                    if (othLCon != null) {
                        othLCon[othLOffset] = likeMap.get(key).like(key);

                        ++othLOffset;
                    }
                }
            }
            if (conLFirst != null) {
                if (othLCon != null) {
                    qb.where(conLFirst, othLCon);
                } else {
                    qb.where(conLFirst);
                }
            }
        }
    }

    /**
     * A null order column leaves the query without ORDER BY.
     */
    private void appendOrderQueryBuilder(DBQueryHelper con, QueryBuilder qb) {
        Property orderProperty = con.getOrderProperty();
        //排序
        if (orderProperty != null) {
            if (con.isDesc()) {
                qb.orderDesc(orderProperty);
            } else {
                qb.orderAsc(orderProperty);
            }
        }
    }

    /**
     * Returns null when the helper has no DB_TYPE, which callers then meet as an exception inside
     * their own try blocks. Conditions from both maps and the paging are applied to the write
     * session's TitleData DAO.
     */
    private QueryBuilder<TitleData> genQueryBuilder(DBQueryHelper con) {
        DB_TYPE db = con.getDbType();
        if (db == null) {
            return null;
        }
        if (db.ordinal() >= DB_TYPE.values().length) {
            return null;
        }
        QueryBuilder<TitleData> qb = dbArr[con.getDbType().ordinal()].getWDaoSession().getTitleDataDao().queryBuilder();
        appendLikeConQueryBuilder(con, qb);
        appendEqConQueryBuilder(con, qb);
        appendOrderQueryBuilder(con, qb);
        //分页
        appendLimitAndOffset(con, qb);
        return qb;
    }

    ///查询限制处理
    public void appendLimitAndOffset(DBQueryHelper con, QueryBuilder qb) {
        // An explicit positive offset wins over pageIndex, which only counts when offset is not
        // positive and limit is positive. For example, limit 20 and pageIndex 3 give offset 60, so
        // the page starts at row 61.
        int limit = con.getLimit();
        int offset = con.getOffset();
        int pageIndex = con.getPageIndex();
        if (limit > 0) {
            qb.limit(limit);
        }
        if (offset > 0) {
            if (limit <= 0) {
                // greenDAO takes an offset only with a limit; SQLite reads a negative limit as none.
                qb.limit(-1);
            }
            qb.offset(offset);
        } else if (limit > 0 && pageIndex > 0) {
            int pageOffset = limit * pageIndex;
            qb.offset(pageOffset);
        }
    }

    /**
     * Detaches every cached TitleData entity of that database's session, so later reads load rows
     * again instead of returning objects held in the identity scope.
     */
    public void clearTitleDataCache(DBQueryHelper con) {
        try {
            dbArr[con.getDbType().ordinal()].getWDaoSession().getTitleDataDao().detachAll();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, new StringBuilder("clearTitleDataCache err:").append(e.getMessage()).toString());
        }
    }

    /**
     * With no conditions, every row is deleted regardless of paging; otherwise only the rows
     * returned by the full query, limit and offset included, are deleted. The cache is cleared
     * afterwards even when deletion failed.
     */
    public void clearTitleDatas(DBQueryHelper con) {
        //清空数据
        try {
            if (con.noCon()) {
                //全部数据删除
                dbArr[con.getDbType().ordinal()].getWDaoSession().getTitleDataDao().deleteAll();
            } else {
                emptyList(con);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, new StringBuilder("clearTitleDatas err:").append(e.getMessage()).toString());
        }
        clearTitleDataCache(con);
    }

    public int countTitleData(DBQueryHelper con) {
        long count;
        try {
            QueryBuilder<TitleData> qb = genQueryBuilder(con);
            // Counts with the same conditions and paging as a list query; any failure, a missing
            // DB_TYPE included, returns 0, and the long is narrowed to int.
            count = qb.count();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return (int) (count);
    }

    public void emptyList(DBQueryHelper con) {
        try {
            // Deletes the queried entities by key in one transaction.
            dbArr[con.getDbType().ordinal()].getWDaoSession().getTitleDataDao().deleteInTx(queryTitleDataList(con));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initDBs(Context context, String extraDBName) {
        // Repeat calls are ignored while all three references exist, so the first context and
        // extraDBName stay in use until release.
        if (dbArr != null && extraDB != null && dbContext != null) {
            return;
        }
        dbContext = new GreenDBContext(context, extraDBName);
        DB_TYPE[] vals = DB_TYPE.values();
        int sz = vals.length;
        dbArr = new GreenDaoDBOps[sz];
        for (int i = 0; i < sz; ++i) {
            dbArr[i] = new GreenDaoDB(dbContext, vals[i].name());
        }
        // Opened with the same dev helper as the per-type databases, under a fixed name.
        extraDB = new GreenDaoDB(dbContext, "extra.db");
    }

    public void insertTitleData(DBQueryHelper con) {
        DB_TYPE db = con.getDbType();
        // The cast is outside the try, so data that is not a TitleData throws to the caller.
        TitleData td = (TitleData) con.getData();
        try {
            dbArr[db.ordinal()].getWDaoSession().getTitleDataDao().insert(td);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, new StringBuilder("insertTitleData err:").append(e.getMessage()).append(", ").append(td.toString()).toString());
        }
    }

    public void insertTitleDatas(DBQueryHelper con) {
        List<TitleData> tdlist = (List<TitleData>) con.getData();
        AbstractDao<TitleData, Long> dao = dbArr[con.getDbType().ordinal()].getWDaoSession().getTitleDataDao();
        try {
            // A batch runs in one transaction, so one bad row rolls back all of them; the catch
            // then inserts row by row, so the other rows are still stored and each failing row is
            // logged.
            dao.insertInTx(tdlist);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, new StringBuilder("insertTitleDatas err:").append(e.getMessage()).toString());
            //尝试单个插入
            if (tdlist == null) {
                return;
            }
            for (TitleData td : tdlist
            ) {
                try {
                    dao.insert(td);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    Log.e(TAG, new StringBuilder("insertTitleData err:").append(e2.getMessage()).append(", ").append(td.toString()).
                            toString());
                }

            }
        }
    }


    public List<String> queryTextTypeList(DB_TYPE dbType, String timestamp) {
        ArrayList<String> txts = new ArrayList<>();
        try {
            Database sdb = dbArr[dbType.ordinal()].getWDaoSession().getDatabase();
            StringBuilder tips = new StringBuilder();
            tips.append("SELECT DISTINCT ").append(TitleDataDao.Properties.TextType.columnName)
                    .append(" FROM ").append(TitleDataDao.TABLENAME);

            tips.append(" WHERE ");
            tips.append(TitleDataDao.Properties.Timestamp.columnName);
            tips.append("=?");
            // The timestamp is bound as a parameter, so only rows whose stored timestamp equals
            // this string match; empty text types are dropped from the result.
            Cursor cr = sdb.rawQuery(tips.toString(), new String[]{timestamp});
            if (cr.moveToFirst()) {
                do {
                    String txtType = cr.getString(0);
                    if (!TextUtils.isEmpty(txtType)) {
                        txts.add(txtType);
                    }
                } while (cr.moveToNext());
            }
            cr.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, new StringBuilder("queryTextTypeList err:").append(e.getMessage()).toString());
        }
        return txts;
    }

    public TitleData queryTitleData(DBQueryHelper con) {
        try {
            List<TitleData> tdlist = queryTitleDataList(con);
            // An empty result makes get(0) throw, which is caught so the method returns null; with
            // several matches, only the first in query order is returned.
            return tdlist.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when the query cannot be built or run.
     */
    public List<TitleData> queryTitleDataList(DBQueryHelper con) {
        try {
            QueryBuilder<TitleData> qb = genQueryBuilder(con);
            return qb.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void release() {
        if (dbArr != null) {
            for (GreenDaoDBOps opcls : dbArr
            ) {
                if (opcls != null) {
                    opcls.release();
                }
            }
            dbArr = null;
        }
        if (dbContext != null) {
            dbContext.release();
            dbContext = null;
        }
        if (extraDB != null) {
            extraDB.release();
            extraDB = null;
        }
        // Clearing the instance makes the next Ins call build a new manager, which needs initDBs
        // again before use.
        ins = null;
    }
}
