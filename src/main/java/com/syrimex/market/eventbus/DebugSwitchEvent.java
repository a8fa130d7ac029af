package com.syrimex.market.eventbus;

/**
 * Event bus message: debug switch. It carries no data.
 */
public final class DebugSwitchEvent {
}
