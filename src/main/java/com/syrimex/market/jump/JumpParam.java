/*
 * Holds one key and value of a jump action, both public, mutable and possibly null; toString
 * prints them as key:value.
 */
package com.syrimex.market.jump;

import java.io.Serializable;

/**
 * 跳转的参数
 */
public final class JumpParam implements Serializable {

    /**
     * 跳转的参数标签
     */
    public String key;
    /**
     * 跳转的参数值
     */
    public String value;

    public JumpParam(String key, String value) {
        super();
        this.key = key;
        this.value = value;
    }

    public JumpParam(){}

    @Override
    public final String toString() {
        return key + ":" + value;
    }

}
