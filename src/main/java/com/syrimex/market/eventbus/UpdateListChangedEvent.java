package com.syrimex.market.eventbus;

/**
 * Event bus message: update list changed. It carries no data.
 */
public class UpdateListChangedEvent {
}
