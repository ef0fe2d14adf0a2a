package sql;

import com.mysql.cj.exceptions.ExceptionInterceptor;

/**
 * A plug-in that the driver's caller implements and names in the driver's exceptionInterceptors
 * property.
 */
public interface ExceptionTranslator extends ExceptionInterceptor {
}
