package com.syrimex.market.net;

/**
 * isDestroyed feeds SelroVanRequest's isOwnerDestroyed check, and getOwnerId becomes the tag of
 * the queued request.
 */
public interface RequestOwner {
    boolean isDestroyed();

    String getOwnerId();
}
