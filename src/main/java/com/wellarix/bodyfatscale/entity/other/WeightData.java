/*
 * Immutable live weight reading built from a 6-byte 0x10 frame: the weight in kg comes from
 * tenths, and stable is true only when the flag byte is 1.
 */
package com.wellarix.bodyfatscale.entity.other;

/**
 * 秤实时上报的体重(kg)以及是否已稳定。
 */
public class WeightData {

    private final double weight;
    private final boolean stable;

    public WeightData(double weight, boolean stable) {
        this.weight = weight;
        this.stable = stable;
    }

    public double getWeight() {
        return weight;
    }

    public boolean isStable() {
        return stable;
    }

    @Override
    public String toString() {
        return "WeightData{" +
                "weight=" + weight +
                ", stable=" + stable +
                '}';
    }
}
