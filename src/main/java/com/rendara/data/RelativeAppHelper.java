package com.rendara.data;

/**
 * Process-wide helper for the sibling apps that share the account (R.array.relative_apps); UsrInfo reads
 * their credentials. The home screen drops it on exit.
 */
public class RelativeAppHelper {
    private static RelativeAppHelper ins;

    private RelativeAppHelper() {
    }

    public static RelativeAppHelper Ins() {
        if (ins == null) {
            synchronized (RelativeAppHelper.class) {
                if (ins == null) {
                    ins = new RelativeAppHelper();
                }
            }
        }
        return ins;
    }

    public void release() {
        synchronized (RelativeAppHelper.class) {
            // After release the next Ins() builds a new instance, so callers must not keep a
            // reference across it.
            ins = null;
        }
    }
}
