package com.syrimex.market.eventbus;

/**
 * Event bus message: logout. It carries no data.
 */
public final class LogoutEvent extends MarkerM {
}
