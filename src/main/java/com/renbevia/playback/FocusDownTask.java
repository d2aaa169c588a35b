package com.renbevia.playback;

/**
 * Posted after D-pad down leaves the week row: the EPG list, which now has the focus, selects its
 * last selected programme.
 */
public final class FocusDownTask implements Runnable {
    public PlaybackAct.AdapterItemListener listener;

    public FocusDownTask(PlaybackAct.AdapterItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The task runs some time after it was posted. If the activity, list or adapter is gone by
        // then, it does nothing.
        PlaybackAct act = listener == null ? null : listener.activity;
        if (act == null || act.epgList == null || act.epgAdapter == null) {
            return;
        }
        act.epgList.setSelection(act.epgAdapter.getSelEpgIndex());
    }
}
