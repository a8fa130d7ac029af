package com.syrimex.market.eventbus;

/**
 * Event bus message: options menu. It carries no data.
 */
public final class OptionsMenuEvent {
}
