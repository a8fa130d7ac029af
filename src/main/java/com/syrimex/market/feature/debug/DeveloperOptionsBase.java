/*
 * Combines DebugItem with the developer-options click and adapter-refresh callbacks into one base
 * type, adding no members.
 */
package com.syrimex.market.feature.debug;

import com.syrimex.market.adapter.itemfactory.DeveloperOptionsItemFactory;

public abstract class DeveloperOptionsBase extends DebugItem implements DeveloperOptionsItemFactory.OptionClickListener, DeveloperOptionsItemFactory.AdapterRefresher {

}
