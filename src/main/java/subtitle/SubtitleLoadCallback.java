/*
 * Receives a loaded cue list on the main thread, installs it on the controller, signals that
 * subtitles are prepared and caches the list under its key. Errors are only logged.
 */
package subtitle;

import android.util.Log;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.Subtitle;

public final class SubtitleLoadCallback implements SubtitleLoader.Callback {
    public final SubtitleController controller;
    public final String key;

    @Override
    public final void onSuccess(List<Subtitle> list) {
        // A null list is logged and ignored, leaving the controller's current cues in place.
        if (list == null) {
            int state = SubtitleController.DEFAULT_STATE;
            Log.d("c", "onSuccess: captions is null.");
            return;
        }
        // The copy is stored before notifySubtitlesPrepared runs, because that method reads its
        // size.
        controller.subtitles = new ArrayList<>(list);
        controller.notifySubtitlesPrepared();
        HashMap cache = controller.cache;
        String cacheKey = key;
        // The cache gets its own copy, so later changes to the controller's list leave the cached
        // one untouched.
        ArrayList subtitleList = new ArrayList<>(list);
        // Writes to the cache happen under its lock. Nothing is stored when the key is
        // null.
        synchronized (cache) {
            String id = cacheKey;
            if (id != null) {
                cache.put(id, subtitleList);
            }
        }
    }

    @Override
    public final void onError(Exception error) {
        int state = SubtitleController.DEFAULT_STATE;
        Log.e("c", "onError: " + error);
    }

    public SubtitleLoadCallback(SubtitleController controller, String key) {
        this.controller = controller;
        this.key = key;
    }
}
