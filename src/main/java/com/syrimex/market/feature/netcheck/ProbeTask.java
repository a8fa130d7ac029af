package com.syrimex.market.feature.netcheck;

import android.os.AsyncTask;

/**
 * One network probe run in the background. When it ends, completed is set first and then the
 * listener gets the result (null when the probe could not run), on the main thread.
 */
public abstract class ProbeTask extends AsyncTask<Void, Void, NetInfo> {
    public ProbeResultListener listener;
    public volatile boolean completed;

    public interface ProbeResultListener {
        void onProbeResult(NetInfo result);
    }

    @Override
    protected final NetInfo doInBackground(Void... params) {
        try {
            return probe();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected abstract NetInfo probe() throws Exception;

    @Override
    protected void onPostExecute(NetInfo result) {
        completed = true;
        if (listener != null) {
            listener.onProbeResult(result);
        }
    }
}
