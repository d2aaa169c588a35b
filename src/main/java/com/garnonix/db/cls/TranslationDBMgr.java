/*
 * Keeps the translation cache in a greenDAO session and looks entries up by source text and target
 * language. init opens the database once and builds one reusable query, getTranslationEntryQuery
 * fills that query's two parameters on each call, and saveTranslations uses it to find an existing
 * row and overwrite it by id. Every method after Ins is synchronized on the instance. release
 * closes the database and drops the singleton, so the next Ins makes a new instance that needs
 * init again.
 */
package com.garnonix.db.cls;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garnonix.db.datas.TranslationEntry;
import com.garnonix.db.gens.DaoMaster;
import com.garnonix.db.gens.DaoSession;
import com.garnonix.db.gens.TranslationEntryDao;

import org.greenrobot.greendao.query.Query;

import java.util.Map;

/**
 * The translation cache (database "translation.db" through greenDAO). Process-wide singleton:
 * init opens it once, release closes it and clears the singleton.
 */
public class TranslationDBMgr {
    private static final String TAG = TranslationDBMgr.class.getSimpleName();
    private static final String DB_NAME = "translation.db";
    private static TranslationDBMgr ins;

    private DaoMaster.DevOpenHelper helper;
    private DaoSession daoSession;
    private Query<TranslationEntry> entryQuery;

    private TranslationDBMgr() {
    }

    public static TranslationDBMgr Ins() {
        if (ins == null) {
            synchronized (TranslationDBMgr.class) {
                if (ins == null) {
                    ins = new TranslationDBMgr();
                }
            }
        }
        return ins;
    }

    public synchronized void init(Context context) {
        if (daoSession != null) {
            return;
        }
        // The application context keeps the helper from holding an Activity; getWritableDb creates
        // or upgrades the file through DevOpenHelper.
        helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        // The empty strings are placeholders that setParameter replaces on each lookup, so the
        // query is built only once.
        entryQuery = daoSession.getTranslationEntryDao().queryBuilder()
                .where(TranslationEntryDao.Properties.SrcText.eq(""), TranslationEntryDao.Properties.DstLang.eq(""))
                .limit(1)
                .build();
    }

    /**
     * The cached entry of one source text and target language, for the calling thread:
     * parameter 0 is the source text, 1 the target language (initially srcText and dstLang).
     */
    public synchronized Query<TranslationEntry> getTranslationEntryQuery(String srcText, String dstLang) {
        // init must have run first, since entryQuery is set only there. forCurrentThread gives
        // this thread its own query instance, so setting its parameters does not change another
        // thread's copy.
        Query<TranslationEntry> query = entryQuery.forCurrentThread();
        query.setParameter(0, srcText);
        query.setParameter(1, dstLang);
        return query;
    }

    /** Stores the translations (source text to translated text) for dstLang, replacing older ones. */
    public synchronized void saveTranslations(Map<String, String> translations, String srcLang, String dstLang) {
        if (daoSession == null || translations == null || translations.isEmpty()) {
            return;
        }
        try {
            TranslationEntryDao dao = daoSession.getTranslationEntryDao();
            for (Map.Entry<String, String> e : translations.entrySet()) {
                if (TextUtils.isEmpty(e.getKey()) || TextUtils.isEmpty(e.getValue())) {
                    continue;
                }
                // Reusing the found row's id makes insertOrReplace overwrite that row. For
                // example, a stored pair ("Hello", "ms") with id 7 and a new value "Halo" ends as
                // row 7 holding "Halo".
                TranslationEntry old = getTranslationEntryQuery(e.getKey(), dstLang).unique();
                TranslationEntry entry = new TranslationEntry(old == null ? null : old.getId(), e.getKey(), srcLang,
                        dstLang, e.getValue());
                dao.insertOrReplace(entry);
            }
        } catch (Exception e) {
            // Any failure ends the loop, so pairs after the failing one are not stored.
            Log.e(TAG, "saveTranslations err: " + e.getMessage());
        }
    }

    public synchronized void release() {
        if (helper != null) {
            helper.close();
        }
        helper = null;
        daoSession = null;
        entryQuery = null;
        ins = null;
    }
}
