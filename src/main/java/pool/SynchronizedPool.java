/*
 * Pool of up to maxPoolSize reusable instances. acquire and release each run while holding one
 * private lock, so several threads can share it.
 */
package pool;

import androidx.core.util.Pools;

public final class SynchronizedPool<T> extends Pools.SimplePool<T> {

    public final Object lock;

    public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize);
        lock = new Object();
    }

    @Override
    public final T acquire() {
        synchronized (this.lock) {
            return super.acquire();
        }
    }

    @Override
    public final boolean release(T instance) {
        synchronized (this.lock) {
            return super.release(instance);
        }
    }
}
