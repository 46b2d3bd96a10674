/*
 * Holds one result entry: a number kept as text, a name, and a level type taken from four
 * constants. The @Type annotation lets lint flag ints outside those constants wherever it is
 * applied.
 */
package com.wellarix.bodyfatscale.entity.other;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WeighResultData {

    /**
     * SOURCE retention means the annotation is only checked at build time and leaves nothing in
     * the compiled class for runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_NORMAL, TYPE_FLAT, TYPE_HIGH, TYPE_ULTRAHIGH})
    public @interface Type {
    }

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_FLAT = 1;
    public static final int TYPE_HIGH = 2;
    public static final int TYPE_ULTRAHIGH = 3;

    public WeighResultData() {
    }

    public WeighResultData(String number, @Type int type, String name) {
        this.number = number;
        this.type = type;
        this.name = name;
    }

    private String number;
    private @Type int type = TYPE_NORMAL;
    private String name;

    public String getNumber() {
        return number;
    }

    public WeighResultData setNumber(String number) {
        this.number = number;
        return this;
    }

    public int getType() {
        return type;
    }

    public WeighResultData setType(int type) {
        this.type = type;
        return this;
    }

    public String getName() {
        return name;
    }

    public WeighResultData setName(String name) {
        this.name = name;
        return this;
    }
}
