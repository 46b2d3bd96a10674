/*
 * Picture sources the picker can open, each with a fixed integer code.
 */
package com.wellarix.bodyfatscale.image;

public enum PickSource {

    CAMERA(1),
    GALLERY(2);

    private final int value;

    PickSource(int value) {
        this.value = value;
    }
}
