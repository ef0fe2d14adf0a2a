/*
 * Stand-in for the Toivan beauty SDK's pixel formats.
 */
package com.toivan.sdk.model;

public enum MtPixelsFormat {
    NV21
}
