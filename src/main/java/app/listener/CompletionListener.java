/*
 * Callback with a single no-argument method signalling completion.
 */
package app.listener;

public interface CompletionListener {
    void onComplete();
}
