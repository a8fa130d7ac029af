/*
 * In this stub, with() creates the single instance on its first call, and the constructor runs the
 * initializer class named in the manifest meta-data. The bounded load runs on the calling thread,
 * and a memory-cache hit returns at once. Otherwise the bitmap comes from the decode helpers, else
 * from drawable or app-icon handling, else from fetch. fetch takes net URIs from the disk cache or
 * downloads them unless downloads are paused, and reads files, content and assets. Decoding
 * samples by powers of two and tries a pooled bitmap first; the result is processed, shaped and
 * memory-cached.
 */
package me.evdanor.sketch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.evdanor.sketch.request.ErrorCause;
import me.evdanor.sketch.request.ImageFrom;
import me.evdanor.sketch.request.RequestLevel;
import me.evdanor.sketch.request.UriScheme;
import me.evdanor.sketch.request.DisplayOptions;
import me.evdanor.sketch.request.DownloadRequest;
import me.evdanor.sketch.request.DownloadListener;
import me.evdanor.sketch.request.DownloadOptions;
import me.evdanor.sketch.request.LoadRequest;
import me.evdanor.sketch.request.LoadListener;

/**
 * Stand-in for the image loader library's loader (me.evdanor.sketch.Sketch): one instance per process.
 * Loads http(s) URLs (through HttpURLConnection and a disk cache), file paths, content URIs,
 * assets, drawable resources and installed apps' icons, decodes them with BitmapFactory and keeps
 * the results in a memory cache. Written from this project's callers.
 */
public class Sketch {
    private static Sketch instance;

    /** The configuration. */
    public final Configuration configuration;
    final Handler main = new Handler(Looper.getMainLooper());
    final ExecutorService executor = Executors.newFixedThreadPool(3);

    private Sketch(Context context) {
        configuration = new Configuration(context);
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String hook = info.metaData != null ? info.metaData.getString("SKETCH_INITIALIZER") : null;
            if (hook != null) {
                ((Initializer) Class.forName(hook).newInstance()).onInitialize(context, configuration);
            }
        } catch (Exception ex) {
            SLog.log(SLogType.BASE, "Configuration", "no initializer. %s", ex);
        }
    }

    public static synchronized Sketch with(Context context) {
        if (instance == null) {
            instance = new Sketch(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** A download-only request (into the disk cache). */
    public DownloadRequest download(String uri, DownloadListener listener) {
        return new DownloadRequest(this, uri, listener);
    }

    /** A request that decodes uri to a Bitmap. */
    public LoadRequest load(String uri, LoadListener listener) {
        return new LoadRequest(this, uri, listener);
    }

    public LoadRequest loadImage(String uri, LoadListener listener) {
        return new LoadRequest(this, uri, listener);
    }

    /** The URI of an installed app's icon. */
    public static String createAppIconUri(String packageName, int versionCode) {
        return UriScheme.APP_ICON.createUri(packageName + "/" + versionCode);
    }

    /** Thrown by the loading steps with the cause to report. */
    public static class LoadException extends Exception {
        public final ErrorCause cause;

        public LoadException(ErrorCause cause, Throwable reason) {
            super(cause.name(), reason);
            this.cause = cause;
        }
    }

    /** Result of a fetch: a cached or local file, or bytes. */
    public static class Source {
        public File file;
        public byte[] bytes;
        public ImageFrom from;
    }

    public Context context() {
        return configuration.context;
    }

    public void post(Runnable task) {
        main.post(task);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /** Fetches the encoded image of a net, file, content or asset URI. */
    public Source fetch(String uri, DownloadOptions options, boolean keepOutOfCache) throws LoadException {
        UriScheme scheme = UriScheme.valueOfUri(uri);
        if (scheme == null) {
            throw new LoadException(ErrorCause.URI_INVALID, null);
        }
        Source source = new Source();
        try {
            switch (scheme) {
                case NET: {
                    File cached = configuration.diskCache.get(uri);
                    if (cached != null) {
                        source.file = cached;
                        source.from = ImageFrom.DISK_CACHE;
                        return source;
                    }
                    if (configuration.pauseDownload && (options == null || options.level != RequestLevel.NET)) {
                        throw new LoadException(ErrorCause.DOWNLOAD_PAUSED, null);
                    }
                    byte[] bytes = download(uri);
                    source.from = ImageFrom.NETWORK;
                    if (!keepOutOfCache) {
                        source.file = configuration.diskCache.put(uri, bytes);
                    }
                    if (source.file == null) {
                        source.bytes = bytes;
                    }
                    return source;
                }
                case FILE:
                    source.file = new File(uri.startsWith("file://") ? uri.substring(7) : uri);
                    if (!source.file.exists()) {
                        throw new LoadException(ErrorCause.URI_INVALID, null);
                    }
                    source.from = ImageFrom.LOCAL;
                    return source;
                case CONTENT:
                    source.bytes = read(context().getContentResolver().openInputStream(android.net.Uri.parse(uri)));
                    source.from = ImageFrom.LOCAL;
                    return source;
                case ASSET:
                    source.bytes = read(context().getAssets().open(scheme.content(uri)));
                    source.from = ImageFrom.LOCAL;
                    return source;
                default:
                    throw new LoadException(ErrorCause.URI_INVALID, null);
            }
        } catch (IOException ex) {
            throw new LoadException(scheme == UriScheme.NET ? ErrorCause.DOWNLOAD_FAIL : ErrorCause.URI_INVALID, ex);
        }
    }

    private static byte[] download(String uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(20000);
        connection.setInstanceFollowRedirects(true);
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + uri);
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("no stream");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Memory-cache key of a decode. */
    public static String key(String uri, DisplayOptions options, int maxWidth, int maxHeight) {
        StringBuilder key = new StringBuilder(uri).append('@').append(maxWidth).append('x').append(maxHeight);
        if (options != null) {
            key.append(options.config);
            if (options.imageProcessor != null) {
                key.append('|').append(options.imageProcessor.key());
            }
            if (options.imageShaper != null) {
                key.append('|').append(options.imageShaper.key());
            }
        }
        return key.toString();
    }

    /**
     * Loads uri as a Bitmap no larger than maxWidth x maxHeight (0 = no bound), processed and shaped
     * as options say. Runs on the calling thread.
     */
    public Bitmap load(String uri, DisplayOptions options, int maxWidth, int maxHeight, ImageFrom[] from) throws LoadException {
        String key = key(uri, options, maxWidth, maxHeight);
        Bitmap cached = configuration.memoryCache.get(key);
        if (cached != null && !cached.isRecycled()) {
            from[0] = ImageFrom.MEMORY_CACHE;
            return cached;
        }
        UriScheme scheme = UriScheme.valueOfUri(uri);
        if (scheme == null) {
            throw new LoadException(ErrorCause.URI_INVALID, null);
        }
        Bitmap.Config config = options != null && options.config != null ? options.config : Bitmap.Config.ARGB_8888;
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = config;
        Bitmap bitmap = null;
        for (Object helper : configuration.decoder.decodeHelpers) {
            if (helper instanceof me.evdanor.sketch.decode.ImageDecoder.DecodeHelper) {
                bitmap = ((me.evdanor.sketch.decode.ImageDecoder.DecodeHelper) helper).decode(context(), uri, decodeOptions);
                if (bitmap != null) {
                    from[0] = ImageFrom.LOCAL;
                    break;
                }
            }
        }
        if (bitmap == null && scheme == UriScheme.DRAWABLE) {
            int resId;
            try {
                resId = Integer.parseInt(scheme.content(uri));
            } catch (NumberFormatException ex) {
                throw new LoadException(ErrorCause.URI_INVALID, ex);
            }
            bitmap = BitmapFactory.decodeResource(context().getResources(), resId, decodeOptions);
            if (bitmap == null) {
                bitmap = draw(context().getResources().getDrawable(resId, null), config);
            }
            from[0] = ImageFrom.LOCAL;
        } else if (bitmap == null && scheme == UriScheme.APP_ICON) {
            String content = scheme.content(uri);
            String packageName = content.contains("/") ? content.substring(0, content.lastIndexOf('/')) : content;
            try {
                // The icon the package manager holds for the package, else the one its
                // ApplicationInfo names (the manifest's).
                PackageManager pm = context().getPackageManager();
                Drawable icon;
                try {
                    icon = pm.getApplicationIcon(packageName);
                } catch (PackageManager.NameNotFoundException noneHeld) {
                    icon = null;
                }
                bitmap = draw(icon != null ? icon : pm.getApplicationInfo(packageName, 0).loadIcon(pm), config);
            } catch (PackageManager.NameNotFoundException ex) {
                throw new LoadException(ErrorCause.URI_INVALID, ex);
            }
            from[0] = ImageFrom.LOCAL;
        } else if (bitmap == null) {
            Source source = fetch(uri, options, false);
            from[0] = source.from;
            bitmap = decode(source, decodeOptions, maxWidth, maxHeight);
        }
        if (bitmap == null) {
            throw new LoadException(ErrorCause.DECODE_FAIL, null);
        }
        bitmap = transform(bitmap, options);
        configuration.memoryCache.put(key, bitmap);
        return bitmap;
    }

    private Bitmap decode(Source source, BitmapFactory.Options options, int maxWidth, int maxHeight) {
        options.inJustDecodeBounds = true;
        decodeWith(source, options);
        options.inJustDecodeBounds = false;
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (maxWidth > 0 && maxHeight > 0
                && (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        int width = (options.outWidth + sample - 1) / sample;
        int height = (options.outHeight + sample - 1) / sample;
        int bytesPerPixel = options.inPreferredConfig == Bitmap.Config.RGB_565 ? 2 : 4;
        Bitmap reusable = configuration.bitmapPool.take((long) width * height * bytesPerPixel, options.inPreferredConfig);
        if (reusable != null) {
            options.inMutable = true;
            options.inBitmap = reusable;
            try {
                Bitmap bitmap = decodeWith(source, options);
                if (bitmap != null) {
                    return bitmap;
                }
            } catch (IllegalArgumentException ex) {
                // The pooled bitmap does not fit this image: decode into a new one.
            }
            options.inBitmap = null;
        }
        return decodeWith(source, options);
    }

    private static Bitmap decodeWith(Source source, BitmapFactory.Options options) {
        // A file is read whole and decoded from its bytes (read once for both decode passes).
        if (source.bytes == null && source.file != null) {
            try {
                source.bytes = java.nio.file.Files.readAllBytes(source.file.toPath());
            } catch (IOException ex) {
                return null;
            }
        }
        return BitmapFactory.decodeByteArray(source.bytes, 0, source.bytes.length, options);
    }

    private Bitmap transform(Bitmap bitmap, DisplayOptions options) {
        if (options == null) {
            return bitmap;
        }
        if (options.imageProcessor != null) {
            Bitmap processed = options.imageProcessor.process(bitmap);
            if (processed != null && processed != bitmap) {
                configuration.bitmapPool.put(bitmap);
                bitmap = processed;
            }
        }
        if (options.imageShaper != null) {
            Bitmap shaped = options.imageShaper.shape(bitmap);
            if (shaped != bitmap) {
                configuration.bitmapPool.put(bitmap);
                bitmap = shaped;
            }
        }
        return bitmap;
    }

    private static Bitmap draw(Drawable drawable, Bitmap.Config config) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, config == Bitmap.Config.RGB_565 ? config : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
