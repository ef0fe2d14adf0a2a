/*
 * Interface that maps a SQLException plus a jdbc Environment to a SQLException, extending
 * ExceptionTranslator.
 */
package sql;

import jdbc.Environment;

import java.sql.SQLException;

public interface SqlExceptionTranslator extends ExceptionTranslator {
	public SQLException translate(SQLException cause, Environment environment);
}
