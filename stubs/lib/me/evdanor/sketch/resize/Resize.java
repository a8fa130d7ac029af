package me.evdanor.sketch.resize;

/**
 * Stand-in for the image loader library's resize-to-view rule (me.evdanor.sketch.resize.Resize): decode no larger than the view that shows the image. Written from this project's callers.
 */
public class Resize {
    public Resize() {
    }

    public Resize(byte unused) {
    }
}
