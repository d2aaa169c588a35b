package utils;

import android.app.Activity;
import android.widget.PopupWindow;

import java.util.ArrayList;

import base.BaseFragment;

/**
 * The app-wide registry of open screens and fragments, used on the main thread only.
 * <ul>
 * <li>activities / actCount: the screens that exist (VoiceActivity adds itself in onCreate and
 * removes itself in onDestroy);</li>
 * <li>fragments / count: the fragments shown through BaseActivity.changeFragment, newest last;
 * a fragment leaves the list with unregister when it is released;</li>
 * <li>voiceState / voiceWindow: 1 while a voice panel (voiceWindow) is shown; closeVoice hides
 * it.</li>
 * </ul>
 */
public final class EventBus {

    private static EventBus instance;

    public final ArrayList<Activity> activities = new ArrayList<>();
    public int actCount;

    public final ArrayList<BaseFragment> fragments = new ArrayList<>();
    public int count;

    public int voiceState;
    public PopupWindow voiceWindow;

    /**
     * Only creation is synchronized. The lists are not, so every caller must be on the main
     * thread.
     */
    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Null and duplicate activities are ignored. actCount always equals the list size.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
            actCount = activities.size();
        }
    }

    public void removeActivity(Activity activity) {
        if (activities.remove(activity)) {
            actCount = activities.size();
        }
    }

    /** The fragment shown last, or null when none is registered. */
    public BaseFragment getCurFragment() {
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    public void unregister(Object fragment) {
        // count changes only when the fragment was in the list.
        if (fragments.remove(fragment)) {
            count = fragments.size();
        }
    }

    /** Hides the voice panel, if one is shown, and marks voice as closed. */
    public void closeVoice(Activity activity) {
        // The fields are cleared first, so voice counts as closed even when the window is not
        // dismissed.
        PopupWindow window = voiceWindow;
        voiceWindow = null;
        voiceState = 0;
        // The window is not dismissed for a missing or finishing activity.
        if (window != null && window.isShowing() && activity != null && !activity.isFinishing()) {
            window.dismiss();
        }
    }
}
