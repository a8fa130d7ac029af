/*
 * Decides whether to start DumpService. It checks the local hour, runs a counter check for one
 * caller type, and checks whether the service already runs.
 */
package com.syrimex.market.feature.dump;

import android.content.Context;
import android.content.Intent;

import com.syrimex.market.service.DumpService;
import com.syrimex.market.util.DumbCounter;
import com.syrimex.market.util.ServiceUtil;

import java.util.Calendar;

public final class DumpScheduler {

    // 返回 0：不在 7 点到 23 点之间；1：已启动服务；2：服务已在运行；3：计数器不允许
    public static int startDumpIfAllowed(Context context, int from) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // The window is hours 7 through 22 inclusive: at 22:59 a dump may start, while at 23:00 or
        // 06:59 the method returns 0.
        boolean dumpHappyTime = hour < 23 && hour >= 7;
        if (dumpHappyTime) {
            if (from == 11 && !DumbCounter.canShowDump(context)) {
                return 3;
            }
            if (!ServiceUtil.isServiceRunning(context, DumpService.class)) {
                Intent intent = new Intent(context, DumpService.class);
                // The caller's from value travels to the service as the network_type extra.
                intent.putExtra("network_type", from);
                context.startService(intent);
                return 1;
            } else {
                return 2;
            }
        }
        return 0;
    }
}
