package com.renbevia.live;

import android.widget.PopupWindow;

import com.rendara.utils.Utils;

/**
 * Dismiss listener of the channel-list popup. When the popup closes by itself (Back or an outside
 * touch) while the activity still counts the list as shown, the close is run as MSG_HIDE_LIST, so
 * the flags, the selection and the info panels end up as after the auto-hide. Where the activity
 * closes the list itself it sets listhide first, and nothing more is done here.
 */
public final class ListDismissListener implements PopupWindow.OnDismissListener {

    public final LiveAct activity;

    public ListDismissListener(LiveAct activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        // If listhide is already set, the activity closed the list itself. With no handler there
        // is nothing to run MSG_HIDE_LIST on.
        if (!LiveAct.isListHide(activity) && LiveAct.getHandler(activity) != null) {
            Utils.sendMsg(LiveAct.getHandler(activity), LiveAct.MessageHandler.MSG_HIDE_LIST);
        }
    }
}
