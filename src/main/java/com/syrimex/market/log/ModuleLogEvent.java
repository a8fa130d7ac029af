/*
 * Module event with logId 110 and chained setters for app, index, block, package, module, item,
 * source and channel; setPosition and setSection forward to setIndex and setBlockId. Its
 * constructor is public, unlike the other LogIdEvent subclasses here.
 */
package com.syrimex.market.log;

public final class ModuleLogEvent extends LogIdEvent {
    public ModuleLogEvent(LogBuilder logger) {
        super(logger, 110);
    }

    @Override
    public LogIdEvent addParam(String key, Object value) {
        return super.addParam(key, value);
    }

    public ModuleLogEvent setAppId(int appId) {
        super.addParam("appId", appId);
        return this;
    }

    public ModuleLogEvent setIndex(int index) {
        super.addParam("index", index);
        return this;
    }

    public ModuleLogEvent setBlockId(int blockId) {
        super.addParam("blockId", blockId);
        return this;
    }

    public ModuleLogEvent setPackageName(String packageName) {
        super.addParam("packageName", packageName);
        return this;
    }

    public ModuleLogEvent setModule(String module) {
        super.addParam("module", module);
        return this;
    }

    public ModuleLogEvent setItem(Object item) {
        super.addParam("item", item);
        return this;
    }

    @Override
    public LogEvent putParam(String key, Object value) {
        return super.addParam(key, value);
    }

    public ModuleLogEvent setSource(Object source) {
        addParam("source", source);
        return this;
    }

    /**
     * The channel set here is a param, so buildJson writes it after its own channel header and it
     * replaces that value in the sent JSON.
     */
    public ModuleLogEvent setChannel(String channel) {
        addParam("channel", channel);
        return this;
    }

    public ModuleLogEvent setPosition(int index) {
        return setIndex(index);
    }

    public ModuleLogEvent setSection(int blockId) {
        return setBlockId(blockId);
    }
}
