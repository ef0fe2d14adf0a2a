/*
 * Stand-in for the Toivan beauty SDK's renderer (a licensed native beauty engine, not here): the
 * frames it is given pass unchanged.
 */
package com.toivan.sdk;

import com.toivan.sdk.model.MtPixelsFormat;
import com.toivan.sdk.model.MtRotation;

public class MtSDK {

    private static final MtSDK INSTANCE = new MtSDK();

    public static MtSDK get() {
        return INSTANCE;
    }

    public void initRenderPixels(MtPixelsFormat format, int width, int height, MtRotation rotation,
                                 boolean mirror, int rotationMode) {
    }

    public void renderPixels(byte[] pixels) {
    }

    public void destroyRenderPixels() {
    }
}
