/*
 * Consumer bound to one cache key; when a font result arrives, it takes the waiting list out of
 * FontLoader.pendingRequests and calls each waiter.
 */
package app.fonts;

import java.util.ArrayList;

import androidx.core.util.Consumer;

public final class PendingCallbackRelay implements Consumer<FontLoader.FontResult> {

    public final String cacheKey;

    public PendingCallbackRelay(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    // Hands the result to every callback that was waiting on the same key.
    @Override
    public final void accept(FontLoader.FontResult result) {

        ArrayList<Consumer<FontLoader.FontResult>> pendingCallbacks;

        synchronized (FontLoader.lock) {

            pendingCallbacks = FontLoader.pendingRequests.get(cacheKey);

            if (pendingCallbacks == null) {
                return;
            }

            // Removing the entry under the lock lets later requests start a fresh list, and the
            // waiters below are called after the lock is released.
            FontLoader.pendingRequests.remove(cacheKey);
        }

        for (int i = 0; i < pendingCallbacks.size(); i++) {

            pendingCallbacks.get(i).accept(result);

        }
    }

}
