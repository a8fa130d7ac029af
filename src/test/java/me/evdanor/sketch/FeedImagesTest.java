package me.evdanor.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.syrimex.market.R;
import com.syrimex.market.mainui.HomeScreen;
import com.syrimex.market.net.ApiUrls;
import com.syrimex.market.start.ProgramStart;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The recommend feed (a list of the adapter library) shows its apps with their icons, which the
 * image loader downloads from the market server stand-in and decodes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedImagesTest {
    private final ProgramStart program = new ProgramStart(false);

    @After
    public void tearDown() {
        program.stop();
    }

    @Test
    public void recommendFeedShowsAppIconsFromServer() throws Exception {
        // The server has to be up before run, because the feed rows and the icon are both fetched
        // from it while the run condition is being polled.
        program.serve();
        // The feed's rows and the first row's icon, loaded from the server.
        Activity home = program.run(ProgramStart.intentFromProperties(), 2, () -> program.screens.size() == 2
                && HomeScreen.textOf(program.current().getWindow().getDecorView(), new StringBuilder()).toString().contains("Quick Notes")
                && ((ImageView) program.current().findViewById(R.id.image_commonAppItem_icon)).getDrawable() instanceof BitmapDrawable);
        // Index 1 is the second screen's text, the one the condition waited on; index 0 belongs to
        // the splash that came first.
        String text = program.texts.get(1);
        assertTrue(text, text.contains("Quick Notes"));

        ImageView icon = (ImageView) home.findViewById(R.id.image_commonAppItem_icon);
        Drawable shown = icon.getDrawable();
        assertTrue(String.valueOf(shown), shown instanceof BitmapDrawable);
        Bitmap served;
        // The URL uses the same host override the app was pointed at, so this reads the very file
        // the image loader downloaded for the first row.
        try (InputStream in = new URL("http://" + ApiUrls.hostOverride + "/img/icon/com.example.quicknotes.png").openStream()) {
            served = BitmapFactory.decodeStream(in);
        }
        Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
        // Only the centre pixel is compared, and it is compared as hex text so a failure shows
        // both ARGB values. Halving each bitmap's own width and height keeps the point inside
        // either bitmap even if their sizes differ: a 96-pixel picture is read at (48, 48), a
        // 48-pixel one at (24, 24).
        assertEquals(Integer.toHexString(served.getPixel(served.getWidth() / 2, served.getHeight() / 2)),
                Integer.toHexString(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)));
    }
}
