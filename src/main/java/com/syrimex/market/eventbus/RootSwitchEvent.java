package com.syrimex.market.eventbus;

/**
 * Event bus message: root switch. It carries no data.
 */
public final class RootSwitchEvent {
}
