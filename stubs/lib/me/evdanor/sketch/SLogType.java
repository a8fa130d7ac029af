package me.evdanor.sketch;

/**
 * Stand-in for the image loader library's log categories (me.evdanor.sketch.SLogType), each switched on or off. Written from this project's callers.
 */
public enum SLogType {
    BASE,
    CACHE,
    ZOOM,
    LARGE,
    REQUEST,
    TIME;

    private volatile boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
