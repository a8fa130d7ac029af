package com.syrimex.market.eventbus;

/**
 * Event bus message: skip link switch. It carries no data.
 */
public final class SkipLinkSwitchEvent {
}
