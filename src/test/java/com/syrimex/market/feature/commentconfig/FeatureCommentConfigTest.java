/*
 * Writes APK-like temp files that end in a config trailer and checks how the trailer is read. One
 * test points the app's own sourceDir at such a file and runs the start, expecting the page named
 * by StartJumpUri as the third screen. The other calls ApkCommentReader and ConfigTable directly
 * on a DES-sealed trailer, a trailer with version "1.0" and a file with no trailer. program is
 * stopped after each test.
 */
package com.syrimex.market.feature.commentconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.syrimex.market.activity.DownloadManageActivity;
import com.syrimex.market.start.ProgramStart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The config carried in the installed APK's trailer, and what the start does with it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatureCommentConfigTest {
    private final ProgramStart program = new ProgramStart(false);

    @After
    public void tearDown() {
        program.stop();
    }

    /** An APK-like file ending in the trailer: comment, its length, flag, version, its length, magic. */
    private static File apkWithTrailer(byte[] comment, boolean encrypted, String version) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("PK apk body".getBytes("UTF-8"));
        out.write(comment);
        // Lengths are two bytes, low byte first: a 300-byte comment writes 44 then 1;
        // ByteArrayOutputStream.write keeps only the low 8 bits, so a length past 65535 would not
        // fit.
        out.write(comment.length & 0xff);
        out.write(comment.length >> 8);
        out.write(encrypted ? 1 : 0);
        byte[] v = version.getBytes("UTF-8");
        out.write(v);
        out.write(v.length & 0xff);
        out.write(v.length >> 8);
        // The magic comes last, so it sits at the very end of the file.
        out.write("MCPT".getBytes("UTF-8"));
        File file = File.createTempFile("market", ".apk");
        FileOutputStream stream = new FileOutputStream(file);
        stream.write(out.toByteArray());
        stream.close();
        return file;
    }

    @Test
    public void startJumpFromTheApkConfigOpensItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = apkWithTrailer("{\"version\":\"2\",\"StartJumpUri\":\"syrimexmarket://downloadHistory\"}"
                .getBytes("UTF-8"), false, "1.1");
        // Makes the installed package's APK path the fake file, so the start reads its trailer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.sourceDir = apk.getPath();
        program.serve();
        // The start's splash and home screen, then the page that the config names.
        program.run(ProgramStart.intentFromProperties(), 3, () -> program.screens.size() == 3);

        assertEquals(DownloadManageActivity.class, program.screens.get(2).getClass());
    }

    @Test
    public void trailerIsDecryptedWhenFlaggedAndIgnoredWithoutTheMagicOrKnownVersion() throws Exception {
        // Seals the JSON with DES in CBC mode under the same key string that readComment is given,
        // with a fixed IV.
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("sealkey1".getBytes("UTF-8"))),
                new IvParameterSpec(new byte[]{1, 3, 1, 4, 5, 2, 0, 1}));
        byte[] sealed = cipher.doFinal("{\"UmengChannel\":\"shop\"}".getBytes("UTF-8"));
        File encrypted = apkWithTrailer(sealed, true, "1.1");
        // The key is looked up as "umengchannel" though the JSON says "UmengChannel", so the
        // lookup finds it regardless of case.
        assertEquals("shop", ConfigTable.parse(ApkCommentReader.readComment(encrypted, "sealkey1")).getValue("umengchannel"));

        // Version "1.0" gives null, while "1.1" trailers are read.
        assertNull(ApkCommentReader.readComment(apkWithTrailer("{\"a\":\"b\"}".getBytes("UTF-8"), false, "1.0"), ""));
        File plain = File.createTempFile("plain", ".apk");
        FileOutputStream stream = new FileOutputStream(plain);
        stream.write("PK no trailer here".getBytes("UTF-8"));
        stream.close();
        // A file that doesn't end in the magic gives null too.
        assertNull(ApkCommentReader.readComment(plain, ""));
    }
}
