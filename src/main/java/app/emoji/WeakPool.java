/*
 * Fixed-size stack of weak references, five slots unless given a capacity. push adds on top and
 * returns false when full; pop takes the newest entry. Both are synchronized on the pool.
 */
package app.emoji;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;

public final class WeakPool<T> {

    private int capacity;
    private WeakReference<T>[] items;
    private int top = -1;

    public WeakPool() {
        this(5);
    }

    public WeakPool(int c) {
        capacity = c;
        items = (WeakReference<T>[]) Array.newInstance(WeakReference.class, capacity);
    }

    public void clear() {
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                items[i].clear();
            }
            items[i] = null;
        }
        top = -1;
    }

    public synchronized T pop() {
        if (top != -1 && top <= items.length) {
            // get() gives null once the object has been collected, so the caller sees the same
            // null as for an empty pool.
            T item = items[top].get();
            items[top] = null;
            top--;
            return item;
        }
        return null;
    }

    public synchronized boolean push(T item) {
        if (top == -1 || top < items.length - 1) {
            top++;
            items[top] = new WeakReference<>(item);
            return true;
        } else {
            return false;
        }
    }

    public int size() {
        return items == null ? 0 : items.length;
    }
}
