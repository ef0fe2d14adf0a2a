/*
 * Callback for progress updates, loading a numbered page, and refreshing.
 */
package app.listener;

public interface RefreshListener {
    void onProgress(int progress);

    // 上拉加载更多
    void onLoadMore(int page);

    // 下拉刷新
    void onRefresh();
}
