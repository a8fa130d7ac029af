/*
 * Turns a request failure into a user-facing message and a numeric error code, and triggers side
 * effects by failure kind. The throwable constructor works in three stages. An HTTP response with
 * a non-200 status returns early. A NoConnectionError or a bare VolleyError is replaced by its
 * cause. Then an instanceof chain picks the code, where order matters because a subtype must be
 * tested before its supertype. Some branches also refresh DnsCache, send a stat event or report to
 * the analytics SDK, and the message is later shown as a toast or in a HintView.
 */
package com.syrimex.market.net;

import android.content.Context;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.syrimex.market.R;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.net.dns.DnsCache;
import com.syrimex.market.net.http.ResponseErrorException;
import com.syrimex.market.util.DeviceUtil;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.HintView;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

public final class RequestError {
    private Throwable cause;
    public String message;
    /**
     * 18 is the unknown-error code. It stays for the message-only constructor and for any
     * throwable the chain does not recognise.
     */
    private int errorCode = 18;

    public RequestError(Context context, Throwable throwable) {
        this.cause = throwable;

        Throwable cause = this.cause;
        if (cause instanceof VolleyError) {
            VolleyError volleyError = (VolleyError) cause;
            // Any response whose status is not 200 lands here; for example, a 503 gives code 4 and
            // a message formatted with 503. DNS is refreshed and the status is sent with a stat
            // event before returning, so no later branch runs.
            if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode != HttpURLConnection.HTTP_OK) {
                this.errorCode = 4;
                this.message = String.format(Locale.US, context.getString(R.string.requestError_apiStatusCodeException), volleyError.networkResponse.statusCode);

                DnsCache.refresh(context);

                StatFactory.createActionEvent(cause.getMessage(),
                        DeviceUtil.getGuid(context))
                        .setStatusCode(volleyError.networkResponse.statusCode).send(context);
                return;
            }
        }

        // ApiRequest hands a parse failure on wrapped in a plain VolleyError: its cause decides.
        if ((cause instanceof NoConnectionError || cause instanceof VolleyError && cause.getClass() == VolleyError.class)
                && cause.getCause() != null) {
            cause = cause.getCause();
        }

        if (cause instanceof SSLHandshakeException) {
            String causeMessage = cause.getMessage();
            // && binds tighter than ||, so this matches "Certificate expired" alone, or all three
            // of the other phrases together. Every other handshake failure gets code 21.
            if (causeMessage != null && (causeMessage.contains("Certificate expired") || causeMessage.contains("Could not validate certificate") && causeMessage.contains("current time") && causeMessage.contains("validation time"))) {
                // 证书过期
                this.errorCode = 20;
                this.message = context.getString(R.string.requestError_httpsCertificateExpired);
                MobclickAgent.reportError(context, cause);
            } else {
                // 其它
                this.message = context.getString(R.string.requestError_httpsHandshakeFailed);
                this.errorCode = 21;
                MobclickAgent.reportError(context, cause);
            }
        } else if (cause instanceof NoConnectionError || cause instanceof UnknownHostException || cause instanceof SocketException) {
            String causeMessage = cause.getMessage();
            // The phrases are tested in order, so a message containing both gets 19. A null
            // message falls through to code 1 without being reported.
            if (causeMessage != null && causeMessage.contains("Permission denied")) {
                this.errorCode = 19;
                this.message = String.format(context.getString(R.string.requestError_connectRefused), context.getString(R.string.app_name));
            } else if (causeMessage != null && causeMessage.contains("Connection refused")) {
                this.errorCode = 3;
                this.message = context.getString(R.string.requestError_connectFailed);
                MobclickAgent.reportError(context, cause);
            } else {
                this.errorCode = 1;
                this.message = context.getString(R.string.requestError_netUnavailable);
            }
        } else if (cause instanceof TimeoutError || cause instanceof SocketTimeoutException) {
            // Volley's TimeoutError and a raw SocketTimeoutException are treated alike: code 2, a
            // DNS refresh and a stat event with status code 0.
            this.errorCode = 2;
            this.message = context.getString(R.string.requestError_netTimeout);

            DnsCache.refresh(context);

            StatFactory.createActionEvent(cause.getMessage(),
                    DeviceUtil.getGuid(context))
                    .setStatusCode(0).send(context);
        } else if (cause instanceof JSONException) {
            this.errorCode = 9;
            this.message = context.getString(R.string.requestError_parseJsonException);
        } else if (cause instanceof ServerError) {
            this.errorCode = 8;
            this.message = context.getString(R.string.requestError_serverError);
        } else if (cause instanceof ParseError) {
            this.errorCode = 16;
            this.message = context.getString(R.string.requestError_parseError);
        } else if (cause instanceof AuthFailureError) {
            this.errorCode = 7;
            this.message = context.getString(R.string.requestError_autoFailureError);
        } else if (cause instanceof NetworkError) {
            // NoConnectionError is a NetworkError subclass but is already taken by the connection
            // branch above, so only other network errors get code 5.
            this.errorCode = 5;
            this.message = context.getString(R.string.requestError_netError);
        } else if (cause instanceof ResponseErrorException) {
            ResponseErrorException error = (ResponseErrorException) cause;
            // The code and message are copied from the exception unchanged instead of coming from
            // string resources.
            this.errorCode = error.errorCode;
            this.message = error.getMessage();
        } else {
            this.errorCode = 18;
            // cause is null here only when the constructor got null. The suffix is then empty;
            // otherwise it is ": " plus the simple class name, for example ": IOException".
            this.message = String.format(context.getString(R.string.requestError_unknown),
                    cause != null ? ": " + cause.getClass().getSimpleName() : "");

            DnsCache.refresh(context);

            StatFactory.createActionEvent(cause != null ? cause.getMessage() : "",
                    DeviceUtil.getGuid(context))
                    .setStatusCode(0).send(context);

            MobclickAgent.reportError(context, cause);
        }
    }

    /**
     * errorCode stays 18 and cause stays unset; only message is filled.
     */
    public RequestError(String message) {
        this.message = message;
    }

    public final void showMessage(Context context) {
        ToastUtils.show(context, this.message);
    }

    public final void bindHintView(HintView hintView, View.OnClickListener clickRetryListener) {
        HintView.ErrorBuilder builder = hintView.newErrorBuilder(clickRetryListener);
        builder.title = this.message;
        builder.show();
    }
}
