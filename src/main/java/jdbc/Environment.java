/*
 * Extends MySQL Connector/J's ConnectionImpl so a physical connection can be built from a JDBC URL
 * and properties, and so its exception interceptor can be read from outside.
 */
package jdbc;

import com.mysql.cj.conf.ConnectionUrl;
import com.mysql.cj.exceptions.ExceptionInterceptor;
import com.mysql.cj.jdbc.ConnectionImpl;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The physical driver connection that the pooled and XA wrappers of pool.xa stand on.
 */
public class Environment extends ConnectionImpl {

    public Environment(String url, Properties info) throws SQLException {
        // The URL and properties are parsed into a ConnectionUrl, and only its main host is passed
        // to the driver, so the connection opens to that single host.
        super(ConnectionUrl.getConnectionUrlInstance(url, info).getMainHost());
    }

    /**
     * The driver's exception interceptor of this connection, or null when none is configured.
     */
    public ExceptionInterceptor errorHandler() {
        return getExceptionInterceptor();
    }
}
