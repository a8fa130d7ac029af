package com.selrovan.stat;

/**
 * 主机APP提供的数据上报实现
 */
public interface ReporterProvider {
    /**
     * @return
     *            用于上报数据的{@link LogDeliverer}。<br/>
     *            如果已经通过{@link StatManager#setReporter(LogDeliverer)}设置了LogDeliverer，则不会从本方法获取。
     */
    LogDeliverer getReporter();

    /**
     * 立即提交数据
     */
    void flush();
}
