/*
 * Stand-in for Rong Cloud CallLib's video frame: one camera frame as NV21 bytes.
 */
package io.rong.calllib;

public class CallVideoFrame {

    private final int width;
    private final int height;
    private final int rotation;
    private final byte[] data;

    public CallVideoFrame(int width, int height, int rotation, byte[] data) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.data = data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public byte[] getData() {
        return data;
    }
}
