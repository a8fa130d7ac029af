package com.syrimex.market.eventbus;

/**
 * Event bus message: image host update. It carries no data.
 */
public final class ImageHostUpdateEvent {
}
