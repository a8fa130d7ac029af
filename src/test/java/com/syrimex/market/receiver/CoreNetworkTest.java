/*
 * Inserts one download row through DownloadProvider, then fakes connectivity changes by setting
 * the active network on the shadow ConnectivityManager and broadcasting CONNECTIVITY_ACTION. A
 * change from Wi-Fi to mobile must move the row's status from 192 to 197 and show the warning
 * toast. A second mobile broadcast, with no Wi-Fi in between, must leave a row that was set back
 * to 192 untouched.
 */
package com.syrimex.market.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.download.DownloadProvider;
import com.syrimex.market.download.DownloadProviderRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Network changes: a switch from Wi-Fi to a mobile network pauses running downloads, once. */
@RunWith(RobolectricTestRunner.class)
public class CoreNetworkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void switchFromWifiToMobilePausesRunningDownloadsOnlyOnce() {
        Robolectric.setupContentProvider(DownloadProvider.class, "com.syrimex.market.downloads");
        ContentValues row = new ContentValues();
        row.put("title", "Planet Runner");
        row.put("notificationextras", "com.example.planet;3");
        row.put("status", 192);
        // The returned URI names the new row, so status() and the later update address that row
        // alone.
        Uri download = app.getContentResolver().insert(DownloadProviderRecord.myDownloadsUri, row);

        // The Wi-Fi broadcast comes first so that the mobile one follows a Wi-Fi connection, which
        // is the case this test sets out to cover.
        connect(ConnectivityManager.TYPE_WIFI);
        connect(ConnectivityManager.TYPE_MOBILE);
        assertEquals(197, status(download));
        // The toast carries its own layout, so its text is read from the text_toast view inside
        // it.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast);
        assertEquals(app.getString(R.string.download_network_change_warning_toast), toast.getText().toString());

        // Still on the mobile network: a download running again is left alone.
        ContentValues running = new ContentValues();
        running.put("status", 192);
        app.getContentResolver().update(download, running, null, null);
        connect(ConnectivityManager.TYPE_MOBILE);
        assertEquals(192, status(download));
    }

    private void connect(int type) {
        // Each call sets the active network, broadcasts the change and idles the main looper, so
        // the receivers have run by the time the caller reads the row.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int status(Uri download) {
        try (Cursor cursor = app.getContentResolver().query(download, new String[]{"status"}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
