package com.syrimex.market.eventbus;

/**
 * Event bus message: show gzz switch. It carries no data.
 */
public final class ShowGzzSwitchEvent {
}
