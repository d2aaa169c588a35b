package com.rendara.interfaces;

import java.io.File;
import java.util.List;

/**
 * Callbacks of the operator link (LinkManager and the data loaders), called from worker threads.
 */
public interface OnActListener {
    /** Login or heartbeat succeeded. */
    void onSuccess();

    /** Login was refused or failed; UsrInfo holds the state and the error tips. */
    void onFailed();

    /** Card recharge result; the text is the success tips or the failure details. */
    void onPay(boolean success, String msg);

    /** An update package is on disk, with its tips. */
    void onUpdate(File file, String info);

    /** A notice to show: its text and how many seconds it stays (-1: no time limit). */
    void onInfo(String info, long keepTime);

    /** The banner image URLs. */
    void onImg(List<String> imgUrls);

    /** A valid token is there (after each heartbeat). */
    void onToken();

    /** Progress text of the feedback-log upload. */
    void onFeedBackLogNotify(String msg);

    /** The public IP and place were looked up (UsrInfo holds them). */
    void onPubIpAddOver();

    /** A channel or EPG list finished loading. */
    void onGetDataOver();

    /** Activation result of a screen, with its info text. */
    void onAct(boolean valid, String info);
}
