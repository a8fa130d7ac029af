/*
 * Packs an installed app into a .xpk zip in the backup directory, and lists installed non-system
 * apps as AppInfo records. exportXpk writes four things in order: the APK at closedReason, a
 * generated manifest.xml, the app icon as icon.png, then the data folder under external storage
 * named by downloadUrl. An exception stops the later steps and yields false. An icon failure
 * reported through the listener also yields false but does not stop the folder step.
 */
package com.syrimex.market.feature.xpk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;

import com.syrimex.market.AppDirs;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.util.PackageUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import me.evdanor.sketch.Sketch;
import me.evdanor.sketch.request.CancelCause;
import me.evdanor.sketch.request.ErrorCause;
import me.evdanor.sketch.request.RequestHelper;
import me.evdanor.sketch.request.LoadRequest;
import me.evdanor.sketch.request.LoadListener;
import me.evdanor.sketch.request.LoadResult;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class XpkExporter {
    public static boolean exportXpk(final Context context, AppInfo appInfo) {
        // A one-element array is used because the anonymous LoadListener can only capture
        // effectively final locals. It starts true, and any failed step sets it false.
        final boolean[] isSuccessArray = new boolean[]{true};

        ByteArrayInputStream manifestInputStream = null;
        try {
            File backupDir = AppDirs.getBackupDir(context);
            // With category pkg.name and categoryId 42 the archive is pkg.name.42.xpk. A file
            // already there is deleted first, so entries are not added to an old archive.
            File zipFile = new File(backupDir, String.format(Locale.US, "%s.%d.xpk",
                    appInfo.category, appInfo.categoryId));
            if (zipFile.exists()) {
                zipFile.delete();
            }
            final ZipFile zip = new ZipFile(zipFile);
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);// 压缩方式
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);// 压缩级别

            // closedReason is taken as the path of the APK to pack.
            File apkFile = new File(appInfo.closedReason);
            ArrayList<File> sourceFileList = new ArrayList<File>();
            sourceFileList.add(apkFile);

            // 第一步：把安装包写入到压缩文件
            // ZipFile.addFiles throws ZipException on a bad list, a busy archive or a split archive;
            // the outer catch turns that into a false result, and the APK is then not written.
            zip.addFiles(sourceFileList, parameters);

            /*
             * 第二步：生成manifest.xml文件，然后写入到压缩文件根目录下
             */
            Document document = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder()
                    .newDocument();
            // 添加根元素
            Element XPKElement = document.createElement("xpk");
            document.appendChild(XPKElement);

            // The data element records the folder's name from category and its size from fileSize.
            // Its destination path is the external storage root plus downloadUrl, the same folder
            // step four adds.
            Element dataElement = document.createElement("data");
            dataElement.setAttribute("name", appInfo.category);
            dataElement.setAttribute("size", "" + appInfo.fileSize);
            Element directoryElement = document.createElement("directory");
            directoryElement.appendChild(document.createTextNode("true"));
            dataElement.appendChild(directoryElement);
            Element destinationElement = document.createElement("destination");
            destinationElement.appendChild(document.createTextNode(Environment.getExternalStorageDirectory() + "/" + appInfo.downloadUrl));
            dataElement.appendChild(destinationElement);
            XPKElement.appendChild(dataElement);

            // apkinfo carries sizeBytes, packageName as label, developerName as versionName,
            // categoryId as versionCode and category as package, the same pairing
            // PackageFileFilter reads back.
            Element apkInfoElement = document.createElement("apkinfo");
            apkInfoElement.setAttribute("size", "" + appInfo.sizeBytes);
            Element labelElement = document.createElement("label");
            // The CDATA node only passes its text through. The label is added as a plain text
            // node, so the transformer escapes it rather than writing a CDATA section.
            labelElement.appendChild(document.createTextNode(document.createCDATASection(appInfo.packageName).getData()));
            apkInfoElement.appendChild(labelElement);
            Element versionNameElement = document.createElement("versionName");
            versionNameElement.appendChild(document.createTextNode(appInfo.developerName));
            apkInfoElement.appendChild(versionNameElement);
            Element versionCodeElement = document.createElement("versionCode");
            versionCodeElement.appendChild(document.createTextNode("" + appInfo.categoryId));
            apkInfoElement.appendChild(versionCodeElement);
            Element packageElement = document.createElement("package");
            packageElement.appendChild(document.createTextNode(appInfo.category));
            apkInfoElement.appendChild(packageElement);
            XPKElement.appendChild(apkInfoElement);

            Source xmlSource = new DOMSource(document);
            StringWriter stringWriter = new StringWriter();
            Result result = new StreamResult(stringWriter);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // These literal keys are the standard indent and encoding output properties, so the
            // manifest is indented and declares utf-8.
            transformer.setOutputProperty("indent", "yes");
            transformer.setOutputProperty("encoding", "utf-8");
            transformer.transform(xmlSource, result);

            ZipParameters manifestParameters = new ZipParameters();
            // 压缩算法
            manifestParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            // manifest.xml文件名
            manifestParameters.setFileNameInZip("manifest.xml");
            // Marking the source as an external stream lets zip4j take the entry name from
            // setFileNameInZip rather than from a file on disk.
            manifestParameters.setSourceExternalStream(true);
            // 把manifest.xml写入到压缩文件
            manifestInputStream = new ByteArrayInputStream(stringWriter.getBuffer().toString().getBytes());
            zip.addStream(manifestInputStream, manifestParameters);

            // 第三步：加载图标并写入到压缩文件
            Sketch sketch = Sketch.with(context);
            LoadListener listener = new LoadListener() {
                @Override
                public final void onError(ErrorCause cause) {
                    // A failed icon load clears the flag but throws nothing, so the data folder is
                    // still added.
                    isSuccessArray[0] = false;
                }

                @Override
                public final void onCanceled(CancelCause cause) {
                }

                @Override
                public final void onStarted() {
                }

                @Override
                public final void onCompleted(LoadResult result) {
                    ZipParameters iconParameters = new ZipParameters();
                    // 压缩算法
                    iconParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                    // 图标文件名
                    iconParameters.setFileNameInZip("icon.png");
                    iconParameters.setSourceExternalStream(true);
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // The bitmap is re-encoded as PNG. The quality value 100 has no effect on PNG,
                    // which is lossless.
                    result.bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    final ByteArrayInputStream iconInputStream = new ByteArrayInputStream(outputStream.toByteArray());
                    try {
                        zip.addStream(iconInputStream, iconParameters);
                    } catch (ZipException e) {
                        e.printStackTrace();
                        isSuccessArray[0] = false;
                    } finally {
                        try {
                            iconInputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            LoadRequest task = RequestHelper.newLoadRequest(sketch, Sketch.createAppIconUri(appInfo.category, appInfo.categoryId));
            task.listener = listener;
            // The request is marked synchronous, so the load runs as part of start. The flag read
            // at return relies on the listener having reported by then.
            task.synchronous = true;
            task.start();

            // 第四步：把数据目录写入到压缩文件
            final ZipParameters dataParameters = new ZipParameters();
            dataParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);// 压缩方式
            dataParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);// 压缩级别
            // 文件夹路径不允许为空
            final String folderToAdd = Environment.getExternalStorageDirectory() + File.separator + appInfo.downloadUrl;
            // ZipFile.addFolder checks that the path is set and names a readable folder and that
            // the archive is not split; if a check fails, the export stops here. The APK,
            // manifest and icon already written stay in the archive.
            zip.addFolder(folderToAdd, dataParameters);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the APK, manifest or folder step, including a failed directory
            // lookup or XML build, lands here and makes the result false.
            isSuccessArray[0] = false;
        } finally {
            try {
                manifestInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isSuccessArray[0];
    }

    /**
     * 列出已安装的应用
     *
     * @return null：一个都没有
     */
    public static List<AppInfo> listInstalledApps(Context context) {
        List<AppInfo> results = new LinkedList<>();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        if (packageInfoList != null) {
            for (PackageInfo packageInfo : packageInfoList) {
                if (PackageUtil.isSystemApp(packageInfo.applicationInfo)) {
                    continue;
                }

                // Apps for which PackageUtil yields no AppInfo, or one missing packageName or
                // category, are left out.
                AppInfo appInfo = PackageUtil.getAppInfo(context, packageInfo.applicationInfo);
                if (appInfo != null && appInfo.packageName != null && appInfo.category != null) {
                    PackageUtil.fillSize(appInfo);
                    // isExpanded is set only when fillSize leaves a positive fileSize.
                    appInfo.isExpanded = appInfo.fileSize > 0;
                    results.add(appInfo);
                }
            }
        }
        return results.size() > 0 ? results : null;
    }
}
