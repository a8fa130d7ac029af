/*
 * Empty final class with no fields or methods; only its type matters.
 */
package com.syrimex.market.eventbus;

public final class MarkerV {
}
