/*
 * Helpers for local file sharing: formatting sizes for display, mapping a file to an integer type
 * code by its extension, building ShareFile records for installed non-system apps from
 * PackageManager, reading a package's version code and rendering a string as a QR code bitmap. All
 * methods are static and keep no state. App records get a display name made from the app label,
 * stripped of reserved file-name characters, plus ".apk". They also get the installed APK's path
 * and, in fileType, the package's versionCode.
 */
package com.syrimex.market.feature.share;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;
import com.syrimex.market.model.ShareFile;
import com.syrimex.market.util.PackageUtil;
import com.syrimex.market.util.DensityUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 文件分享工具类
 */

public final class ShareUtils {

    /**
     * 返回一个size大小文件的字节描述
     *
     * @param size 文件大小
     * @return 文件大小字节描述字符串
     */
    public static String formatFileSize(long size) {
        // Zero and negative sizes both give "0" with no unit, which also keeps log10 away from
        // non-positive input.
        if (size <= 0) return "0";
        String[] units = new String[]{"B", "kB", "M", "G", "T"};
        int digitGroups;
        // The unit index is the floor of log base 1024 of size. For 500 it is 0, giving "500 B";
        // for 1536 it is 1.058, so 1, and 1536/1024 prints "1.5 kB", with at most one decimal and
        // grouping separators.
        digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * 得到文件类型
     *
     * @param file 文件
     * @return 文件类型
     */
    public static int getFileType(File file) {
        // Codes returned: 1 for a directory, a number from 2 to 13 for a known extension, and 0
        // for anything else, including a path that is neither a file nor a directory, such as one
        // that does not exist.
        int fileType = 0;
        if (file.isDirectory()) {
            fileType = 1;
        } else if (file.isFile()) {
            // Takes the text after the last dot. With no dot, lastIndexOf gives -1, so the whole
            // name is used; a file named "apk" is typed 2, and "photo.JPG" gives "JPG", which is
            // matched case-insensitively.
            String fileExtension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
            if (fileExtension.equalsIgnoreCase("apk")) {
                fileType = 2;
            } else if (fileExtension.equalsIgnoreCase("mp3") || fileExtension.equalsIgnoreCase("aac") || fileExtension.equalsIgnoreCase("wma")) {
                fileType = 5;
            } else if (fileExtension.equalsIgnoreCase("mp4") || fileExtension.equalsIgnoreCase("rmvb") ||
                    fileExtension.equalsIgnoreCase("avi") || fileExtension.equalsIgnoreCase("3gp") ||
                    fileExtension.equalsIgnoreCase("wmv") || fileExtension.equalsIgnoreCase("mov")) {
                fileType = 4;
            } else if (fileExtension.equalsIgnoreCase("jpg") || fileExtension.equalsIgnoreCase("png") ||
                    fileExtension.equalsIgnoreCase("bmp")) {
                fileType = 3;
            } else if (fileExtension.equalsIgnoreCase("rar") || fileExtension.equalsIgnoreCase("xpk") ||
                    fileExtension.equalsIgnoreCase("zip") || fileExtension.equalsIgnoreCase("gz")) {
                fileType = 13;
            } else if (fileExtension.equalsIgnoreCase("txt")) {
                fileType = 7;
            } else if (fileExtension.equalsIgnoreCase("xml")) {
                fileType = 11;
            } else if (fileExtension.equalsIgnoreCase("pdf")) {
                fileType = 9;
            } else if (fileExtension.equalsIgnoreCase("doc") || fileExtension.equalsIgnoreCase("docx")) {
                fileType = 6;
            } else if (fileExtension.equalsIgnoreCase("ppt") || fileExtension.equalsIgnoreCase("pptx")) {
                fileType = 10;
            } else if (fileExtension.equalsIgnoreCase("xls") || fileExtension.equalsIgnoreCase("xlsx")) {
                fileType = 12;
            } else if (fileExtension.equalsIgnoreCase("wps")) {
                fileType = 8;
            } else {
                fileType = 0;
            }
        }
        return fileType;
    }

    /**
     * 获取手机中已经安装的应用（非系统应用）
     *
     * @return list with all installed apps
     */
    public static ArrayList<ShareFile> getInstalledAppList(Context context) {
        ArrayList<ShareFile> appList = new ArrayList<ShareFile>();
        PackageManager pm = context.getPackageManager();
        // A NameNotFoundException for one package skips only that package and the scan goes on.
        for (ApplicationInfo pkg : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            // Only packages that PackageUtil does not report as system packages are listed, in the
            // order getInstalledApplications returns them.
            if (!PackageUtil.isSystemPackage(context, pkg.packageName)) {
                try {
                    ShareFile appInfo = new ShareFile();
                    appInfo.fileName = pm.getApplicationLabel(pkg).toString();
                    appInfo.displayName = sanitizeFileName(pkg.loadLabel(pm).toString()) + ".apk";
                    appInfo.packageName = pkg.packageName;
                    // Here fileType carries the package's versionCode, not a code from
                    // getFileType.
                    appInfo.fileType = pm.getPackageInfo(pkg.packageName, 0).versionCode;
                    String apkPath = pm.getApplicationInfo(pkg.packageName, 0).sourceDir;
                    // File.length() returns 0 for a missing or unreadable path, so fileSize is set
                    // only when the APK has a positive length and otherwise keeps ShareFile's
                    // default.
                    long fileSize = new File(apkPath).length();
                    appInfo.filePath = apkPath;
                    if (fileSize > 0) appInfo.fileSize = fileSize;
                    appList.add(appInfo);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return appList;
    }

    /**
     * 获取应用信息
     */
    public static ShareFile getAppInfo(Context context, String pkg) {
        ShareFile appInfo = new ShareFile();
        PackageManager pm = context.getPackageManager();
        // On NameNotFoundException the partly filled record is still returned. Fields set before
        // the failing call keep their values and later ones keep their defaults, so the return
        // value alone does not show that the package was missing.
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            appInfo.fileName = pm.getApplicationLabel(applicationInfo).toString();
            appInfo.displayName = sanitizeFileName(applicationInfo.loadLabel(context.getPackageManager()).toString()) + ".apk";
            String apkPath = pm.getApplicationInfo(pkg, 0).sourceDir;
            appInfo.filePath = apkPath;
            long fileSize = new File(apkPath).length();
            if (fileSize > 0) appInfo.fileSize = fileSize;
            appInfo.packageName = pkg;
            appInfo.fileType = pm.getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    public static String formatSizeKbOrMb(long size) {
        String result;
        DecimalFormat df = new DecimalFormat("###.##");
        // Holds 1024*1024 = 1048576 bytes, the threshold between KB and MB output, each with up to
        // two decimals. For example, 1536 gives "1.5KB" and 3145728 gives "3MB".
        long sizeKb = 1024 * 1024;
        if (size < sizeKb) {
            // The division is done in float, so very large sizes lose precision before formatting.
            result = df.format(Float.valueOf(((float) size) / 1024.0f).doubleValue()) + "KB";
        } else {
            result = df.format(Float.valueOf(((float) size) / (1024.0f * 1024.0f)).doubleValue()) + "MB";
        }
        return result;
    }

    /**
     * Removes non-breaking spaces and the characters ? / : * | > < \ " that many file systems
     * reserve, so an app label can serve as an .apk file name; "A/B: C" becomes "AB C".
     */
    private static String sanitizeFileName(String originalName) {
        return originalName.replace("\u00a0", "").replace("?", "").replace("/", "")
                .replace(":", "").replace("*", "").replace("|", "").replace(">", "").replace("<", "")
                .replace("\\", "").replace("\"", "");
    }

    /**
     * 获取指定apk的版本号
     *
     * @param context     上下文
     * @param packageName 指定程序的包名，即AndroidManifest.xml中的manifest标签的package属性
     * @return 指定apk的版本号，出错时返回-1
     */
    public static int getVersionCode(Context context, String packageName) {
        // Returns -1 for a null context, a null or empty package name, or a package that is not
        // installed; otherwise it returns the installed versionCode.
        if (TextUtils.isEmpty(packageName) || context == null) {
            return -1;
        }
        PackageManager pManager = context.getPackageManager();

        try {
            PackageInfo pInfo = pManager.getPackageInfo(packageName, 0);
            if (pInfo != null) {
                return pInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            /* ignore */
        }

        return -1;
    }

    public static Bitmap createQrCode(Context context, String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // Requests a square of 200 dp, converted to pixels for the current screen density.
        int width = DensityUtil.dpToPx(context, 200), height = DensityUtil.dpToPx(context, 200);

        try {
            Hashtable hashtable = new Hashtable();
            hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 设置字符编码
            hashtable.put(EncodeHintType.MARGIN, 1); // 设置二维码边的空度，非负数

            // QRCodeWriter checks the contents and size, takes the error-correction level (L when
            // no hint sets it) and the margin hint (4 modules when absent) from the hints.
            BitMatrix oldMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hashtable);
            // The matrix can come back larger than requested when the code needs more modules than
            // the requested size fits, so the bitmap takes the matrix's own size rather than width
            // and height.
            int oldWidth = oldMatrix.getWidth(); /* 宽 */
            int oldHeight = oldMatrix.getHeight(); /* 高 */
            int[] pixels = new int[oldWidth * oldHeight];
            for (int y = 0; y < oldHeight; y++) {
                for (int x = 0; x < oldWidth; x++) {
                    if (oldMatrix.get(x, y)) {
                        // Each set module becomes opaque black and each clear one opaque white,
                        // stored row by row at y * oldWidth + x to match setPixels with stride
                        // oldWidth.
                        pixels[y * oldWidth + x] = 0xff000000;
                    } else {
                        pixels[y * oldWidth + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(oldWidth, oldHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, oldWidth, 0, 0, oldWidth, oldHeight);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Null is returned both for empty content and for content the encoder rejects.
        return null;
    }
}
