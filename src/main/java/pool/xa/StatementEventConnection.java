/*
 * Adds statement-event listener bookkeeping to the base connection wrapper. Callers register and
 * remove listeners, and notifyStatementClosed hands a closed-statement event to each registered
 * one. All three operations lock the listener map, and close empties it only after the base
 * connection has closed.
 */
package pool.xa;

import jdbc.Environment;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

public class StatementEventConnection extends ConnectionWrapper {

  /**
   * Each listener is stored as its own key, so the map works as a set by equals and hashCode, and
   * registering one listener twice keeps a single entry.
   */
  private final Map<StatementEventListener, StatementEventListener> listeners = new HashMap<StatementEventListener, StatementEventListener>();

  public StatementEventConnection(Environment env) {
    super(env);
  }

  /**
   * @param listener
   */
  @Override
  public void addStatementEventListener(StatementEventListener listener) {
    synchronized (listeners) {
      listeners.put(listener, listener);
    }
  }

  @Override
  public synchronized void close() throws SQLException {
    // The base connection is closed before the listeners are dropped; the map stays, so later
    // adds, removes and notifications find it empty.
    super.close();
    synchronized (listeners) {
      listeners.clear();
    }
  }

  public void notifyStatementClosed(StatementEvent event) throws SQLException {
    synchronized (listeners) {
      Iterator<StatementEventListener> listenerIterator = listeners.keySet().iterator();
      while (listenerIterator.hasNext()) {
        listenerIterator.next().statementClosed(event);
      }
    }
  }

  /**
   * @param listener
   */
  @Override
  public void removeStatementEventListener(StatementEventListener listener) {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }
}
