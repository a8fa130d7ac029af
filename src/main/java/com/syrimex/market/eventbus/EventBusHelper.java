/*
 * Registers or unregisters a subscriber on greenrobot EventBus's default bus only if its class
 * carries @AutoRegister, directly or inherited; other subscribers are skipped. A null subscriber
 * throws NullPointerException from getClass.
 */
package com.syrimex.market.eventbus;

public final class EventBusHelper {
    /**
     * 注册
     *
     * @param subscriber 要注册订阅者，只有添加了 @AutoRegister 注解才有效
     */
    public static void register(Object subscriber) {
        if (subscriber.getClass().isAnnotationPresent(AutoRegister.class)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(subscriber);
        }
    }

    /**
     * 取消注册
     *
     * @param subscriber 要取消注册的订阅者，只有添加了 @AutoRegister 注解才有效
     */
    public static void unregister(Object subscriber) {
        if (subscriber.getClass().isAnnotationPresent(AutoRegister.class)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(subscriber);
        }
    }
}
