package com.syrimex.market.eventbus;

/**
 * Event bus message: version info switch. It carries no data.
 */
public final class VersionInfoSwitchEvent {
}
