/*
 * Lets callers ask whether connection classes are chosen by reflection, which they never are, and
 * builds objects through the driver's Util.handleNewInstance.
 */
package jdbc;

import com.mysql.cj.exceptions.ExceptionInterceptor;
import com.mysql.cj.util.Util;

import java.lang.reflect.Constructor;
import java.sql.SQLException;

/**
 * How the JDBC layer builds its connection classes.
 */
public class JdbcSupport {

  /**
   * The driver builds its JDBC 4 classes directly, so no class is picked by reflection.
   */
  public static boolean usesReflection() {
    return false;
  }

  public static Object newInstance(Constructor<?> constructor, Object[] args, ExceptionInterceptor handler)
    throws SQLException {
    // Calls the constructor with args, and construction failures surface as SQLException, going
    // through the given exception interceptor.
    return Util.handleNewInstance(constructor, args, handler);
  }
}
