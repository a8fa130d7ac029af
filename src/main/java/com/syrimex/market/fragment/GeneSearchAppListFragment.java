/*
 * Lists apps for a list of tag ids under a default order, reusing CategoryAppListFragment and its
 * argument format.
 */
package com.syrimex.market.fragment;

import com.syrimex.market.log.PageName;

import java.util.ArrayList;

@PageName(value = "GenesSearchResultList")
public class GeneSearchAppListFragment extends CategoryAppListFragment {

	public static GeneSearchAppListFragment newInstance(ArrayList<Integer> tagIdList, String defaultOrder) {
		GeneSearchAppListFragment fragment = new GeneSearchAppListFragment();
		// buildArguments comes from CategoryAppListFragment.
		fragment.setArguments(buildArguments(tagIdList, defaultOrder));
		return fragment;
	}
}
