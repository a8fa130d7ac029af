package me.evdanor.sketch;

/**
 * Stand-in for the image loader library's log output (the type SLog.setProxy(..) installs, e.g. a file logger). Written from this project's callers.
 */
public interface SLogProxy {
    void log(String tag, String message);
}
