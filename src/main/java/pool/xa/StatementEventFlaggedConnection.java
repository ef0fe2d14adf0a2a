/*
 * Gives the flagged connection wrapper the same statement-event listener handling. Callers
 * register and remove listeners, and notifyStatementClosed passes each closed-statement event to
 * every registered one. The map lock guards all three operations, and close clears the listeners
 * once the flagged base connection has closed.
 */
package pool.xa;

import jdbc.Environment;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

public class StatementEventFlaggedConnection extends FlaggedConnectionWrapper {

  private final Map<StatementEventListener, StatementEventListener> listeners = new HashMap<StatementEventListener, StatementEventListener>();

  public StatementEventFlaggedConnection(Environment env, boolean logXaCommands)
    throws SQLException {
    super(env, logXaCommands);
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
    // The flagged base connection is closed before the listeners are dropped; the map stays, so
    // later adds, removes and notifications find it empty.
    super.close();
    synchronized (listeners) {
      listeners.clear();
    }
  }

  public void notifyStatementClosed(StatementEvent event) throws SQLException {
    synchronized (listeners) {
      Iterator<StatementEventListener> listenerIterator = listeners.keySet().iterator();
      while (listenerIterator.hasNext()) {
        // Listeners run in HashMap order while the map lock is held; if one throws, the exception
        // leaves the loop and the listeners after it are not called.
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
