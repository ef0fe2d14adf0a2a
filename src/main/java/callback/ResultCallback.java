/*
 * Only declares the two outcomes; callers decide which one to report.
 */
package callback;

/** The outcome of a capture: the file's path, or why there is none. */
public interface ResultCallback {
    void onSuccess(String path);

    void onError(String error);
}
