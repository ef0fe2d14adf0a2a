/*
 * Stand-in for the Toivan beauty SDK's frame rotations, by degrees.
 */
package com.toivan.sdk.model;

public enum MtRotation {
    CLOCKWISE_0(0), CLOCKWISE_90(90), CLOCKWISE_180(180), CLOCKWISE_270(270);

    private final int degrees;

    MtRotation(int degrees) {
        this.degrees = degrees;
    }

    public static MtRotation fromValue(int degrees) {
        for (MtRotation rotation : values()) {
            if (rotation.degrees == degrees) {
                return rotation;
            }
        }
        return CLOCKWISE_0;
    }
}
