package com.renbevia.playback;

/**
 * Posted after D-pad left leaves the week row from its first day: the channel list takes the focus
 * and selects the selected channel.
 */
public final class FocusLeftTask implements Runnable {
    public PlaybackAct.AdapterItemListener listener;

    public FocusLeftTask(PlaybackAct.AdapterItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        PlaybackAct act = listener == null ? null : listener.activity;
        // The task runs some time after it was posted. If the activity, list or adapter is gone by
        // then, nothing is done.
        if (act == null || act.chalList == null || act.chalAdapter == null) {
            return;
        }
        act.chalList.requestFocus();
        act.chalList.setSelection(act.chalAdapter.getSelChalIndex());
    }
}
