/*
 * Marker exception with no state; ApiRequest uses it as the cause of the error it returns for a
 * canceled request or a destroyed owner, so that deliverError stays silent.
 */
package com.syrimex.market.net.http;

public class OverdueException extends Exception{}
