package com.selrovan.anyshare.AnyShareListener;

import com.selrovan.anyshare.AnyShareModel.Neighbor;

/**
 * Told when a neighbour comes online or leaves (on the thread that made ShareManager).
 */
public interface NeighborListener {
	void onNeighborFound(Neighbor neighbor);

	void onNeighborRemoved(Neighbor neighbor);
}
