/*
 * Immutable holder for two values, compared and hashed through each value's own equals and
 * hashCode.
 */
package com.syrimex.market.util;

public final class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof Pair))
            return false;
        try {
            final Pair p = (Pair) o;
            return first.equals(p.first) && second.equals(p.second);
        } catch (ClassCastException e) {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Hash is 31*(31*17 + first) + second, so pairs that are equal hash alike.
        int result = 17;
        result = 31 * result + first.hashCode();
        result = 31 * result + second.hashCode();
        return result;
    }
}
