/*
 * Stand-in for Rong Cloud CallLib's hook on the local video frames before they are sent.
 */
package io.rong.calllib;

public interface IVideoFrameListener {
    CallVideoFrame processVideoFrame(CallVideoFrame frame);
}
