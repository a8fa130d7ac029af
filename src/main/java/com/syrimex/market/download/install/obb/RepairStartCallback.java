/*
 * Handles the su result that starts a repair. It polls the first queued item, builds a bind mount
 * for a BindRecord or an umount for a String mount point, and submits it with a new RepairHandler
 * on the same queue, which runs the remaining items. An empty queue or an item of another type
 * reports done straight away.
 */
package com.syrimex.market.download.install.obb;

import com.syrimex.market.util.Logger;
import com.syrimex.market.util.shell.ResultTask;
import com.syrimex.market.util.shell.ShellManager;

import java.util.Queue;

final class RepairStartCallback extends ResultTask {
    final ObbDirMountManager obbDirMountManager;
    /**
     * This is a raw type; only BindRecord and String items are acted on.
     */
    final Queue pendingCommands;
    final RepairDoneListener callback;

    RepairStartCallback(ObbDirMountManager obbDirMountManager, Queue pendingCommands, RepairDoneListener callback) {
        this.obbDirMountManager = obbDirMountManager;
        this.pendingCommands = pendingCommands;
        this.callback = callback;
    }

    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public boolean onResult(long seq, int id, boolean success, String ret) {
        Logger.debug("AppInstaller", "ObbDirMountManager - executeRepairCmd - su command execute result：seq=" + seq + ", id=" + id + ", success=" + success + ", ret=" + ret);
        // The su result and its success flag are only logged; the first command is issued
        // regardless.
        Object object = pendingCommands.poll();
        if (object != null) {
            if (object instanceof BindRecord) {
                // record
                BindRecord bindRecord = (BindRecord) object;
                String command = "mount -o bind " + shellQuote(bindRecord.mountSourceDir) + " " + shellQuote(bindRecord.mountPointDir);
                Logger.debug("AppInstaller", "ObbDirMountManager - executeRepairCmd - execute command: " + command);
                // The handler gets the shared queue, so the items it polls follow this one in
                // order.
                ShellManager.getInstance().submit(command, 30 * 1000, new RepairHandler(pendingCommands, callback, ShellManager.getInstance()));
            } else if (object instanceof String) {
                // mountedPoint
                String command = "umount " + shellQuote((String) object);
                Logger.debug("AppInstaller", "ObbDirMountManager - executeRepairCmd - execute command: " + command);
                ShellManager.getInstance().submit(command, 30 * 1000, new RepairHandler(pendingCommands, callback, ShellManager.getInstance()));
            } else {
                if (callback != null) {
                    callback.onDone();
                }
            }
        } else {
            // Not reached from repairByRecords, which only calls executeRepairCmd with a queue
            // that holds at least one item.
            if (callback != null) {
                callback.onDone();
            }
        }
        return false;
    }
}
