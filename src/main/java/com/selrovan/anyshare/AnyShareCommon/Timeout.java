package com.selrovan.anyshare.AnyShareCommon;

/**
 * Work that an OSTimer runs once its delay has passed.
 */
public interface Timeout {
	void onTimeOut();
}
