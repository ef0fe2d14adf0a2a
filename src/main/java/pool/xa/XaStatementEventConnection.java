/*
 * Layers the statement-event listener map onto the XA wrapper; this is the class that the wrap
 * factory builds by reflection through its single-Environment constructor. Listeners are added,
 * removed and notified of closed statements under the map lock, and close clears them after the XA
 * wrapper's close has run.
 */
package pool.xa;

import jdbc.Environment;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

public class XaStatementEventConnection extends XaConnectionWrapper {

  /**
   * Listeners are their own keys, so duplicates collapse to one entry and removal matches by
   * equals.
   */
  private final Map<StatementEventListener, StatementEventListener> listeners = new HashMap<StatementEventListener, StatementEventListener>();

  public XaStatementEventConnection(Environment env) throws SQLException {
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
    // The base connection is closed first; the map stays, so later calls find it empty.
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

  @Override
  public void removeStatementEventListener(StatementEventListener listener) {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }

}
