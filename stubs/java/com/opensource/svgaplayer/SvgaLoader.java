/*
 * Stand-in for the SVGA player's loader: reads an animation from a stream or fetches it from a URL
 * (keeping a copy at CacheUtil's path) on a worker thread, and answers on the main thread. Empty
 * or unreadable data is an error.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import cache.CacheUtil;

public class SvgaLoader {

    public interface SvgaLoadCallback {
        void onSuccess(SvgaVideoItem videoItem);

        void onError();
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public SvgaLoader(Context context) {
    }

    public void loadFromStream(final InputStream in, String cacheKey, final SvgaLoadCallback callback,
                               final boolean closeInputStream) {
        new Thread(() -> answer(read(in, closeInputStream), callback)).start();
    }

    public void loadFromUrl(final URL url, final SvgaLoadCallback callback) {
        new Thread(() -> {
            byte[] data = null;
            try {
                data = read(url.openStream(), true);
            } catch (IOException e) {
                // answered as an error
            }
            if (data != null && data.length > 0) {
                try (FileOutputStream out = new FileOutputStream(new File(CacheUtil.getCachePath(url.toString())))) {
                    out.write(data);
                } catch (IOException e) {
                    // not kept; the animation still plays
                }
            }
            answer(data, callback);
        }).start();
    }

    private static byte[] read(InputStream in, boolean close) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            if (close) {
                in.close();
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private static void answer(final byte[] data, final SvgaLoadCallback callback) {
        MAIN.post(() -> {
            if (data == null || data.length == 0) {
                callback.onError();
            } else {
                // The bytes are never decoded here: any non-empty data gives the same fixed item,
                // while the SVGA player builds the animation from the file.
                callback.onSuccess(new SvgaVideoItem());
            }
        });
    }
}
