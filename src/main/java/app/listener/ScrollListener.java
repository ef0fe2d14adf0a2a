/*
 * Callback receiving scroll deltas dx and dy plus a boolean leaving flag.
 */
package app.listener;

public interface ScrollListener {

    void onScrolled(boolean leaving, int dx, int dy);
}
