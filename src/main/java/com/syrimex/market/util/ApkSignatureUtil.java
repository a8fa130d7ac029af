package com.syrimex.market.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Signatures of apps as the MD5 hex of the signing certificate's public key, so an installed app
 * and an APK file signed by the same key give the same value.
 */
public final class ApkSignatureUtil {

    /**
     * The signature hash of the installed package.
     *
     * @throws PackageManager.NameNotFoundException when it is not installed
     */
    @SuppressLint("PackageManagerGetSignatures")
    public static String getApkSignature(Context context, String packageName) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        if (info.signatures == null || info.signatures.length == 0) {
            return null;
        }
        Signature signature = info.signatures[0];
        Certificate certificate = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
        return md5Hex(certificate.getPublicKey().getEncoded());
    }

    /**
     * The signature hash of the APK file (its v1 signature), or null when it can't be read.
     */
    public static String getSignatureHash(String apkPath) {
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(apkPath);
            Enumeration<JarEntry> entries = jarFile.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                // The certificates are known only after the entry was read to its end.
                InputStream in = jarFile.getInputStream(entry);
                while (in.read(buffer) != -1) {
                    // read through
                }
                in.close();
                Certificate[] certificates = entry.getCertificates();
                if (certificates != null && certificates.length > 0) {
                    return md5Hex(certificates[0].getPublicKey().getEncoded());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    private static String md5Hex(byte[] bytes) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
