package app.pay.dialog;

import android.widget.Button;

/**
 * Posted to a dialog button so it runs once the dialog is laid out. what 1 gives the button the
 * focus (the default button of a remote-control dialog); any other value clicks it.
 */
public final class ButtonClickTask implements Runnable {

    public Button button;
    public int what;

    public ButtonClickTask(Button button, int what) {
        this.button = button;
        this.what = what;
    }

    @Override
    public void run() {
        Button btn = button;
        // Cleared before acting, so a second run of the same task does nothing and the task no
        // longer holds the button.
        button = null;
        if (btn == null) {
            return;
        }
        if (what == 1) {
            btn.requestFocus();
        } else {
            btn.performClick();
        }
    }
}
