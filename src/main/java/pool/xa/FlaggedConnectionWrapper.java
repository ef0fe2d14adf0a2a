/*
 * Subclasses the MySQL driver's XA connection, passing on the Environment and the logging flag. A
 * static recover forwards to the driver's own recover.
 */
package pool.xa;

import com.mysql.cj.jdbc.MysqlXAConnection;

import jdbc.Environment;

import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
 * The driver's XA connection over one physical connection; the flag logs the XA commands it sends.
 */
public class FlaggedConnectionWrapper extends MysqlXAConnection {

  public FlaggedConnectionWrapper(Environment env, boolean logXaCommands) throws SQLException {
    super(env, logXaCommands);
  }

  /**
   * The Xids of the branches prepared on the server of the given connection.
   */
  public static Xid[] recover(Environment env, int flag) throws XAException {
    // The Environment is cast to java.sql.Connection, so an object that is not one throws
    // ClassCastException before the driver runs. flag is the XAResource scan flag, such as
    // TMSTARTRSCAN.
    return MysqlXAConnection.recover((Connection) env, flag);
  }
}
