/*
 * Measures elapsed times between start and stop and reports them once as a range event. start arms
 * the tracker, pause records the elapsed time, and addSample keeps the largest sample value and
 * its name. checkpoint measures from that value, and markBegin starts a second interval. stop
 * submits the total time, the max sample's name, the checkpoint delta and that interval, then
 * disarms the tracker. Every other call does nothing until start has been called.
 */
package com.syrimex.market.log;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public final class TimingTracker implements Serializable {
    private Context appContext;
    private long markDelta;
    private long markStart;
    private long maxSample;
    private String maxValue;
    private ArrayList<Long> samples = new ArrayList<>();
    private boolean running = false;
    private LongSparseArray<String> sampleMap = new LongSparseArray<>();
    private boolean started = false;
    private long startTime;
    private String tag;
    private long totalTime;

    public TimingTracker(Context context, String name) {
        this.appContext = context;
        this.tag = name;
    }

    public final void start() {
        this.startTime = System.currentTimeMillis();
        this.started = true;
        this.running = true;
    }

    public final void pause() {
        if (this.started && this.running) {
            // Only the first pause after start counts. If pause is never called, stop reports
            // totalTime as 0 or as the value from an earlier run.
            this.totalTime = System.currentTimeMillis() - this.startTime;
            this.running = false;
        }
    }

    public final void addSample(String name, long value) {
        if (!this.started) {
            return;
        }
        this.samples.add(Long.valueOf(value));
        // Adding a 30, b 50 and c 40 leaves maxSample 50 and maxValue "b"; a repeated value keeps
        // the latest name given for it.
        this.sampleMap.put(value, name);
        Collections.sort(this.samples);
        this.maxSample = this.samples.get(this.samples.size() - 1).longValue();
        this.maxValue = this.sampleMap.get(this.maxSample);
    }

    public final void checkpoint(String name) {
        if (this.started && name.equals(this.maxValue)) {
            // Treats maxSample as a time in milliseconds, and only runs when name is the max
            // sample's name.
            this.markDelta = System.currentTimeMillis() - this.maxSample;
        }
    }

    public final void markBegin() {
        if (this.started) {
            this.markStart = System.currentTimeMillis();
        }
    }

    public final void stop() {
        if (this.started) {
            this.started = false;
            // If markBegin was never called, markStart is 0 and the last value reported is the
            // current time itself.
            StatFactory.createRangeEvent(this.totalTime, this.maxValue, this.markDelta, System.currentTimeMillis() - this.markStart).submit(this.appContext);
        }
    }
}
