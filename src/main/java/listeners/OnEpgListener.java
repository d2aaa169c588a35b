package listeners;

import android.util.SparseArray;

import com.vallarex.playback.EpgObj;

/** Receives the programme guide of one channel and date (null or empty when none was found). */
public interface OnEpgListener {
    /**
     * Callers must handle both null and an empty array.
     */
    void onEpgLoaded(SparseArray<EpgObj> epgs);
}
