/*
 * File event with logId 107 whose constructor stores name, package, type, size and status as
 * given. Every write goes through putParamInternal to LogIdEvent.addParam, so a key written again
 * replaces its value. param boxes an int under any key, and category writes the category key.
 */
package com.syrimex.market.log;

public final class FileLogEvent extends LogIdEvent {
    FileLogEvent(LogBuilder logger, String fileName, String filePackage, int fileType, long fileSize,
                 String status) {
        super(logger, 107);
        putParamInternal("fileName", fileName);
        putParamInternal("filePackage", filePackage);
        putParamInternal("fileType", fileType);
        putParamInternal("fileSize", fileSize);
        putParamInternal("status", status);
    }

    @Override
    public LogIdEvent addParam(String key, Object value) {
        return putParamInternal(key, value);
    }

    @Override
    public LogEvent putParam(String key, Object value) {
        return putParamInternal(key, value);
    }

    private FileLogEvent putParamInternal(String key, Object value){
        super.addParam(key, value);
        return this;
    }

    public FileLogEvent category(String category) {
        return putParamInternal("category", category);
    }

    public FileLogEvent param(String key, int value) {
        return putParamInternal(key, value);
    }
}
