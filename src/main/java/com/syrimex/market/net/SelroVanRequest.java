/*
 * The base class for market API calls. The constructor snapshots device and client values and the
 * base URL, and commitFor or commit2 dispatches the request. Dispatch first builds the parameter
 * list: fixed keys, developer extras, and a "param" JSON body made of fixed fields plus
 * RequestFieldWriter's reflective output. It appends that list to the URL for GET or body-carrying
 * requests, applies the host override and an optional DNS host swap, then enqueues an ApiRequest
 * tagged with the owner id. Subclasses supply parseResponse, and the transient @Ignored fields
 * hold plumbing state that never enters the body.
 */
package com.syrimex.market.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Request;
import com.google.gson.annotations.SerializedName;
import com.syrimex.market.AppInitializer;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.feature.debug.DeveloperOptions;
import com.syrimex.market.feature.debug.ExtraParamItem;
import com.syrimex.market.fragment.GetGpuTypeFragment;
import com.syrimex.market.net.dns.DnsCache;
import com.syrimex.market.net.http.ApiRequest;
import com.syrimex.market.net.http.NameValuePair;
import com.syrimex.market.net.http.RequestBody;
import com.syrimex.market.net.http.RequestQueueHolder;
import com.syrimex.market.util.DeviceUtil;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.NameAliasMapper;
import com.syrimex.market.util.ScreenUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SelroVanRequest<RESPONSE_OBJECT> {

    @Ignored
    public transient Context appContext;

    @Ignored
    protected transient String apiType;

    @Ignored
    public transient ResponseListener<RESPONSE_OBJECT> listener;

    @Ignored
    public transient RequestBody requestBody;

    @Ignored
    public transient String host;

    /**
     * Non-ignored fields like this one are written into the body by RequestFieldWriter under their
     * serialized names, together with any subclass fields.
     */
    @SerializedName("gpuType")
    private int gpuType;

    @SerializedName("imglevel")
    private int imageLevel;

    @SerializedName("clientVersionCode")
    private int clientVersionCode;

    @SerializedName("channel")
    private String channel;

    @SerializedName("clientTime")
    long clientTime;

    /**
     * Filled by buildUrl on each dispatch, and kept even when the values are not appended to the
     * URL.
     */
    @Ignored
    public transient List<NameValuePair> requestParams;

    @Ignored
    public transient int httpMethod;

    @Ignored
    private transient String className;

    /**
     * Held weakly so a pending request does not keep its owner reachable. A cleared referent
     * counts as destroyed.
     */
    @Ignored
    private transient WeakReference<RequestOwner> owner;

    @Ignored
    private transient String ownerName;

    @Ignored
    private transient String ownerId;

    /**
     * Starts as the base URL from construction time. buildUrl then rewrites it in place with the
     * query string and host changes.
     */
    @Ignored
    public transient String url;

    @Ignored
    private transient ApiRequest httpTask;

    @Ignored
    private transient boolean cancelled;

    public SelroVanRequest(Context context, String apiType, ResponseListener<RESPONSE_OBJECT> responseListener) {
        this.httpMethod = Request.Method.POST;//默认post
        this.imageLevel = 5;
        this.appContext = context.getApplicationContext();
        // The base URL is captured here, so developer option changes made after construction do
        // not affect this request.
        this.url = ApiUrls.getBaseUrl(context);
        this.apiType = apiType;
        this.listener = responseListener;

        this.className = this.getClass().getSimpleName();

        this.gpuType = GetGpuTypeFragment.getSavedGpuType(context);

        int majorVersionNumber = Build.VERSION.SDK_INT;
        boolean isHigherV17 = majorVersionNumber >= 17;
        double density = context.getResources().getDisplayMetrics().density;
        // Example: density 2.0 gives level 2 on API 17 or later and 5 before it. Density 3.0 gives
        // 3 or 6, and density 3.5 or more gives 4 or 7.
        if (density <= 2.5) {
            this.imageLevel = isHigherV17 ? 2 : 5;
        } else if (density > 2.5 && density < 3.5) {
            this.imageLevel = isHigherV17 ? 3 : 6;
        } else {
            this.imageLevel = isHigherV17 ? 4 : 7;
        }

        this.clientVersionCode = PrefsHelper.getInt2(context, null, "client.launch", 33030500);

        this.channel = AppInitializer.getChannel(context);

        this.clientTime = System.currentTimeMillis();

        if (this.listener != null) {
            // Gives the listener a reference back to this request. A listener object passed to a
            // later request is pointed at that one instead.
            this.listener.request = this;
        }
    }

    /**
     * Stores the owner's simple class name for error messages, and its id, which becomes the
     * ApiRequest tag, before dispatching.
     */
    public final SelroVanRequest<RESPONSE_OBJECT> commitFor(RequestOwner requestOwner) {
        this.ownerName = requestOwner.getClass().getSimpleName();
        this.ownerId = requestOwner.getOwnerId();
        this.owner = new WeakReference<RequestOwner>(requestOwner);

        this.dispatch();
        return this;
    }

    /**
     * Without an owner, ownerId stays null so the ApiRequest gets a null tag, and isOwnerDestroyed
     * always returns false.
     */
    public final SelroVanRequest<RESPONSE_OBJECT> commit2() {
        this.dispatch();
        return this;
    }

    private void dispatch() {
        if (this.appContext == null) {
            Logger.warn("SelroVanRequest", this.ownerName + " - " + this.className + " - Context is null");
            return;
        }

        // A JSON failure while building parameters is reported and delivered to the listener on
        // the main thread, and nothing is enqueued.
        try {
            this.buildUrl();
        } catch (JSONException e) {
            e.printStackTrace();
            MobclickAgent.reportError(this.appContext, this.newError(e, "realCommit"));
            if (this.listener != null) {
                ResponseListener.postError(listener, new RequestError(this.appContext, e));
            }
            return;
        }

        ApiRequest newRequest = new ApiRequest(this);
        newRequest.setTag(this.ownerId);
        RequestQueueHolder.enqueue(this.appContext, newRequest);
        // httpTask is set only after enqueueing, so until then isCancelled and cancel see only the
        // flag.
        this.httpTask = newRequest;
    }

    private void buildUrl() throws JSONException {
        this.requestParams = this.collectParams();

        // Parameters go into the query string only for GET, or when requestBody reports a body.
        // Otherwise the URL receives only the host changes below.
        if (this.httpMethod == Request.Method.GET || this.requestBody != null && this.requestBody.hasBody()) {
            if (this.requestParams != null && this.requestParams.size() > 0) {
                StringBuilder urlBuilder = new StringBuilder(this.url);
                if (this.url.contains("?")) {
                } else {
                    urlBuilder.append("?");
                }

                for (NameValuePair param : this.requestParams) {
                    // An '&' is added unless the builder already ends with one, so the first pair
                    // follows "?&". A null value becomes "name=", and other values are URL-encoded
                    // as UTF-8.
                    if (urlBuilder.lastIndexOf("&") != urlBuilder.length() - 1) {
                        urlBuilder.append("&");
                    }
                    urlBuilder.append(param.name);
                    urlBuilder.append("=");
                    String paramValueForUrl = "";
                    try {
                        if (param.value != null) {
                            paramValueForUrl = URLEncoder.encode(param.value, "utf-8");
                        }
                        urlBuilder.append(paramValueForUrl);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                this.url = urlBuilder.toString();
            }
        }

        // The override is applied first and DNS replacement second, so when an override is set,
        // the DNS lookup uses the override host.
        this.url = this.resolveHost(this.appContext, ApiUrls.applyHostOverride(this.url));
    }

    protected List<NameValuePair> collectParams() throws JSONException {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        // The order is fixed: key, referer, api, deviceId, then the developer extras, with the
        // JSON "param" last.
        params.add(new NameValuePair("key", ""));
        params.add(new NameValuePair("referer", DeviceUtil.getGuid(this.appContext)));
        params.add(new NameValuePair("api", "market.MarketAPI"));
        params.add(new NameValuePair("deviceId", ScreenUtils.getDeviceId(this.appContext)));

        List<NameValuePair> extraParams = ExtraParamItem.loadExtraParams(this.appContext);
        if (extraParams != null && extraParams.size() > 0) {
            params.addAll(extraParams);
        }

        String paramsJsonString = this.buildParamJson();

        params.add(new NameValuePair("param", paramsJsonString));

        return params;
    }

    protected String buildParamJson() throws JSONException {
        return this.buildBody().toString();
    }

    final JSONObject buildBody() throws JSONException {
        JSONObject body = new NullSafeJsonObject();
        // These fixed keys are put first, so a subclass field serialized as "type", "guid", "imei"
        // or "apiVer" replaces them when RequestFieldWriter runs.
        body.put("apiVer", 22);
        body.put("guid", DeviceUtil.getGuid(this.appContext));
        body.put("imei", ScreenUtils.getDeviceId(this.appContext));
        body.put("type", this.apiType);
        new RequestFieldWriter(this).writeFields(body);
        return body;
    }

    @SuppressWarnings("ConstantConditions")
    private String resolveHost(Context context, String url) {
        URL urlObject;
        try {
            urlObject = new URL(url);
            // host is the URL's host without the port. It stays set when a replacement is chosen
            // and is cleared when none applies.
            this.host = urlObject.getHost();
        } catch (MalformedURLException e2) {
            e2.printStackTrace();
            return url;
        }

        String replaceHost = null;

        // 只有在DNS开关打开，且没有打开HTTPS开关，且不是IP测试模式时，使用DNS
        boolean useDns = DeveloperOptions.getBooleanOption(context, "KEY_BOOLEAN_DNS_ENABLED")
                && !DeveloperOptions.getBooleanOption(context, "KEY_BOOLEAN_HTTPS_ENABLED")
                && !ApiUrls.isIpTestMode(context);

        // The config host uses the IP saved under KEY_DNS_NEXT_IP. Any other host picks a random
        // entry from its comma-separated DnsCache value; for example, "a,b,c" yields one of three.
        // Each miss falls back to the original host.
        if (useDns && !ApiUrls.isIpTestMode(context)) {
            if ("config.market.example".equals(this.host)) {
                replaceHost = PrefsHelper.getString2(context, "dns", "KEY_DNS_NEXT_IP", null);
                if (TextUtils.isEmpty(replaceHost)) {
                    replaceHost = this.host;
                }
            } else {
                DnsCache dnsCache = DnsCache.instance;
                if (dnsCache != null && dnsCache.hostIpMap != null && !dnsCache.hostIpMap.isEmpty()) {
                    String ipArg = dnsCache.hostIpMap.get(this.host);
                    if (!TextUtils.isEmpty(ipArg)) {
                        String[] ips = ipArg.split(",");
                        Random random = new Random();
                        int index = random.nextInt(ips.length == 0 ? 1 : ips.length);
                        replaceHost = ips[index];
                    } else {
                        replaceHost = this.host;
                    }
                } else {
                    replaceHost = this.host;
                }
            }

            if (TextUtils.isEmpty(replaceHost)) {
                replaceHost = this.host;
            }
        }

        if (!TextUtils.isEmpty(replaceHost)) {
            // String.replace swaps every occurrence of the host text in the URL, not only the one
            // in the authority part.
            return url.replace(this.host, replaceHost);
        } else {
            // When DNS is not used, host is cleared and the URL is returned unchanged.
            this.host = null;
            return url;
        }
    }

    public final Exception newError(Throwable throwable, String reason) {
        return new SelroVanRequestException(this.ownerName + " - " + this.className + " - " + reason, throwable);
    }

    public final boolean isOwnerDestroyed() {
        if (this.owner != null) {
            RequestOwner requestOwner = this.owner.get();
            if (requestOwner == null || requestOwner.isDestroyed()) {
                //请求所有者已不存在，或者已被销毁
                return true;
            }
        }
        return false;
    }

    public final RESPONSE_OBJECT decodeAndParse(String jsonString) throws JSONException {
        return this.parseResponse(NameAliasMapper.normalize(jsonString));
    }

    protected abstract RESPONSE_OBJECT parseResponse(String jsonString) throws JSONException;

    public final boolean isCancelled() {
        // True after cancel(), or when the ApiRequest itself reports that it is cancelled.
        return this.cancelled || this.httpTask != null && this.httpTask.isCanceled();
    }

    public final void cancel() {
        // The flag is set even before dispatch. The HTTP task is cancelled only if it exists and
        // is not cancelled yet.
        this.cancelled = true;
        if (httpTask != null && !httpTask.isCanceled()) {
            httpTask.cancel();
        }
    }

    public final String getOwnerName() {
        if (this.ownerName != null) {
            return this.ownerName;
        } else {
            return "Unknown";
        }
    }
}
