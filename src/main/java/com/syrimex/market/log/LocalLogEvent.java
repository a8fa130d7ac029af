/*
 * An event that is not uploaded but appended to a local log file as one JSON line when sent.
 * Fields are added through putLocalParam. send builds the JSON, writes it to the LogFile's file
 * and, when debugFlag is set, echoes it to the debug log.
 */
package com.syrimex.market.log;

import android.content.Context;

import com.syrimex.market.AppInitializer;
import com.syrimex.market.util.FileUtil;
import com.syrimex.market.util.Logger;

import org.json.JSONObject;

public final class LocalLogEvent extends LogEvent {
    private LogFile logFile;

    LocalLogEvent(LogBuilder logBuilder, LogFile logFile) {
        super(logBuilder, -1);
        this.logFile = logFile;
    }

    public final LocalLogEvent putLocalParam(String eventName, Object value) {
        super.put(eventName, value);
        return this;
    }

    @Override
    public final LogEvent put(String eventName, Object value) {
        return putLocalParam(eventName, value);
    }

    @Override
    public final void send(Context context) {
        // With no file, or a null result from buildJson, nothing is written or logged.
        if (this.logFile != null) {
            JSONObject buildJson = buildJson(context);
            if (buildJson != null) {
                String json = buildJson.toString();
                try {
                    FileUtil.appendLine(json, this.logFile.getFile(context));
                } catch (FileUtil.UnableCreateFileException e) {
                    e.printStackTrace();
                } catch (FileUtil.UnableCreateDirException e2) {
                    e2.printStackTrace();
                }
                if (AppInitializer.debugFlag) {
                    Logger.debug("SmartLogger", "Local：".concat(String.valueOf(json)));
                }
            }
        }
    }
}
