/*
 * Registers the channel provider under its authority in Robolectric, then drives it through the
 * application's content resolver. A query on the channel path must return one row whose channel
 * column reads market, and an insert on the same path must throw UnsupportedOperationException.
 */
package com.syrimex.market.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The provider other apps read: one row holding the install channel, and no writes. */
@RunWith(RobolectricTestRunner.class)
public class CoreProviderTest {
    private static final String AUTHORITY = "com.syrimex.market.provider";

    @Test
    public void otherAppsReadTheChannelAndCannotWrite() {
        Application app = RuntimeEnvironment.getApplication();
        // Without this registration the resolver has no provider for the authority, and the query
        // below would not reach it.
        Robolectric.setupContentProvider(YYHProvider.class, AUTHORITY);
        Uri uri = Uri.parse("content://" + AUTHORITY + "/channel");

        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            // The channel the manifest declares.
            assertEquals("market", cursor.getString(cursor.getColumnIndexOrThrow("channel")));
        }
        // Only UnsupportedOperationException counts as a refusal: an insert that returns reaches
        // fail, and any other exception ends the test as an error.
        try {
            app.getContentResolver().insert(uri, new ContentValues());
            fail("the provider took a write");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
