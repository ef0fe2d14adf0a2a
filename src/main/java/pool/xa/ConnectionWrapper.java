/*
 * Subclasses the MySQL driver's pooled connection without adding behaviour; the constructor only
 * hands its Environment on.
 */
package pool.xa;

import com.mysql.cj.jdbc.MysqlPooledConnection;

import jdbc.Environment;

/**
 * The driver's pooled connection over one physical connection.
 */
public class ConnectionWrapper extends MysqlPooledConnection {

  public ConnectionWrapper(Environment env) {
    super(env);
  }
}
