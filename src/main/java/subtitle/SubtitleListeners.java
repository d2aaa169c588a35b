/*
 * Declares setters for a cue-change listener and a prepared listener; neither nested listener
 * interface declares any method.
 */
package subtitle;

public interface SubtitleListeners {

    void setOnSubtitleChangeListener(OnSubtitleChangeListener listener);

    void setOnSubtitlePreparedListener(OnSubtitlePreparedListener listener);

    interface OnSubtitleChangeListener {

    }

    interface OnSubtitlePreparedListener {
    }
}
