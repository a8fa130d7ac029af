package com.syrimex.market.eventbus;

/**
 * Event bus message: comment reply. It carries no data.
 */
public final class CommentReplyEvent {
}
