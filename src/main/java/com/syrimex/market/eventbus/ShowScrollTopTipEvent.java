package com.syrimex.market.eventbus;

/**
 * Event bus message: show scroll top tip. It carries no data.
 */
public final class ShowScrollTopTipEvent {
}
