/*
 * Loads the seven-day date list and channel list, and fetches and caches per-channel, per-date EPG
 * data for registered listeners. ChalListRefreshTask rebuilds chalDates, replaces epgCache and
 * chals, and reports through the dispatcher's action listeners. It clears the fetching flag when
 * it ends. EpgLoadTask serves one channel and date from epgCache, or downloads and parses it on a
 * miss. It then hands the result to every OnEpgListener. Both tasks take their state from the
 * manager and drop that reference once they finish.
 */
package speech;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import app.link.LinkManager;

import com.vallarex.playback.Chal;
import com.vallarex.playback.ChalDate;
import com.vallarex.playback.EpgObj;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.rendara.interfaces.OnActListener;
import com.rendara.utils.HostUtil;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;
import com.utils.AppMain;

import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import app.speech2.ActionDispatcher;
import epg.EpgListParser;
import listeners.OnEpgListener;
import androidx.collection.ArrayMap;
import playback.PlaybackListParser;

// Chal & epg
@SuppressWarnings("unused")
public final class ChalEpgManager extends LinkManager {
    public static final int NO_VALUE = 0;

    /**
     * Keyed 0 to 6, where 0 is today and each higher key is one day earlier; ChalListRefreshTask
     * rebuilds it on each refresh.
     */
    public SparseArray<ChalDate> chalDates;

    /**
     * Replaced by the parser's list on each refresh, after being cleared first.
     */
    public SparseArray<Chal> chals;

    /**
     * Channel name, then date string, maps to the parsed EPG entries; EpgLoadTask fills it lazily
     * and a refresh starts it over empty.
     */
    public ArrayMap<String, ArrayMap<String, SparseArray<EpgObj>>> epgCache;

    /**
     * Raw list whose elements are cast to OnEpgListener when EpgLoadTask notifies them.
     */
    public ArrayList epgListeners;

    /**
     * Set by a refresh to whether both the parser and this manager report a date count above zero.
     */
    public AtomicBoolean hasData = new AtomicBoolean(false);

    /**
     * Cleared in the refresh task's finally block, so it drops even when the refresh fails.
     */
    public AtomicBoolean fetching = new AtomicBoolean(false);

    /**
     * Kept equal to the listener list's size by the add and remove methods; EpgLoadTask uses it as
     * its loop bound.
     */
    public int epgListenerCount = 0;

    public int dateCount;

    public ChalEpgManager() {
        this.epgListeners = new ArrayList<>();
    }

    /**
     * Null and duplicate listeners are ignored, so the count rises only when the list actually
     * grows.
     */
    public void addOnEpgListener(OnEpgListener listener) {
        if (listener != null && this.epgListeners.indexOf(listener) < 0) {
            this.epgListeners.add(listener);
            this.epgListenerCount++;
        }
    }

    /**
     * Mirrors addOnEpgListener: the count falls only when a listener that is present gets removed.
     */
    public void delOnEpgListener(OnEpgListener listener) {
        if (listener != null && this.epgListeners.indexOf(listener) >= 0) {
            this.epgListeners.remove(listener);
            this.epgListenerCount--;
        }
    }

    /**
     * Inner class, so it binds to the enclosing manager and copies it into owner for use during
     * run.
     */
    public final class EpgLoadTask implements Runnable {
        public ChalEpgManager owner;

        public String chalName;

        public String date;

        public EpgLoadTask(String chalName, String curDate) {
            this.owner = ChalEpgManager.this;
            this.chalName = chalName;
            this.date = curDate;
        }

        @Override
        public void run() {
            SparseArray<EpgObj> tmpEpgs = null;

            // owner is cleared at the end of run, so a second run returns here without notifying
            // anyone.
            if (owner == null) return;

            // With an empty channel name or date nothing is fetched, and listeners still get
            // called with null.
            if (!TextUtils.isEmpty(chalName) && !TextUtils.isEmpty(date)) {
                ArrayMap<String, SparseArray<EpgObj>> vals = owner.epgCache.get(chalName);
                // A missing or empty per-channel map is replaced with a fresh one, so vals is
                // non-null from here on.
                int tmpSize = vals == null ? 0 : vals.size();
                if (tmpSize <= 0) {
                    owner.epgCache.put(chalName, new ArrayMap<>());
                    vals = owner.epgCache.get(chalName);
                }

                tmpEpgs = vals.get(date);
                // -1 marks a date with no cache entry; an entry that is present but empty has size
                // 0 and is not fetched again.
                tmpSize = tmpEpgs == null ? -1 : tmpEpgs.size();
                if (tmpSize < 0) {
                    String curDataHost = HostUtil.Ins().getCurDataHost();
                    String epgUrl = String.format("%s/dvr/mt9txb8x/epg/%s/%s.json", curDataHost, chalName, date);
                    // Headers come from the inherited buildInnerHeaders; the body is used as a
                    // string and may be empty.
                    String valStr = OKHttpUtils.getIns().getJsonUrlStr(epgUrl, owner.buildInnerHeaders(AppMain.ctx(), false), null);

                    Log.d("b", String.format("epgUrl=%s datas=%s", epgUrl, valStr));
                    // The raw response is written under the requested date's name before it is
                    // parsed.
                    Utils.saveDataToSD(AppMain.ctx(), date + "_list.txt", valStr);

                    // Created before the emptiness check, so its epgs are cached even when the
                    // response is empty or parsing fails.
                    EpgListParser mParser = new EpgListParser(2, null);
                    if (!TextUtils.isEmpty(valStr)) {
                        StringReader reader = new StringReader(valStr);
                        JsonReader mReader = new JsonReader(reader);

                        try {
                            mReader.beginObject();

                            String names = null;

                            while (mReader.hasNext()) {
                                JsonToken token = mReader.peek();
                                // Only "list" is parsed. Every other top-level member is skipped
                                // so the reader stays aligned; so is a value left by a failed item.
                                if (!JsonToken.NAME.equals(token)) {
                                    mReader.skipValue();
                                    continue;
                                }

                                names = mReader.nextName();

                                if (names.equals("list")) {
                                    try {
                                        mReader.beginArray();
                                        while (mReader.hasNext()) {
                                            // Items are parsed one after another into the parser;
                                            // an exception ends the array early and the rest of
                                            // "list" is abandoned.
                                            mParser.parseItem(mReader);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        try {
                                            // Tries to leave the array even after a failed item,
                                            // so the enclosing loop can keep reading names.
                                            mReader.endArray();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                } else {
                                    mReader.skipValue();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                // Closing calls each swallow their own errors, so a malformed
                                // document can't stop the reader from being closed.
                                mReader.endObject();
                            } catch (Exception ignored) {
                            }
                            try {
                                mReader.close();
                            } catch (Exception ignored) {
                            }
                            try {
                                reader.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }

                    // Stored under the date even if parsing produced nothing, so the next
                    // EpgLoadTask for this channel and date reads it from the cache.
                    vals.put(date, mParser.epgs);

                    Log.d("b", "parse epg over " + mParser.parsedCount);

                    tmpEpgs = mParser.epgs;
                }
            }

            // Listeners run on whichever thread runs this task, with the cached or freshly parsed
            // entries.
            for (int i = 0; i < owner.epgListenerCount; i++) {
                ((OnEpgListener) owner.epgListeners.get(i)).onEpgLoaded(tmpEpgs);
            }

            owner = null;
        }
    }

    /**
     * Static, so the manager must be passed in; run is wrapped so any failure still clears
     * fetching.
     */
    public static final class ChalListRefreshTask implements Runnable {
        public ChalEpgManager owner;

        public ChalListRefreshTask(ChalEpgManager owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            try {
                if (owner.epgCache != null) {
                    owner.epgCache.clear();
                }

                if (owner.chals != null) {
                    owner.chals.clear();
                }

                // A new map is installed after the old one is cleared, so EPG entries from before
                // the refresh are gone.
                owner.epgCache = new ArrayMap<>();

                DateFormat format = new SimpleDateFormat("yyyy.MM.dd");
                Calendar calendar       = Calendar.getInstance();

                owner.chalDates = new SparseArray<>();

                ChalDate mChalDate = new ChalDate();
                // DAY_OF_WEEK runs from 1 for Sunday, so weekId runs 0 to 6; a Wednesday (4) gives
                // 3.
                mChalDate.setWeekId(calendar.get(Calendar.DAY_OF_WEEK) - 1);
                mChalDate.setDate(format.format(calendar.getTime()));
                owner.chalDates.put(0, mChalDate);

                // Steps back one day per pass, so key 6 holds the date six days before today.
                for (int i = 1; i < 7; i++) {
                    calendar.add(Calendar.DATE, -1);
                    mChalDate = new ChalDate();
                    mChalDate.setWeekId(calendar.get(Calendar.DAY_OF_WEEK) - 1);
                    mChalDate.setDate(format.format(calendar.getTime()));
                    owner.chalDates.put(i, mChalDate);
                }
                owner.dateCount = 7;

                LinkManager linkMgr = ActionDispatcher.getInstance();
                // The dispatcher's call result is parsed directly as the channel list data.
                String valStr = linkMgr.buildRequestUrl("1-1-8");

                Log.d("b", String.format("%s valStr = %s", "ScanChalListTask", valStr));

                PlaybackListParser mParser = new PlaybackListParser();
                mParser.parse(valStr);

                if (!TextUtils.isEmpty(valStr)) {
                    Utils.saveDataToSD(AppMain.ctx(), "chalList.txt", valStr);
                }

                if (owner != null) {
                    owner.chals = mParser.chals;

                    // Depends on both the parser's date count and the seven dates set above.
                    owner.hasData.set(mParser.dateCount > 0 && owner.dateCount > 0);

                    // Listeners come from the dispatcher, not from this manager, and each is told
                    // the data is ready.
                    int listenerCount = linkMgr.actListenerCount;
                    ArrayList<OnActListener> listeners = linkMgr.actListeners;

                    for (int i = 0; i < listenerCount; i++) {
                        listeners.get(i).onGetDataOver();
                    }
                }

                // Only the parser's field is cleared; owner.chals still holds the list.
                mParser.chals = null;
            } catch (Exception e) {
                // a failed refresh only ends the fetch
            } finally {
                if (owner != null) {
                    owner.fetching.set(false);
                }
                owner = null;
            }
        }
    }
}
