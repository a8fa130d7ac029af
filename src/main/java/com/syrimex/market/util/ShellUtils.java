/*
 * Runs shell commands by starting an sh process, or su when root is asked, writing each command to
 * its input followed by exit, then gathering its output text, error text and exit code into a
 * CommandResult. runCommand and execute wrap one command into the array runCommands takes.
 */
package com.syrimex.market.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class ShellUtils {

    /**
     * 执行单条命令
     */
    public static CommandResult runCommand(String command, boolean isRoot) {
        return runCommands(new String[]{command}, isRoot);
    }

    /**
     * 执行多条命令
     */
    private static CommandResult runCommands(String[] commands, boolean isRoot) {
        // Stays -1 when starting, writing, reading or waiting fails before waitFor returns.
        int result = -1;

        Process process = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        // Left null if writing the commands fails, so the result then carries null messages
        // instead of empty ones.
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                // Null entries are skipped; the newline makes the shell run each command as its
                // own line.
                if (command != null) {
                    os.write(command.getBytes());
                    os.writeBytes("\n");
                    os.flush();
                }
            }
            // exit ends the shell after the commands, so both streams reach end of input and the
            // read loops stop.
            os.writeBytes("exit\n");
            os.flush();

            successMsg = new StringBuilder();
            errorMsg = new StringBuilder();
            successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            // Both pipes are drained before waitFor, the error one beside the output, so that
            // neither fills and blocks the command.
            final BufferedReader errorReader = errorResult;
            final StringBuilder errorText = errorMsg;
            Thread errorDrain = new Thread() {
                @Override
                public void run() {
                    try {
                        String s;
                        while ((s = errorReader.readLine()) != null) {
                            // readLine drops line ends, so lines join with no separator: error
                            // lines a and b give ab.
                            errorText.append(s);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            errorDrain.start();
            String s;
            while ((s = successResult.readLine()) != null) {
                // Output lines are joined the same way, with no separator.
                successMsg.append(s);
            }
            // Joined before waitFor so errorMsg is complete before it is turned into the result.
            errorDrain.join();
            result = process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (errorResult != null) {
                    errorResult.close();
                }
                if (successResult != null) {
                    successResult.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (process != null) {
                    // Sits in an inner finally so the process is destroyed even when closing a
                    // stream throws.
                    process.destroy();
                }
            }
        }
        return new CommandResult(
                result,
                successMsg == null ? null : successMsg.toString(),
                errorMsg == null ? null : errorMsg.toString());
    }

    /**
     * Holder for the exit code (-1 on failure) and the joined output and error text.
     */
    public static final class CommandResult {
        public int result;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }

    public static CommandResult execute(String command, boolean isRoot) {
        return runCommand(command, isRoot);
    }
}
