package com.syrimex.market.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: `bash start [--action A] [--data URI] [--component C] [--extra k=v]`
 * runs this with -Dstart=true. In an ordinary test run it does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = NoWallpaper.class)
public class StartCommand {
    @Test
    public void start() throws Exception {
        if (!Boolean.getBoolean("start")) {
            return;
        }
        ProgramStart program = new ProgramStart(true).serve();
        try {
            program.run(ProgramStart.intentFromProperties(), Integer.getInteger("start.screens", 4),
                    Long.getLong("start.settle", 8000));
        } finally {
            program.stop();
        }
    }
}
