package com.syrimex.market.eventbus;

/**
 * Event bus message: the logged-in user changed (login or logout). LoginSuccessEvent and
 * LogoutEvent are delivered to its subscribers.
 */
public class MarkerM {
}
