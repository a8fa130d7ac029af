/*
 * Runs an embedded NanoHTTPD web server that answers any request with one configured file as a
 * downloadable attachment. serve fires an optional listener and then hands off to serverFile,
 * which checks the path and either returns 404 or calls serveFile. serveFile builds the streamed
 * response through newFixedFileResponse and turns read failures into 403. The file path and the
 * download name are fixed at construction, so every client receives the same file whatever URI it
 * asks for.
 */
package com.selrovan.anyshare.AnyShareWebService;

import android.text.TextUtils;

import com.selrovan.anyshare.ShareConstant;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

public class NanoHTTPServer extends NanoHTTPD {
    private String filePath;
    private String fileName;

    /**
     * fileName is only the name offered to the downloader; filePath is what is read from disk.
     */
    public NanoHTTPServer(String filePath, String fileName) {
        super(ShareConstant.WEB_SERVER_PORT);
        this.filePath = filePath;
        this.fileName = fileName;
    }

    private NanoHTTPServer(int port, String filePath, String fileName) {
        super(port);
        this.filePath = filePath;
        this.fileName = fileName;
    }

    /**
     * Notifies the listener and serves the configured file for every request.
     *
     * @param session The HTTP session
     * @return HTTP response, see class Response for details
     */
    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> headers = session.getHeaders();
        Map<String, String> parms = session.getParms();

        // The listener is notified once per request, before the file is checked, so it fires even
        // when the reply is 404.
        if(onHttpServerResponseListener != null) {
            onHttpServerResponseListener.onHttpServerResponse();
        }

        return serverFile(headers, parms);
    }


    private OnHttpServerResponseListener onHttpServerResponseListener;

    public void setOnHttpServerResponseListener(OnHttpServerResponseListener onHttpServerResponseListener) {
        this.onHttpServerResponseListener = onHttpServerResponseListener;
    }

    private Response serverFile(Map<String, String> headers, Map<String, String> params) {
        // An empty path, a directory or a missing path each give 404. Any existing non-directory
        // is served with the Android package type, whatever its extension.
        if(TextUtils.isEmpty(filePath)) {
            return getNotFoundResponse();
        } else {
            File f = new File(filePath);

            if (!f.isDirectory()) {
                if (!f.exists()) {
                    return getNotFoundResponse();
                }
                return serveFile(f, "application/vnd.android.package-archive");
            }
            return getNotFoundResponse();
        }
    }

    /**
     * Serves the given file with the given MIME type.
     */
    private Response serveFile(File f, String mime) {
        Response res;
        try {
            // ETag is computed but not sent
            Integer.toHexString((f.getAbsolutePath() +
                    f.lastModified() + "" + f.length()).hashCode());

            long fileLen = f.length();

            // A FileNotFoundException from opening the stream is an IOException, so a file removed
            // after the exists check becomes 403, not 404.
            res = newFixedFileResponse(f, mime);
            res.addHeader("Content-Length", "" + fileLen);
        } catch (IOException ioe) {
            res = getForbiddenResponse("Reading file failed.");
        }

        return res;
    }

    private Response newFixedFileResponse(File file, String mime) throws FileNotFoundException {
        Response res;
        res = newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), file.length());

        // The attachment name comes from the fileName field, not from the file on disk.
        res.addHeader("Content-disposition", "attachment; filename=" + fileName);
        res.addHeader("Content-Description", "File Transfer");
        res.addHeader("Content-Transfer-Encoding", "binary");
        res.addHeader("Accept-Ranges", "bytes");
        return res;
    }

    /**
     * Returns a 403 HTTP response.
     */
    protected Response getForbiddenResponse(String s) {
        return newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain", "FORBIDDEN: " + s);
    }

    /**
     * Returns a 404 HTTP response.
     */
    protected Response getNotFoundResponse() {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Error 404, file not found.");
    }

    /**
     * Get MIME type from file name extension, if possible
     *
     * @param uri the string representing a stream URI, including
     *            the file name.
     * @return the MIME type, or application/octet-stream if unknown
     */
    public static String getMimeTypeForFile(String uri) {
        // Example: "dir/App.APK" is looked up as "apk" in NanoHTTPD's table. With no dot, or with
        // an unknown extension, the result is application/octet-stream. Only the last dot counts,
        // so "v1.2/readme" looks up "2/readme".
        String type = null;
        int dot = uri.lastIndexOf('.');
        if (dot >= 0) {
            type = mimeTypes().get(uri.substring(dot + 1).toLowerCase());
        }
        if (type == null) {
            type = "application/octet-stream";
        }
        return type;
    }

    public interface OnHttpServerResponseListener {
        void onHttpServerResponse();
    }
}
