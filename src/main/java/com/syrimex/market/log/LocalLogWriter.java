/*
 * Writes a batch of pending log lines to a local log file in one append. flush joins the pending
 * lines into one string and hands it, with the LogFile's file, to writeLine. writeLine creates the
 * file if needed and appends the text followed by a single line break.
 */
package com.syrimex.market.log;

import android.content.Context;

import com.syrimex.market.AppInitializer;
import com.syrimex.market.util.FileUtil;
import com.syrimex.market.util.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public final class LocalLogWriter {
    private LogFile logFile;
    private List<String> pendingLines;

    final void flush(Context context) {
        // Nothing happens without a log file or with no pending lines.
        if (logFile != null && pendingLines != null && !pendingLines.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            // Lines are joined with no separator, so ["a", "b"] is written as "ab" plus one
            // newline; any separators must already be inside the lines.
            for (String line : pendingLines) {
                stringBuilder.append(line);
            }
            String text = stringBuilder.toString();
            try {
                writeLine(text, logFile.getFile(context));
            } catch (FileUtil.UnableCreateFileException | FileUtil.UnableCreateDirException e) {
                e.printStackTrace();
            }
            if (AppInitializer.debugFlag) {
                Logger.debug("SmartLogger", "Local：".concat(String.valueOf(text)));
            }
        }
    }

    /**
     * static synchronized locks on the class, so writes from all instances run one at a time and
     * do not interleave in the file.
     */
    private static synchronized void writeLine(String text, File file) throws FileUtil.UnableCreateFileException,
            FileUtil.UnableCreateDirException {
        FileUtil.ensureFileExists(file);
        BufferedWriter bufferedWriter = null;
        try {
            // true opens the file in append mode, keeping earlier entries.
            bufferedWriter = new BufferedWriter(new FileWriter(file, true));
            bufferedWriter.write(text);
            bufferedWriter.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
