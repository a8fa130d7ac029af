package me.evdanor.sketch.drawable;

/**
 * Stand-in for the image loader library's marker of a drawable that stands in while an image loads (me.evdanor.sketch.drawable.SketchLoadingDrawable). Written from this project's callers.
 */
public interface SketchLoadingDrawable {
}
