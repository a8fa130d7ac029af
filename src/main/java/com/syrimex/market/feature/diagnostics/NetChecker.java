/*
 * Runs a two-part network diagnostic and uploads the result. checkNetwork starts a NetworkInfoTask
 * and a PingTask over the configured hosts at the same time. Each task hands its NetInfo to a
 * shared DualResultWaiter, whose listener runs once both have reported. That listener puts the two
 * results under "netInfo" and "ping" in one JSON object, sends it with NetCheckRequest, and
 * forwards the outcome to the CheckCallback. checkNetworkAsync wraps this in a post to the main
 * looper, with a callback that ignores every event.
 */
package com.syrimex.market.feature.diagnostics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syrimex.market.AppInitializer;
import com.syrimex.market.feature.netcheck.NetInfo;
import com.syrimex.market.feature.netcheck.NetworkInfoTask;
import com.syrimex.market.feature.netcheck.PingTask;
import com.syrimex.market.feature.netcheck.ProbeTask;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.NetCheckRequest;
import com.syrimex.market.net.response.SuccessResponse;
import com.syrimex.market.util.DualResultWaiter;
import com.syrimex.market.util.Logger;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetChecker {
    /**
     * This class never reads it; a caller must pass it to the constructor or to checkNetworkAsync
     * to use these hosts.
     */
    public static final String[] defaultHosts = {"fast.market.example", "fxpk.market.example", "ws.market.example",
            "wxpk.market.example", "lz.market.example", "mobile.d.store.example"};
    /**
     * Stored as given, without a copy; only a null array makes checkNetwork skip.
     */
    private String[] hosts;

    /**
     * On the upload path, onStart comes after both probes have reported and before the request is
     * sent, and onSuccess or onFailure follows it. When hosts is null, onSkipped is the only call.
     */
    public interface CheckCallback {
        void onFailure(JSONObject uploadData, RequestError error);

        void onSkipped();

        void onStart();

        void onSuccess(JSONObject uploadData, SuccessResponse response);
    }

    public NetChecker(String... hosts) {
        this.hosts = hosts;
    }

    /**
     * The lock covers only the post. The check itself runs later on the main thread, and the empty
     * callback drops its outcome. Calling with no hosts gives an empty array, not null, so the
     * check still runs; only an explicit null array leads to onSkipped.
     */
    public static synchronized void checkNetworkAsync(final Context context, final String... hosts) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new NetChecker(hosts).checkNetwork(context, new CheckCallback() {
                    @Override
                    public void onFailure(JSONObject uploadData, RequestError error) {
                    }

                    @Override
                    public void onSkipped() {
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(JSONObject uploadData, SuccessResponse response) {
                    }
                });
            }
        });
    }

    public final void checkNetwork(final Context context, final CheckCallback callback) {
        // An empty array is not skipped; it goes on to a ping with no addresses. Arrays.toString
        // here always prints "null".
        if (this.hosts == null) {
            if (AppInitializer.debugFlag) {
                Logger.warn("MarketApp", new StringBuilder("CheckNet. host is empty, hosts: ").append(Arrays.toString(this.hosts)).toString());
            }
            callback.onSkipped();
            return;
        }
        // Uploads once both the network info and the ping result have arrived
        final DualResultWaiter dualResultWaiter = new DualResultWaiter(new DualResultWaiter.BothReadyListener() {
            @Override
            public void onBothReady(Object first, Object second) {
                NetInfo netInfo = (NetInfo) first;
                NetInfo pingInfo = (NetInfo) second;
                final JSONObject uploadData = new NullSafeJsonObject();
                if (netInfo != null) {
                    try {
                        uploadData.put("netInfo", netInfo.json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (pingInfo != null) {
                    try {
                        uploadData.put("ping", pingInfo.json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    // On this path a null callback is allowed, because every call to it is
                    // guarded.
                    callback.onStart();
                }
                // The uploadData object sent here is the same one later passed to onSuccess or
                // onFailure, so callers see exactly what was uploaded.
                new NetCheckRequest(context, uploadData, new ResponseListener<SuccessResponse>() {
                    @Override
                    public void onSuccess(SuccessResponse successResponse) {
                        if (AppInitializer.debugFlag) {
                            // Logs false both when the response is null and when its success flag
                            // is false.
                            Logger.info("MarketApp", new StringBuilder("CheckNet. upload success: ").append(successResponse != null && successResponse.success).toString());
                        }
                        if (callback != null) {
                            callback.onSuccess(uploadData, successResponse);
                        }
                    }

                    @Override
                    public void onError(RequestError requestError) {
                        if (AppInitializer.debugFlag) {
                            Logger.warn("MarketApp", new StringBuilder("CheckNet. upload failed: ").append(requestError.message).toString());
                        }
                        if (callback != null) {
                            callback.onFailure(uploadData, requestError);
                        }
                    }
                }).commit2();
            }
        });
        // The waiter is built before either task starts, so both listeners can hand it their
        // results. The two tasks start one after the other and may finish in either order.
        NetworkInfoTask networkInfoTask = new NetworkInfoTask(context);
        networkInfoTask.listener = new ProbeTask.ProbeResultListener() {
            @Override
            public void onProbeResult(NetInfo netInfo) {
                if (AppInitializer.debugFlag) {
                    Logger.debug("MarketApp", new StringBuilder("CheckNet. NetInfo: ").append(netInfo != null ? netInfo.json : null).toString());
                }
                dualResultWaiter.setFirst(netInfo);
            }
        };
        networkInfoTask.execute(new Void[0]);
        PingTask pingTask = new PingTask();
        pingTask.listener = new ProbeTask.ProbeResultListener() {
            @Override
            public void onProbeResult(NetInfo netInfo) {
                if (AppInitializer.debugFlag) {
                    Logger.debug("MarketApp", new StringBuilder("CheckNet. Ping: ").append(netInfo != null ? netInfo.json : null).toString());
                }
                dualResultWaiter.setSecond(netInfo);
            }
        };
        // The addresses are set before execute so the ping task has them when it runs.
        pingTask.setAddresses(this.hosts);
        pingTask.execute(new Void[0]);
    }
}
