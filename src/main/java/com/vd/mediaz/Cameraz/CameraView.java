package com.vd.mediaz.Cameraz;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

import logging.LogUtil;
import ui.UiHelper;

/**
 * A camera's preview. The screen opens and closes the camera; the preview runs while the camera
 * is open and the surface is on screen. switchCamera goes to the next camera, the torch goes off
 * with each camera opened.
 */
public class CameraView extends FrameLayout implements SurfaceHolder.Callback {

    protected Camera camera;
    protected int cameraId;
    protected final SurfaceView surfaceView;
    private boolean surfaceReady;
    private boolean light;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(this);
    }

    public void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
            Camera.CameraInfo info = getCameraInfo();
            camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - info.orientation) % 360 : info.orientation);
            light = false;
            if (surfaceReady) {
                startPreview();
            }
        } catch (RuntimeException e) {
            LogUtil.logException(e);
            camera = null;
            UiHelper.showToast("相机打开失败");
        }
    }

    public void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void switchCamera() {
        int count = Camera.getNumberOfCameras();
        if (count < 2) {
            return;
        }
        boolean open = camera != null;
        closeCamera();
        cameraId = (cameraId + 1) % count;
        if (open) {
            openCamera();
        }
    }

    public boolean getLightMode() {
        return light;
    }

    /** Turns the torch on or off where the camera has one; answers whether it is on. */
    public boolean toggleLight() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            String mode = light ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH;
            List<String> modes = parameters.getSupportedFlashModes();
            if (modes != null && modes.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
                light = !light;
            }
        }
        return light;
    }

    protected Camera.CameraInfo getCameraInfo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            LogUtil.logException(e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
