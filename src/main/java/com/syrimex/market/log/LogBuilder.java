/*
 * Holds the events being built for one log submission and sends them together. Each factory method
 * creates an event bound to this builder and stores it in a slot: the current upload event, a
 * MobclickAgent statistics event or a local-file event. Creating another event for the same slot
 * replaces the previous one. dispatch sends whatever the slots hold in a fixed order: current
 * event, MobclickAgent event, local-file event, then the local writer's pending lines.
 */
package com.syrimex.market.log;

import android.content.Context;

import com.syrimex.market.AppInitializer;
import com.syrimex.market.util.Logger;
import com.umeng.analytics.MobclickAgent;

public final class LogBuilder {
    /**
     * Shared by every factory except umengEventFor and localFileEvent, so only the last of those
     * events is sent.
     */
    LogEvent currentEvent;
    private LocalLogEvent localFileEvent;
    private LocalLogWriter localWriter;
    private StatEventBuilder umengEvent;

    /**
     * Package-private, so only classes in this package can create a builder.
     */
    LogBuilder() {
    }

    /**
     * Every IdLogEvent starts with its "item" parameter. The two methods below add an "id", either
     * as a string or through setId.
     */
    final IdLogEvent itemEvent(String item) {
        IdLogEvent event = new IdLogEvent(this);
        event.setParam("item", item);
        this.currentEvent = event;
        return event;
    }

    final IdLogEvent identifiedItemEvent(String item, String id) {
        IdLogEvent itemEvent = itemEvent(item);
        itemEvent.setParam("id", id);
        return itemEvent;
    }

    final IdLogEvent indexedItemEvent(String item, int id) {
        return itemEvent(item).setId(id);
    }

    final TypeInfoLogEvent pairEvent(String type, String info) {
        this.currentEvent = new TypeInfoLogEvent(this, type, info);
        return (TypeInfoLogEvent) this.currentEvent;
    }

    final SearchLogEvent singleEvent(String searchType) {
        this.currentEvent = new SearchLogEvent(this, searchType);
        return (SearchLogEvent) this.currentEvent;
    }

    final SearchTypeLogEvent keyValueEvent(String searchType, String type) {
        this.currentEvent = new SearchTypeLogEvent(this, searchType, type);
        return (SearchTypeLogEvent) this.currentEvent;
    }

    final SearchTypeLogEvent keyEvent(String type) {
        this.currentEvent = new SearchTypeLogEvent(this, type);
        return (SearchTypeLogEvent) this.currentEvent;
    }

    final LoadListLogEvent plainEvent() {
        this.currentEvent = new LoadListLogEvent(this);
        return (LoadListLogEvent) this.currentEvent;
    }

    final UnfoldLogEvent namedEvent(String name) {
        this.currentEvent = new UnfoldLogEvent(this, name);
        return (UnfoldLogEvent) this.currentEvent;
    }

    final FileLogEvent structuredEvent(String fileName, String filePackage, int fileType, long fileSize, String status) {
        this.currentEvent = new FileLogEvent(this, fileName, filePackage, fileType, fileSize, status);
        return (FileLogEvent) this.currentEvent;
    }

    final TimingLogEvent timingEvent(long initTime, String requestName, long requestTime, long showTime) {
        this.currentEvent = new TimingLogEvent(this, initTime, requestName, requestTime, showTime);
        return (TimingLogEvent) this.currentEvent;
    }

    final ModuleLogEvent bareEvent() {
        this.currentEvent = new ModuleLogEvent(this);
        return (ModuleLogEvent) this.currentEvent;
    }

    final ActionLogBuilder reportEvent() {
        this.currentEvent = new ActionLogBuilder(this);
        return (ActionLogBuilder) this.currentEvent;
    }

    public final ListLogEvent listEvent(String type) {
        this.currentEvent = new ListLogEvent(this, type);
        return (ListLogEvent) this.currentEvent;
    }

    public final LaunchLogEvent launchEvent(String action) {
        this.currentEvent = new LaunchLogEvent(this, action);
        return (LaunchLogEvent) this.currentEvent;
    }

    public final DownloadLogEvent downloadEvent(String itemId) {
        this.currentEvent = new DownloadLogEvent(this, itemId);
        return (DownloadLogEvent) this.currentEvent;
    }

    /**
     * Kept apart from currentEvent, so a MobclickAgent event and an upload event built on the same
     * builder are both sent by one dispatch.
     */
    public final StatEventBuilder umengEventFor(String eventId) {
        this.umengEvent = new StatEventBuilder(this, eventId);
        return this.umengEvent;
    }

    public final LocalLogEvent localFileEvent(LogFile logFile) {
        this.localFileEvent = new LocalLogEvent(this, logFile);
        return this.localFileEvent;
    }

    public final void dispatch(Context context) {
        if (this.currentEvent != null) {
            this.currentEvent.send(context);
        }
        // The MobclickAgent event is skipped when its id is null. Without params it is sent by id
        // alone, and the debug log shows the id followed by the params text, if any.
        if (this.umengEvent != null) {
            StatEventBuilder statEventBuilder = this.umengEvent;
            if (statEventBuilder.eventId != null) {
                if (statEventBuilder.params != null) {
                    MobclickAgent.onEvent(context, statEventBuilder.eventId, statEventBuilder.params);
                } else {
                    MobclickAgent.onEvent(context, statEventBuilder.eventId);
                }
                if (AppInitializer.debugFlag) {
                    StringBuilder sb = new StringBuilder("UMENG：");
                    sb.append(statEventBuilder.eventId);
                    sb.append(statEventBuilder.params != null ? statEventBuilder.params.toString() : "");
                    Logger.debug("SmartLogger", sb.toString());
                }
            }
        }
        // The local-file event and the writer go last, each only if one was set.
        if (this.localFileEvent != null) {
            this.localFileEvent.send(context);
        }
        if (this.localWriter != null) {
            this.localWriter.flush(context);
        }
    }
}
