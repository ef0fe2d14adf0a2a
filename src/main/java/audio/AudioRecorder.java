/*
 * Single shared recorder. start picks the target file, marks recording and starts a thread. record
 * writes a 44-byte placeholder, streams PCM until stop() clears the flag or the byte limit is
 * reached, then seeks back and writes the real WAV header. All callbacks are posted to the main
 * looper. Any exception deletes the file and reports a fixed error. The finally block clears the
 * flag, so a new start is accepted only after the thread ends.
 */
package audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import logging.LogUtil;

/**
 * Records the microphone into a WAV file (16 kHz, mono, 16 bit) on its own thread, until stop()
 * or the configured length. The callback hears on the main thread: onProgress(0) when recording
 * starts and then each whole second recorded, onSuccess with the file, or onError.
 */
public class AudioRecorder {

    private static final int RATE = 16000;
    /**
     * One instance for the whole app, so only one recording can run at a time.
     */
    private static final AudioRecorder INSTANCE = new AudioRecorder();

    public interface Callback {
        void onSuccess(String path);

        void onError(String error);

        void onProgress(int second);
    }

    public static class Config {
        /**
         * Defaults to one minute. output has no default and must be set, because new File(null)
         * throws before recording is marked.
         */
        private int maxDuration = 60 * 1000;
        private String output;

        /** In ms. */
        public void setMaxDuration(int maxDuration) {
            this.maxDuration = maxDuration;
        }

        /** A folder: each recording gets a new file in it. */
        public void setOutputDir(String dir) {
            output = dir;
        }

        public void setOutputPath(String path) {
            output = path;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean recording;

    public static AudioRecorder getInstance() {
        return INSTANCE;
    }

    public synchronized void start(final Config config, final Callback callback) {
        // A second start while one runs is refused with an onError posted to the main thread; the
        // running recording goes on.
        if (recording) {
            main.post(() -> callback.onError("正在录音"));
            return;
        }
        File target = new File(config.output);
        // An existing folder gets a file named with the current millis and ".wav". Any other path
        // is used as the file itself and is overwritten.
        final File file = target.isDirectory() ? new File(target, System.currentTimeMillis() + ".wav") : target;
        recording = true;
        new Thread(() -> {
            try {
                // Converts milliseconds to bytes at 2 bytes per sample: 60000 ms × 16000 × 2 /
                // 1000 = 1,920,000 bytes. The long cast keeps the product from overflowing int.
                record(file, (long) config.maxDuration * RATE * 2 / 1000, callback);
            } catch (Exception e) {
                LogUtil.logException(e);
                file.delete();
                main.post(() -> callback.onError("录音失败"));
            } finally {
                recording = false;
            }
        }).start();
    }

    /** Ends the recording; its file then goes to onSuccess. */
    public void stop() {
        recording = false;
    }

    private void record(File file, long maxBytes, final Callback callback) throws IOException {
        // At least RATE / 5 = 3200 bytes, one tenth of a second of audio, even if the device
        // minimum is smaller.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), RATE / 5);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("microphone not ready");
            }
            out.setLength(0);
            // Reserves room for the header, which is only written once the data length is known.
            out.write(new byte[44]);
            record.startRecording();
            main.post(() -> callback.onProgress(0));
            byte[] buffer = new byte[bufferSize];
            long bytes = 0;
            int second = 0;
            while (recording && bytes < maxBytes) {
                // The last read is capped at the bytes left, so the data never goes past maxBytes.
                int read = record.read(buffer, 0, (int) Math.min(buffer.length, maxBytes - bytes));
                if (read < 0) {
                    throw new IOException("microphone read " + read);
                }
                out.write(buffer, 0, read);
                bytes += read;
                // 32000 bytes make one second. At 32000 bytes second goes to 1, at 64000 to 2; a
                // single read raises it by one at most.
                if (bytes / (RATE * 2) > second) {
                    final int now = ++second;
                    main.post(() -> callback.onProgress(now));
                }
            }
            record.stop();
            out.seek(0);
            // Stopping early still ends here, so stop() yields a complete WAV file and onSuccess.
            out.write(wavHeader(bytes));
        } finally {
            record.release();
        }
        final String path = file.getPath();
        main.post(() -> callback.onSuccess(path));
    }

    private static byte[] wavHeader(long dataBytes) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size is 36 + data (64036 for 2 s). The fmt chunk is 16 bytes: PCM 1, 1 channel,
        // 16000 Hz, 32000 bytes per second, block of 2, 16 bits; then the data chunk with its
        // length.
        header.put("RIFF".getBytes()).putInt((int) (36 + dataBytes)).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt((int) dataBytes);
        return header.array();
    }
}
