/*
 * Blocks and wakes threads on the monitor of the shared InstallSignalHolder: await() waits and
 * signal() wakes every waiter. All instances share one holder, so signalling any lock releases the
 * waiters of all of them.
 */
package com.syrimex.market.download.install;

public final class InstallLock {
    private final InstallSignalHolder signalHolder;

    InstallLock() {
        this.signalHolder = InstallSignalHolder.getInstance();
    }

    public final void await() {
        try {
            synchronized (this.signalHolder) {
                this.signalHolder.wait();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void signal() {
        try {
            synchronized (this.signalHolder) {
                this.signalHolder.notifyAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
