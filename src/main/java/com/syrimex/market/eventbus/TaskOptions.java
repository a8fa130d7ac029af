/*
 * Plain mutable value holding a name and two flags, enabled and silent, all set by the
 * constructor.
 */
package com.syrimex.market.eventbus;

public final class TaskOptions{

    public String name;

    public boolean enabled;

    public boolean silent;

    public TaskOptions(String name, boolean enabled, boolean silent){
        this.name = name;
        this.enabled = enabled;
        this.silent = silent;
    }
}
