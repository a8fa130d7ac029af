package com.syrimex.market.feature.debug;

import com.syrimex.market.adapter.itemfactory.DeveloperOptionsItemFactory;

/**
 * 可点击的调试项
 */
public abstract class DeveloperTestItem extends DebugItem implements DeveloperOptionsItemFactory.OptionClickListener {

}
