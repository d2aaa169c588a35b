/*
 * Runs the polling loop that picks which cue to show. Each message checks the player, finds the
 * cue covering the playback position and posts it to the main thread through the controller's
 * shared show runnable. It then schedules the next message on the controller's handler. While
 * there is no player or it is not playing, it only re-polls every 100 ms. The loop keeps going as
 * long as controller.handler is set, because each call queues the next one.
 */
package subtitle;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import executor.AppExecutors;
import model.Subtitle;

public final class SubtitleTickHandler implements Handler.Callback {
    public final SubtitleController controller;

    public SubtitleTickHandler(SubtitleController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        Subtitle currentSubtitle;
        long delayMillis;
        // An exception skips this tick; the polling goes on 100 ms later.
        try {
            if (controller.player == null || !controller.player.isPlaying()) {
                delayMillis = 100L;
            } else {
                long position = controller.player.getCurrentPosition();
                List<Subtitle> list = controller.subtitles;
                // With no cues loaded, null is still published below.
                if (list == null || list.isEmpty()) {
                    currentSubtitle = null;
                } else {
                    // Binary search for the cue at the current playback position.
                    int low = 0;
                    // This assumes the cues are sorted by time and do not overlap, and each step
                    // halves [low, high]. Example with cues 1000–2000, 3000–4000 and 5000–6000:
                    // position 3500 matches the middle cue at once. Position 2500 moves high to 0,
                    // then low to 1, and once low passes high no cue is found.
                    int high = list.size() - 1;
                    while (true) {
                        if (low <= high) {
                            int mid = (low + high) / 2;
                            Subtitle midCue = list.get(mid);
                            long startTime = midCue.start.millis;
                            long endTime = midCue.end.millis;
                            if (position < startTime) {
                                // The position lies before this cue, so the search continues in
                                // the lower half.
                                if (position <= endTime) {
                                    high = mid - 1;
                                } else {
                                    currentSubtitle = midCue;
                                    break;
                                }
                            } else if (position > endTime) {
                                // The position lies after this cue, so the search continues in the
                                // upper half.
                                if (position >= startTime) {
                                    low = mid + 1;
                                } else {
                                    currentSubtitle = midCue;
                                    break;
                                }
                            } else if (position < startTime || position > endTime) {
                                currentSubtitle = null;
                                break;
                            } else {
                                // Here start ≤ position ≤ end, so this cue is the one shown.
                                currentSubtitle = midCue;
                                break;
                            }
                        } else {
                            currentSubtitle = null;
                            break;
                        }
                    }
                }
                // The runnable is created on the first playing tick with the change listener set
                // at that moment; later listener changes do not reach this instance.
                if (controller.showRunnable == null) {
                    controller.showRunnable = new SubtitleShowRunnable(controller.changeListener);
                }
                SubtitleShowRunnable runnable = controller.showRunnable;
                runnable.currentSubtitle = currentSubtitle;
                // The runnable is posted on every playing tick, null included, so the listener
                // also learns when no cue applies.
                AppExecutors.getInstance().mainThread.execute(runnable);
                if (currentSubtitle != null) {
                    // The next tick waits until the current cue ends: at position 3500 in a cue
                    // ending at 4000, it comes 500 ms later.
                    delayMillis = currentSubtitle.end.millis - position;
                } else {
                    delayMillis = 100L;
                }
            }
            if (controller.handler != null) {
                // Each tick queues the next message with the same code, so polling continues for
                // as long as the handler is non-null.
                controller.handler.sendEmptyMessageDelayed(2184, delayMillis);
            }
        } catch (Exception ignored) {
            if (controller.handler != null) {
                controller.handler.sendEmptyMessageDelayed(2184, 100L);
            }
        }
        // Returning true tells Handler the message is consumed.
        return true;
    }
}
