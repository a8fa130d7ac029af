/*
 * Reads the manifest.xml entry of an XPK zip archive into a holder with public fields. Both parse
 * overloads end in the ZipFile one. It streams the entry through an XmlPullParser and fills the
 * apk fields from the children of apkinfo and dataPath from a destination element under data. It
 * also records the archive path, and rejects a manifest with no package element once the stream is
 * closed.
 */
package com.syrimex.market.download.install;

import android.content.Context;
import android.util.Xml;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * What the manifest.xml at the root of an XPK archive says: the apk (label, package, version,
 * size) and its data package (size and the folder it unpacks to). The layout is the one
 * feature.xpk.XpkExporter writes.
 */
public final class XpkPackageInfo {
    public String label;
    public String packageName;
    public String versionName;
    public int versionCode;
    public long apkSize;
    public long dataSize;
    public String dataPath;
    /** Path of the archive itself. */
    public String savePath;

    public static XpkPackageInfo parse(Context context, File file) throws ZipException, XmlPullParserException, IOException {
        return parse(context, new ZipFile(file));
    }

    public static XpkPackageInfo parse(Context context, ZipFile zipFile) throws ZipException, XmlPullParserException, IOException {
        FileHeader header = zipFile.getFileHeader("manifest.xml");
        if (header == null) {
            throw new IOException("manifest.xml not found in " + zipFile.getFile().getPath());
        }
        XpkPackageInfo info = new XpkPackageInfo();
        info.savePath = zipFile.getFile().getPath();
        InputStream in = zipFile.getInputStream(header);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            // Holds whichever of data or apkinfo opened last, so label, package and the version
            // tags are read only inside apkinfo, and destination only inside data.
            String section = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("data".equals(name) || "apkinfo".equals(name)) {
                    section = name;
                    // A missing or non-numeric size attribute becomes 0 instead of failing the
                    // parse.
                    long size = parseLong(parser.getAttributeValue(null, "size"));
                    if ("data".equals(name)) {
                        info.dataSize = size;
                    } else {
                        info.apkSize = size;
                    }
                } else if ("data".equals(section) && "destination".equals(name)) {
                    // nextText returns the element's text and leaves the parser on its end tag, so
                    // the loop's next() carries on after it.
                    info.dataPath = parser.nextText().trim();
                } else if ("apkinfo".equals(section)) {
                    if ("label".equals(name)) {
                        info.label = parser.nextText().trim();
                    } else if ("versionName".equals(name)) {
                        info.versionName = parser.nextText().trim();
                    } else if ("versionCode".equals(name)) {
                        // Example: text " 42 " is trimmed by parseLong to 42; text that is not a
                        // number gives versionCode 0.
                        info.versionCode = (int) parseLong(parser.nextText());
                    } else if ("package".equals(name)) {
                        info.packageName = parser.nextText().trim();
                    }
                }
            }
        } finally {
            in.close();
        }
        // Only the package is required; other fields absent from the manifest stay null or 0.
        if (info.packageName == null) {
            throw new XmlPullParserException("no package in manifest.xml");
        }
        return info;
    }

    private static long parseLong(String text) {
        try {
            return text == null ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
