package base;

import androidx.fragment.app.Fragment;

import com.melmeria.datas.MeanParser;

import utils.EventBus;

/**
 * Base of the VOD and voice fragments. Stop and destroy work runs once per stop and once per
 * life through the hooks below:
 * <ul>
 * <li>onStop runs onExecStop and onExStop, and sets waitToken: a fragment that was stopped waits
 * for the next token event before it sends requests again (read it in onStart before
 * super.onStart, which clears it);</li>
 * <li>onDestroy runs onExecDestroy and release, and takes the fragment out of the EventBus;</li>
 * <li>onHide runs when the fragment is hidden; handleVoiceDatas takes a voice result while the
 * fragment is the current one.</li>
 * </ul>
 */
public class BaseFragment extends Fragment {

    public boolean waitToken;
    public boolean execStoped;
    public boolean execDestroyed;

    public void onExecStop() {
    }

    public void onExStop() {
    }

    public void onExecDestroy() {
    }

    public void release() {
    }

    public void onHide() {
    }

    public void handleVoiceDatas(MeanParser parser) {
    }

    public void execStop() {
        // Runs the stop hooks once per stop, however often execStop is called; onStart clears the
        // flag.
        if (!execStoped) {
            execStoped = true;
            waitToken = true;
            onExecStop();
            onExStop();
        }
    }

    public void execDestroy() {
        // execDestroyed is never cleared, so the destroy work runs once per fragment instance.
        if (!execDestroyed) {
            execDestroyed = true;
            onExecDestroy();
            release();
            EventBus.getInstance().unregister(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        execStoped = false;
        waitToken = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        execStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding runs a hook; being shown again runs none here.
        if (hidden) {
            onHide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        execDestroy();
    }
}
