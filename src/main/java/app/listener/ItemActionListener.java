/*
 * Callback for item selection, removal, moves and clicks, each by position.
 */
package app.listener;

public interface ItemActionListener {
    void onItemSelected(int position);

    void onItemRemoved(int position);

    void onItemMoved(int position);

    void onItemClicked(int position);
}
