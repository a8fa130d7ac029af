/*
 * Persists small values as encrypted JSON files: a ticket in the app's private files directory and
 * a channel in a hidden directory on external storage, whose readSysFile and writeSysFile
 * RedPacketCache also uses. Each save encodes the JSON as UTF-8 and encrypts it with CryptoUtils,
 * and each load reverses those steps. Failures are logged and reported as false or null rather
 * than thrown, and a missing file reads as null.
 */
package com.syrimex.market.feature;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.util.CryptoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

final public class SysPreferStore {

    /**
     * Null or empty tickets are refused with false. The file is replaced whole, holding only the
     * ticket key.
     */
    public static boolean saveTicket(Context context, String ticket) {
        if (TextUtils.isEmpty(ticket)) {
            return false;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ticket", ticket);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        byte[] data;
        try {
            data = jsonObject.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        data = CryptoUtils.encrypt(data);
        try {
            writePrivateFile(context, "illidan.sr", data);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns null when the file is missing or empty or when decoding or parsing fails; a parsed
     * object without a ticket key gives the empty string from optString.
     */
    public static String loadTicket(Context context) {
        byte[] data = null;
        try {
            data = readPrivateFile(context, "illidan.sr");
        } catch (IOException e) {
            e.printStackTrace();
        }

        String decryptStr = null;
        if (data != null && data.length > 0) {
            data = CryptoUtils.decrypt(data);
            try {
                decryptStr = new String(data, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(decryptStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        String ticket = jsonObject.optString("ticket");
        return ticket;
    }

    /**
     * Removes only the ticket key and re-encrypts whatever else the object holds; a missing, empty
     * or unparseable file is left as it is.
     */
    public static void clearTicket(Context context) {
        byte[] data = null;
        try {
            data = readPrivateFile(context, "illidan.sr");
        } catch (IOException e) {
            e.printStackTrace();
        }

        String decryptStr = null;
        if (data != null && data.length > 0) {
            data = CryptoUtils.decrypt(data);
            try {
                decryptStr = new String(data, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }
        } else {
            return;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(decryptStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        jsonObject.remove("ticket");
        byte[] newData = null;
        try {
            newData = jsonObject.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        newData = CryptoUtils.encrypt(newData);
        try {
            // A write failure is only logged, since the method returns nothing.
            writePrivateFile(context, "illidan.sr", newData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges the channel into the existing JSON so other keys in the file survive. A null or empty
     * channel is refused, and a read failure returns false before anything is written.
     */
    static boolean saveChannel(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return false;
        }

        byte[] data = null;
        String decryptStr = null;
        JSONObject jsonObject = null;

        try {
            data = readSysFile("hjxtyo.sr");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            // A missing or empty file starts a fresh object holding only the channel.
            if (data != null && data.length > 0) {
                data = CryptoUtils.decrypt(data);
                decryptStr = new String(data, "utf-8");
                jsonObject = new NullSafeJsonObject(decryptStr);
                jsonObject.put("channel", channel);
            } else {
                jsonObject = new NullSafeJsonObject();
                jsonObject.put("channel", channel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try {
            writeSysFile("hjxtyo.sr", CryptoUtils.encrypt(jsonObject.toString().getBytes("utf-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Null when external storage is not mounted, the file is missing or empty, or decrypting or
     * parsing fails.
     */
    static String loadChannel() {
        String decryptStr = null;
        byte[] data = null;

        try {
            data = readSysFile("hjxtyo.sr");

            if (data != null && data.length > 0) {
                decryptStr = new String(CryptoUtils.decrypt(data), "utf-8");
                return new NullSafeJsonObject(decryptStr).optString("channel");
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The ticket lives in the app's private files dir, which other apps cannot read or replace.
     */
    private static void writePrivateFile(Context context, String file, byte[] content) throws IOException {
        // MODE_PRIVATE truncates an existing file, so each write replaces the whole content.
        FileOutputStream fos = context.openFileOutput(file, Context.MODE_PRIVATE);
        try {
            fos.write(content);
        } finally {
            fos.close();
        }
    }

    private static byte[] readPrivateFile(Context context, String file) throws IOException {
        // A missing file yields null rather than an exception; the buffer is sized from
        // available() and filled by a single read.
        File privateFile = context.getFileStreamPath(file);
        if (!privateFile.exists()) {
            return null;
        }
        FileInputStream fis = new FileInputStream(privateFile);
        try {
            byte[] b = new byte[fis.available()];
            fis.read(b);
            return b;
        } finally {
            fis.close();
        }
    }

    static void writeSysFile(String file, byte[] content) throws IOException {
        // When external storage is not mounted, nothing is written and no exception is thrown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(Environment.getExternalStorageDirectory().getPath()
                    + "/.sys_prefer");
            if (!dir.exists()) {
                // Creates the hidden .sys_prefer directory on first write.
                dir.mkdirs();
            }
            File targetFile = new File(Environment.getExternalStorageDirectory().getPath()
                    + "/.sys_prefer/" + file);
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }
            // FileOutputStream truncates the file, so it ends up holding exactly the new content.
            FileOutputStream fos = new FileOutputStream(targetFile);
            try {
                fos.write(content);
            } finally {
                fos.close();
            }
        }
    }

    static byte[] readSysFile(String file) throws IOException {
        // Null is returned both when storage is not mounted and when the file is absent; callers
        // treat it like an empty file.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sysFile = new File(Environment.getExternalStorageDirectory().getPath()
                    + "/.sys_prefer/" + file);
            if (!sysFile.exists()) {
                return null;
            }
            FileInputStream fis = new FileInputStream(sysFile);
            try {
                byte[] b = new byte[fis.available()];
                fis.read(b);
                return b;
            } finally {
                fis.close();
            }
        }
        return null;
    }
}
