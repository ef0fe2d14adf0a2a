/*
 * Acts as both the XA connection and its own XA resource, handing each transaction call to a
 * flagged connection kept per Xid. Every start, end, prepare, commit, rollback and forget first
 * binds the Xid, which fetches or creates that Xid's flagged connection from a map shared by all
 * wrappers and caches its resource. Commit, rollback and forget then drop the Xid from that map.
 * Once an Xid has been bound, getConnection and close go to its connection; before that they go to
 * the base wrapper. The wrap factory picks the listener-aware subclass when reflection is in use.
 */
package pool.xa;

import jdbc.Environment;
import jdbc.JdbcSupport;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class XaConnectionWrapper extends ConnectionWrapper implements XAConnection,
  XAResource {

  /**
   * Set only when reflection is in use, since wrap needs it to build the listener-aware subclass;
   * a failed lookup aborts class loading with a RuntimeException.
   */
  private static Constructor<?> xaStatementConstructor;

  static {
    if (JdbcSupport.usesReflection()) {
      try {
        xaStatementConstructor = Class.forName("pool.xa.XaStatementEventConnection")
          .getConstructor(Environment.class);
      }
      catch (SecurityException e) {
        throw new RuntimeException(e);
      }
      catch (NoSuchMethodException e) {
        throw new RuntimeException(e);
      }
      catch (ClassNotFoundException e) {
        throw new RuntimeException(e);
      }
    }
    else {
      xaStatementConstructor = null;
    }
  }

  public static XaConnectionWrapper wrap(Environment env) throws SQLException {
    if (!JdbcSupport.usesReflection()) {
      return new XaConnectionWrapper(env);
    }

    return (XaConnectionWrapper) JdbcSupport.newInstance(
      xaStatementConstructor, new Object[] {env}, env.errorHandler());
  }

  /**
   * Static and shared by every wrapper, so two wrappers binding the same Xid use one flagged
   * connection; entries leave on commit, rollback, forget or close.
   */
  private static final Map<Xid, XAConnection> xaConnections = new HashMap<Xid, XAConnection>();

  private XAConnection xaConnection;
  private Xid currentXid;
  private XAResource xaResource;
  private Environment environment;

  public XaConnectionWrapper(Environment env) {
    super(env);
    environment = env;
  }

  private static synchronized void forgetXid(Xid xid) {
    xaConnections.remove(xid);
  }

  /**
   * @param xid
   * @throws XAException
   */
  private synchronized void bindXid(Xid xid) throws XAException {
    if (xid == null) {
      throw new XAException();
    }

    try {
      // Binding the same Xid again keeps the cached connection and resource; a different Xid
      // replaces both, and the old connection stays in the map.
      if (!xid.equals(currentXid)) {
        XAConnection xaConnection = this.xaConnection = createXaConnection(environment, xid);
        currentXid = xid;
        xaResource = xaConnection.getXAResource();
      }
    }
    catch (SQLException e) {
      throw new XAException();
    }
  }

  /**
   * @throws SQLException
   */
  @Override
  public void close() throws SQLException {
    // Once an Xid is bound, close only drops that Xid's entry and closes its flagged connection;
    // the base wrapper is closed only when nothing was bound.
    if (xaConnection == null) {
      super.close();
    }
    else {
      forgetXid(currentXid);
      xaConnection.close();
    }
  }

  /**
   * @param xid
   * @throws XAException
   */
  public void commit(Xid xid, boolean onePhase) throws XAException {
    bindXid(xid);
    // If the commit throws, forgetXid is skipped, so the entry stays for a later rollback or
    // forget on the same Xid.
    xaResource.commit(xid, onePhase);
    forgetXid(xid);
  }

  /**
   * @param xid
   * @param flags
   * @throws XAException
   */
  public void end(Xid xid, int flags) throws XAException {
    bindXid(xid);
    xaResource.end(xid, flags);
  }

  /**
   * @param xid
   * @throws XAException
   */
  public void forget(Xid xid) throws XAException {
    bindXid(xid);
    xaResource.forget(xid);
    forgetXid(xid);
  }

  /**
   * 
   * @return int
   */
  public int getTransactionTimeout() throws XAException {
    return 0;
  }

  /**
   * 
   * @param xares
   * @return boolean
   */
  public boolean isSameRM(XAResource xares) throws XAException {
    return xares == this;
  }

  /**
   * @param flag
   * @throws XAException
   */
  public Xid[] recover(int flag) throws XAException {
    return FlaggedConnectionWrapper.recover(environment, flag);
  }

  /**
   * @param xid
   */
  public int prepare(Xid xid) throws XAException {
    bindXid(xid);
    return xaResource.prepare(xid);
  }

  /**
   * @param xid
   * @throws XAException
   */
  public void rollback(Xid xid) throws XAException {
    bindXid(xid);
    xaResource.rollback(xid);
    forgetXid(xid);
  }

  /**
   * 
   * @param timeout
   * @return boolean
   */
  public boolean setTransactionTimeout(int timeout) throws XAException {
    return false;
  }

  /**
   * @param xid
   * @param flag
   */
  public void start(Xid xid, int flag) throws XAException {
    bindXid(xid);
    // For example, start with TMJOIN reaches the flagged resource as TMRESUME; every other flag
    // passes through unchanged.
    if (flag != XAResource.TMJOIN) {
      xaResource.start(xid, flag);
    }
    else {
      // a join is started as a resume
      xaResource.start(xid, XAResource.TMRESUME);
    }
  }

  /**
   * Returns the connection of the bound transaction, or a new connection
   * when no transaction is bound.
   * 
   * @return Connection
   */
  @Override
  public synchronized Connection getConnection() throws SQLException {
    return xaConnection == null ? getConnection(false, true) : xaConnection
      .getConnection();
  }

  /**
   * The XA connection held for the Xid, or a new one over the environment, kept under the Xid.
   * 
   * @param env
   * @param xid
   * @throws SQLException
   */
  private static synchronized XAConnection createXaConnection(Environment env, Xid xid)
    throws SQLException {
    XAConnection xaConnection = xaConnections.get(xid);
    if (xaConnection == null) {
      xaConnection = new FlaggedConnectionWrapper(env, false);
      xaConnections.put(xid, xaConnection);
    }
    return xaConnection;
  }

  public XAResource getXAResource() throws SQLException {
    return this;
  }
}
