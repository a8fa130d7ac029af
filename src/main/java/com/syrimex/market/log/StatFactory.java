/*
 * Static entry points for log events. Each call makes a fresh LogBuilder and returns the event
 * object that one of its methods creates, so no two events share a builder and the class keeps no
 * state. The umeng-named builder methods return a StatEventBuilder, and some factories add a
 * parameter in the same call. The names in the lower group forward to the factories above.
 */
package com.syrimex.market.log;

public final class StatFactory {

    public static IdLogEvent createEvent(String type) {
        return new LogBuilder().itemEvent(type);
    }

    public static IdLogEvent createEventWithInt(String type, int id) {
        return new LogBuilder().indexedItemEvent(type, id);
    }

    public static IdLogEvent createEventWithString(String type, String packageName) {
        return new LogBuilder().identifiedItemEvent(type, packageName);
    }

    public static TypeInfoLogEvent createPairEvent(String type, String keywordFrom) {
        return new LogBuilder().pairEvent(type, keywordFrom);
    }

    public static SearchLogEvent createQueryEvent(final String searchType) {
        return new LogBuilder().singleEvent(searchType);
    }

    public static SearchTypeLogEvent createCounter(String type) {
        return new LogBuilder().keyEvent(type);
    }

    /**
     * Both strings go to keyValueEvent in the order given.
     */
    public static SearchTypeLogEvent createCounterWithValue(String searchType, String type) {
        return new LogBuilder().keyValueEvent(searchType, type);
    }

    public static LoadListLogEvent createSession() {
        return new LogBuilder().plainEvent();
    }

    public static UnfoldLogEvent createDurationEvent(String type) {
        return new LogBuilder().namedEvent(type);
    }

    public static FileLogEvent createFileEvent(String fileName, String filePackage, int fileType, long fileSize, String status) {
        return new LogBuilder().structuredEvent(fileName, filePackage, fileType, fileSize, status);
    }

    /**
     * The times are passed unchanged to timingEvent.
     */
    public static TimingLogEvent createRangeEvent(long initTime, String requestName, long requestTime, long showTime) {
        return new LogBuilder().timingEvent(initTime, requestName, requestTime, showTime);
    }

    public static ErrorLogEvent createActionEvent(String errorMsg, String guid) {
        LogBuilder factory = new LogBuilder();
        // Builds the ErrorLogEvent directly and stores it as the builder's current event, the same
        // pattern PageHistory uses for page views.
        factory.currentEvent = new ErrorLogEvent(factory, errorMsg, guid);
        return (ErrorLogEvent) factory.currentEvent;
    }

    public static ModuleLogEvent createBatch() {
        return new LogBuilder().bareEvent();
    }

    public static ActionLogBuilder createMetricEvent() {
        return new LogBuilder().reportEvent();
    }

    /**
     * Returns the ListLogEvent from listEvent; createFilterEvent and createGroupEvent likewise
     * return a LaunchLogEvent and a DownloadLogEvent.
     */
    public static ListLogEvent createErrorEvent(String type) {
        return new LogBuilder().listEvent(type);
    }

    public static LaunchLogEvent createFilterEvent(String type) {
        return new LogBuilder().launchEvent(type);
    }

    public static DownloadLogEvent createGroupEvent(String type) {
        return new LogBuilder().downloadEvent(type);
    }

    public static StatEventBuilder createEventBuilder(String eventId) {
        return new LogBuilder().umengEventFor(eventId);
    }

    public static StatEventBuilder createEventBuilderWithParam(String eventId, String key, String val) {
        // A blank key makes putParam throw NullPointerException.
        return new LogBuilder().umengEventFor(eventId).putParam(key, val);
    }

    public static StatEventBuilder createEventBuilderWithInt(String eventId, String key, int val) {
        return new LogBuilder().umengEventFor(eventId).putIntParam(key, val);
    }

    /* The same factories under the names callers use */

    public static StatEventBuilder createPropertyEvent(String eventId) {
        return createEventBuilder(eventId);
    }

    public static StatEventBuilder newClickEvent(String eventId) {
        return createEventBuilder(eventId);
    }

    public static StatEventBuilder forCategory(String eventId) {
        return createEventBuilder(eventId);
    }

    public static ActionLogBuilder newEvent() {
        return createMetricEvent();
    }

    public static ActionLogBuilder get() {
        return createMetricEvent();
    }

    public static UnfoldLogEvent event(String type) {
        return createDurationEvent(type);
    }

    /**
     * Despite its name, this takes an int id and gives the same event as createEventWithInt.
     */
    public static IdLogEvent createEventWithString(String type, int id) {
        return createEventWithInt(type, id);
    }

    /**
     * An overload of createEvent(String) that adds an id through indexedItemEvent.
     */
    public static IdLogEvent createEvent(String type, int id) {
        return createEventWithInt(type, id);
    }

    /**
     * The three-string overload gives an event builder with one parameter rather than an
     * IdLogEvent.
     */
    public static StatEventBuilder createEvent(String eventId, String key, String val) {
        return createEventBuilderWithParam(eventId, key, val);
    }
}
