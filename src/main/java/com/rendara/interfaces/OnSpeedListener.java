package com.rendara.interfaces;

/**
 * Receives the download speed text ("12KB/S", "1.5MB/S") from LinkManager's speed task.
 */
public interface OnSpeedListener {
    /**
     * The text already carries its unit, so listeners show it as given.
     */
    void onSpeed(String speed);
}
