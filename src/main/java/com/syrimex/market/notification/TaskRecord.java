/*
 * Plain mutable record of a task's identity, package, icon URL, finished flag and start and end
 * times.
 */
package com.syrimex.market.notification;

public final class TaskRecord {

    public String id;

    public String name;

    public String version;

    public String iconUrl;

    public boolean finished;

    public String packageName;

    public long startTime;

    public long endTime;

}
