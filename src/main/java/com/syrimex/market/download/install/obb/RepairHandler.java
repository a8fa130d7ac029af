/*
 * Continues a repair command chain. Each shell result polls the next queued item and runs mount -o
 * bind for a BindRecord or umount for a String mount point. The handler registers itself again as
 * the callback, so one instance walks the whole queue and calls the listener once it is empty.
 */
package com.syrimex.market.download.install.obb;

import com.syrimex.market.util.Logger;
import com.syrimex.market.util.shell.ResultTask;
import com.syrimex.market.util.shell.ShellManager;

import java.util.Queue;

final class RepairHandler extends ResultTask {
    /**
     * This queue is shared with RepairStartCallback, which already polled the first item; each
     * poll removes an item.
     */
    private Queue<Object> pendingCommands;
    private RepairDoneListener callback;
    private ShellManager shell;

    public RepairHandler(Queue<Object> pendingCommands, RepairDoneListener callback, ShellManager shellManager) {
        this.pendingCommands = pendingCommands;
        this.callback = callback;
        this.shell = shellManager;
    }

    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public boolean onResult(long seq, int id, boolean success, String ret) {
        Logger.debug("AppInstaller", "RepairHandler - RepairHandler: seq=" + seq + ", id=" + id + ", success=" + success + "; ret=" + ret);
        Object object = pendingCommands.poll();
        if (object != null) {
            if (object instanceof BindRecord) {
                // record
                BindRecord bindRecord = (BindRecord) object;
                String command = "mount -o bind " + shellQuote(bindRecord.mountSourceDir) + " " + shellQuote(bindRecord.mountPointDir);
                Logger.debug("AppInstaller", "RepairHandler - RepairHandler - execute command: " + command);
                // Submitting this handler again keeps the chain going; the next item is issued
                // whether or not this command succeeded.
                shell.submit(command, 30 * 1000, this);
            } else if (object instanceof String) {
                // mountedPoint
                String command = "umount " + shellQuote((String) object);
                Logger.debug("AppInstaller", "RepairHandler - RepairHandler - execute command: " + command);
                shell.submit(command, 30 * 1000, this);
            } else {
                // Any other item type ends the chain early and reports done, and later items stay
                // unprocessed.
                if (callback != null) {
                    callback.onDone();
                }
            }
        } else {
            if (callback != null) {
                callback.onDone();
            }
        }
        return false;
    }
}
