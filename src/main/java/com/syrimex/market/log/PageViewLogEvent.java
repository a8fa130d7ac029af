package com.syrimex.market.log;

/**
 * The event sent each time the user switches to another page; LogEvent adds the page history
 * ("newPage") to it. logId 1016, that of page views.
 */
final class PageViewLogEvent extends LogIdEvent {
    PageViewLogEvent(LogBuilder logger) {
        super(logger, 1016);
    }
}
