/*
 * Adapts a SelroVanRequest description into a Volley request: the config supplies the method, the
 * URL, an optional Host override, the parameters or a raw body, the owner whose lifecycle gates
 * delivery, the parser and the listener. Volley calls getHeaders, getBody and getBodyContentType
 * to send the request. It then calls parseNetworkResponse on a network thread, which turns the
 * bytes into T through config.decodeAndParse. Finally deliverResponse or deliverError hands the
 * result to config.listener. paramLog and extraHeaders are built lazily on first use and reused
 * across retries. Failures in parsing or in the listener are reported to Umeng analytics and
 * turned into errors instead of being thrown.
 */
package com.syrimex.market.net.http;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.syrimex.market.AppInitializer;
import com.syrimex.market.feature.debug.DeveloperOptions;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.util.JsonFormatUtil;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.StackTraceUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Responses and errors are dropped once the config owner is destroyed or the request is canceled.
 */
public final class ApiRequest<T> extends RetryingRequest<T> {
    /**
     * Request description shared by every callback; its owner state and listener are read at
     * delivery time.
     */
    private SelroVanRequest<T> config;
    /**
     * Form parameters as a name-to-value map, built once by getParams; stays null when there are
     * no parameters.
     */
    private Map<String, String> extraHeaders;
    /**
     * Debug text of the parameters or of the body size, built on the first getBody call in debug
     * builds and reused by the later log lines; null until then.
     */
    private String paramLog;

    /**
     * Method and URL come from the config; the retry policy and caching are set by
     * RetryingRequest.
     */
    public ApiRequest(SelroVanRequest<T> config) {
        super(config.httpMethod, config.url);
        this.config = config;
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        if (config.host != null) {
            // A new map is needed because Volley's base getHeaders returns an immutable empty map;
            // putting Host last makes it override any Host already in the copy.
            Map<String, String> headers = new HashMap<String, String>();
            headers.putAll(super.getHeaders());
            headers.put("Host", config.host);
            return headers;
        } else {
            return super.getHeaders();
        }
    }

    @Override
    public final Priority getPriority() {
        // Volley's queue takes higher-priority requests first, so these go ahead of NORMAL and LOW
        // requests waiting at the same time.
        return Request.Priority.HIGH;
    }

    /**
     * Log label: the URL alone, or the URL followed by " -> " and the Host override when one is
     * set; a null or empty host gives the URL alone.
     */
    private String describeRequest() {
        String host = config.host;
        if (!TextUtils.isEmpty(host)) {
            return config.url + " -> " + host;
        } else {
            return config.url;
        }
    }

    @Override
    public final byte[] getBody() throws AuthFailureError {
        RequestBody requestBody = config.requestBody;
        // A raw body wins only when it has bytes and a content type; otherwise Volley's base
        // getBody encodes getParams() as a form body, which is null when getParams returns null.
        boolean useBody = requestBody != null && requestBody.hasBody();
        byte[] body = useBody ? requestBody.body : super.getBody();

        if (AppInitializer.debugFlag) {
            // The description is built once, so retries reuse it instead of rebuilding it.
            if (paramLog == null) {
                if (useBody) {
                    paramLog = "bytes length " + body.length;
                } else {
                    if (config.requestParams != null && config.requestParams.size() > 0) {
                        // With the developer option on, pairs go one per line and a value named
                        // "param" is pretty-printed as JSON; otherwise they are joined like a
                        // query string, e.g. (a,1),(b,2) gives a=1&b=2.
                        boolean formatRequestLog = DeveloperOptions.getBooleanOption(config.appContext, "KEY_FORMAT_REQUEST_LOG");

                        StringBuilder logBuilder = new StringBuilder();
                        for (NameValuePair pair : config.requestParams) {
                            if (logBuilder.length() > 0) {
                                logBuilder.append(formatRequestLog ? "\n" : "&");
                            }
                            logBuilder.append(pair.name);
                            logBuilder.append("=");
                            if (formatRequestLog && "param".equals(pair.name)) {
                                logBuilder.append(JsonFormatUtil.format(pair.value));
                            } else {
                                logBuilder.append(pair.value);
                            }
                        }
                        paramLog = logBuilder.toString();
                    } else {
                        paramLog = "No param";
                    }
                }

            }
            Logger.debug("SelroVanApiRequest", String.format("%s - %s - %s\n%s",
                    config.getClass().getSimpleName(), config.getOwnerName(), describeRequest(), paramLog));
        }

        return body;
    }

    @Override
    protected final Map<String, String> getParams() throws AuthFailureError {
        // The map is built once. Duplicate names keep the last value, pairs with a null name are
        // dropped and null values become empty strings, e.g. [(a,1),(a,2),(null,x),(b,null)] gives
        // {a=2, b=}. Order is not kept, since HashMap is unordered.
        if (extraHeaders == null) {
            final List<NameValuePair> formParams = config.requestParams;
            if (formParams != null && formParams.size() > 0) {
                extraHeaders = new HashMap<String, String>();
                for (NameValuePair pair : formParams) {
                    if (pair.name == null) {
                        continue;
                    }
                    String value = pair.value;
                    if (value == null) {
                        value = "";
                    }
                    extraHeaders.put(pair.name, value);
                }
            }
        }
        // Null when there are no parameters; Volley then sends no form body.
        return extraHeaders;
    }

    @Override
    public final String getBodyContentType() {
        final RequestBody requestBody = config.requestBody;
        // A raw body whose type equals the bare form type also gets UTF-8 appended below, the same
        // as the parameter path; UTF-8 matches Volley's default parameter encoding.
        final String contentType = requestBody != null && requestBody.hasBody() ? requestBody.contentType
                : "application/x-www-form-urlencoded; charset=";
        if ("application/x-www-form-urlencoded; charset=".equals(contentType)) {
            return contentType + "UTF-8";
        } else {
            return contentType;
        }
    }

    @Override
    protected final void deliverResponse(T response) {
        // Nothing is delivered once the owner is destroyed or the request is canceled.
        if (config.isOwnerDestroyed() || isCanceled()) {
            return;
        }
        // Volley calls this on the main thread by default. If the listener's onSuccess throws, the
        // error is reported and routed through deliverError, so the same listener can get onError
        // after a failed onSuccess.
        try {
            ResponseListener<T> listener = config.listener;
            if (listener != null) {
                listener.onSuccess(response);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            MobclickAgent.reportError(config.appContext, config.newError(throwable, "deliverResponse"));
            deliverError(new VolleyError(throwable));
        }
    }

    @Override
    public final void deliverError(VolleyError volleyError) {
        // The warning is logged even when delivery below is suppressed, so canceled and overdue
        // requests still show in debug logs.
        if (AppInitializer.debugFlag) {
            String stackTrace = StackTraceUtil.stackTraceToString(volleyError);
            Logger.warn("SelroVanApiRequest", String.format("%s - %s - %s\n%s\n%s",
                    config.getClass().getSimpleName(), config.getOwnerName(), describeRequest(), paramLog, stackTrace));
        }

        // Errors are passed on only while the owner lives and the request is not canceled, and
        // never for the OverdueException marker from parseNetworkResponse; a null error still
        // passes this test.
        if (!config.isOwnerDestroyed() && !isCanceled() && (volleyError == null || !(volleyError.getCause() instanceof OverdueException))) {
            super.deliverError(volleyError);
            try {
                ResponseListener<T> listener = config.listener;
                if (listener != null) {
                    // RequestError wraps the Volley error with the app context; if onError throws,
                    // the failure is reported and swallowed, since there is no further error path.
                    listener.onError(new RequestError(config.appContext, volleyError));
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                MobclickAgent.reportError(config.appContext, config.newError(throwable, "deliverError"));
            }
        }
    }

    @Override
    protected final Response<T> parseNetworkResponse(NetworkResponse networkResponse) {
        // This check runs on the network thread after the bytes arrive, so a request canceled or
        // left without an owner while in flight skips parsing entirely.
        if (config.isOwnerDestroyed() || isCanceled()) {
            if (AppInitializer.debugFlag) {
                String reason = config.isOwnerDestroyed() ? "Overdue" : "Canceled";
                Logger.warn("SelroVanApiRequest", String.format("%s - %s - %s\n%s\n%s",
                        config.getClass().getSimpleName(), config.getOwnerName(), describeRequest(), paramLog, reason));
            }
            // The OverdueException cause tells deliverError() to stay silent for this response.
            return Response.error(new VolleyError(new OverdueException()));
        }

        String jsonString = null;
        // Empty or missing bytes leave jsonString null, and decodeAndParse receives that null. The
        // charset comes from the Content-Type header, and Volley defaults it to ISO-8859-1 when
        // none is named; an unsupported charset falls back to the platform default.
        if (networkResponse.data != null && networkResponse.data.length > 0) {
            try {
                jsonString = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
            } catch (UnsupportedEncodingException e) {
                jsonString = new String(networkResponse.data);
            }
        }

        if (AppInitializer.debugFlag) {
            boolean formatRequestLog = DeveloperOptions.getBooleanOption(config.appContext, "KEY_FORMAT_REQUEST_LOG");
            String logOfJsonString = formatRequestLog ? JsonFormatUtil.format(jsonString) : jsonString;
            Logger.info("SelroVanApiRequest", String.format("%s - %s - %s\n%s\n%s",
                    config.getClass().getSimpleName(), config.getOwnerName(), describeRequest(), paramLog, logOfJsonString));
        }

        T parsedResponse;
        // Cache headers are attached, but with caching turned off in RetryingRequest Volley does
        // not store the entry. Any parse failure is reported and becomes an error response, which
        // reaches the listener through deliverError.
        try {
            parsedResponse = config.decodeAndParse(jsonString);
            return Response.success(parsedResponse, HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            MobclickAgent.reportError(config.appContext, config.newError(throwable, "parseNetworkResponse"));
            return Response.error(new VolleyError(throwable));
        }
    }
}
