package com.syrimex.market.eventbus;

/**
 * Event bus message: share comment switch. It carries no data.
 */
public final class ShareCommentSwitchEvent {
}
