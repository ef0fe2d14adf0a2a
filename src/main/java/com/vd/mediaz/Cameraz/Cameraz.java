package com.vd.mediaz.Cameraz;

import android.content.Context;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import callback.ResultCallback;
import logging.LogUtil;
import media.MediaUtil;

/**
 * The capture camera: open while its preview is on screen; takes a photo (JPEG) or records a
 * video (MP4) into the app's camera folder; a tap on the preview focuses, shown by the focus ring.
 */
public class Cameraz extends CameraView {

    private final FocusView focusView;
    private MediaRecorder recorder;
    private RandomAccessFile videoFile;
    private String videoPath;
    private ResultCallback recordCallback;

    public Cameraz(Context context, AttributeSet attrs) {
        super(context, attrs);
        focusView = new FocusView(context);
        addView(focusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static File newFile(String extension) {
        return new File(MediaUtil.dir("camera"), System.currentTimeMillis() + extension);
    }

    public void takePhoto(final ResultCallback callback) {
        if (camera == null || recorder != null) {
            callback.onError("相机未就绪");
            return;
        }
        camera.takePicture(null, null, (data, taken) -> {
            File file = newFile(".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                LogUtil.logException(e);
                callback.onError("照片保存失败");
                return;
            }
            taken.startPreview();
            callback.onSuccess(file.getPath());
        });
    }

    public void startRecord(ResultCallback callback) {
        if (camera == null || recorder != null) {
            callback.onError("相机未就绪");
            return;
        }
        File file = newFile(".mp4");
        try {
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P)) {
                recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_720P));
            } else {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.setOrientationHint(getCameraInfo().orientation);
            videoFile = new RandomAccessFile(file, "rw");
            recorder.setOutputFile(videoFile.getFD());
            recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
            videoPath = file.getPath();
            recordCallback = callback;
        } catch (IOException | RuntimeException e) {
            LogUtil.logException(e);
            releaseRecorder();
            file.delete();
            callback.onError("录像失败");
        }
    }

    /** Ends the recording; its file then goes to the callback of startRecord. */
    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any frame was written.
            recorded = false;
        }
        releaseRecorder();
        ResultCallback callback = recordCallback;
        recordCallback = null;
        if (recorded) {
            callback.onSuccess(videoPath);
        } else {
            new File(videoPath).delete();
            callback.onError("录像时间太短");
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        try {
            if (videoFile != null) {
                videoFile.close();
            }
        } catch (IOException ignored) {
        }
        videoFile = null;
        if (camera != null) {
            camera.lock();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && camera != null && recorder == null) {
            focusView.updateFocus(1, new Size((int) event.getX(), (int) event.getY()));
            try {
                camera.autoFocus((success, focused) -> focusView.setFocusStatus(success ? 2 : 3));
            } catch (RuntimeException e) {
                focusView.setFocusStatus(3);
            }
        }
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        openCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopRecord();
        super.surfaceDestroyed(holder);
        closeCamera();
    }
}
