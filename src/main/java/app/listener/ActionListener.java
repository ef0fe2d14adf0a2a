/*
 * Callback with a single no-argument method for an action.
 */
package app.listener;

public interface ActionListener {
    void onAction();
}
