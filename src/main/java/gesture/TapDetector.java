package gesture;

import android.content.Context;
import android.view.GestureDetector;

/** Taps and flings of the player screens: a GestureDetector reporting to the given listener. */
public class TapDetector extends GestureDetector {

    /**
     * Build this on a thread with a Looper.
     */
    public TapDetector(Context context, GestureDetector.OnGestureListener listener) {
        super(context, listener);
    }
}
