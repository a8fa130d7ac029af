package com.syrimex.market.eventbus;

/**
 * Event bus message: skip splash advert switch. It carries no data.
 */
public final class SkipSplashAdvertSwitchEvent {
}
