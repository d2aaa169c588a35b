/*
 * Lets a caller hand one object to the link and react to only a few events. All eleven callbacks
 * arrive off the main thread, so an override that touches views must post back to it.
 */
package com.rendara.listeners;

import com.rendara.interfaces.OnActListener;

import java.io.File;
import java.util.List;

/**
 * OnActListener whose callbacks do nothing; subclasses override the ones they need.
 */
public abstract class OnSimpleActListener implements OnActListener {
    @Override
    public void onSuccess() {
    }

    /**
     * With the empty onFailed, a refused login is not reported to the subclass; override it to
     * react to failures.
     */
    @Override
    public void onFailed() {
    }

    @Override
    public void onPay(boolean success, String msg) {
    }

    @Override
    public void onUpdate(File file, String info) {
    }

    @Override
    public void onInfo(String info, long keepTime) {
    }

    @Override
    public void onImg(List<String> imgUrls) {
    }

    @Override
    public void onToken() {
    }

    @Override
    public void onFeedBackLogNotify(String msg) {
    }

    @Override
    public void onPubIpAddOver() {
    }

    @Override
    public void onGetDataOver() {
    }

    @Override
    public void onAct(boolean valid, String info) {
    }
}
