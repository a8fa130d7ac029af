package com.syrimex.market.eventbus;

/**
 * Event bus message: login success. It carries no data.
 */
public final class LoginSuccessEvent extends MarkerM {
}
