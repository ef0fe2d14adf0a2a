/*
 * Writes the url of a video that failed to play to the error log through LogUtil.
 */
package util;

import logging.LogUtil;

/** Notes a video that would not play. */
public class ErrorReporter {

    public static void report(String url) {
        LogUtil.logError("play error: " + url);
    }
}
